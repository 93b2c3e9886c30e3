/*
 * Collects free-text feedback and posts it with the stored token to "user/feedback" when the title
 * bar's right button is tapped. A TextWatcher keeps a character counter current as the user types.
 * The response code decides the outcome: 1 shows the server's message and stays on the screen,
 * 1000 clears the token and opens LoginActivity, and anything else thanks the user and closes the
 * screen.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import org.json.JSONObject;

public class UserFeedbacktActivity extends BaseActivity {
    private TitleView userfeedbackTitle;
    private EditText feedbackContent;
    private TextView textCount;
    private String content;
    private String user_token;
    /**
     * Kept so that the HTTP callbacks can show toasts and start activities without writing
     * UserFeedbacktActivity.this.
     */
    private Context mcontext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userfeedback);
        user_token = SpUtil.getString(this, "token");
        mcontext = this;
        initTitle();
        initView();
    }

    private void initTitle() {
        userfeedbackTitle = (TitleView) findViewById(R.id.userfeedback_title);
        userfeedbackTitle.setTitleText("问题反馈");
        userfeedbackTitle.setLeftBtnImageRes(R.mipmap.title_back);
        userfeedbackTitle.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userfeedbackTitle.setRightText("提交");
        userfeedbackTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so input made only of spaces counts as empty and no
                // request is sent.
                content = feedbackContent.getText().toString().trim();
                if(content.length()==0){
                    Toast.makeText(UserFeedbacktActivity.this,"反馈不能为空",Toast.LENGTH_SHORT).show();
                  }
                else {
                    Log.e("餐速","-------------"+content);
                    ViseHttp.POST("user/feedback").tag("1")
                            .addParam("token",user_token)
                            .addParam("content",content)
                            .request(new ACallback<String>() {
                                @Override
                                public void onSuccess(String data){
                                    Log.e("意见，",data);
                                    int code = 0;
                                    try {
                                        code = new JSONObject(data).getInt("code");
                                        String msg = new JSONObject(data).getString("msg");
                                        // Code 1 shows the server's msg and leaves the text in
                                        // place so the user can edit and submit again.
                                        if(code==1){
                                            Toast.makeText(mcontext,msg,Toast.LENGTH_SHORT).show();
                                        }else if(code==1000){
                                            Toast.makeText(mcontext,"登录已过期，请重新登录！",Toast.LENGTH_SHORT).show();
                                            // Storing null under "token" logs the user out before
                                            // the login screen opens.
                                            SpUtil.putString(mcontext,"token",null);
                                            startActivity(new Intent(mcontext,LoginActivity.class));
                                            finish();
                                        }else {
                                            // Every code other than 1 and 1000, including 0, is
                                            // treated as success.
                                            Toast.makeText(mcontext,"您宝贵的意见我们已经收到",Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        // If the body is not JSON with both code and msg, the
                                        // network error is shown and the screen stays open.
                                        e.printStackTrace();
                                        Toast.makeText(mcontext,"网络错误！",Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    Toast.makeText(mcontext,"网络错误！",Toast.LENGTH_SHORT).show();
                                }


                            });
                }
            }
        });
    }

    private void initView() {
        feedbackContent = (EditText) findViewById(R.id.feedback_content);
        textCount = (TextView) findViewById(R.id.text_count);
        feedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Counts the untrimmed text, and "/100" is fixed text. Example: typing "ab " shows
                // 3/100, while only "ab" would be sent.
                textCount.setText(feedbackContent.getText().toString().length()+"/100");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
