/*
 * Lets a user report a vehicle fault. The screen loads fault causes from the server and lets the
 * user toggle them. The user also supplies a vehicle number (passed in, typed or scanned), a
 * description and up to five uploaded photos, and everything is posted as one report. Checked
 * cause ids are kept in faultstyle and uploaded image URLs in picurl, and both lists are flattened
 * to comma-separated strings at submit time. Photo picking and scanning come back through
 * onActivityResult, told apart by request codes 21 and 1. In all three server calls, a reply with
 * code 1 only toasts its msg, and any other code is treated as success.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.adapter.FaultCauseAdapter;
import com.sysalix.shengshi.adapter.SimppicAdapter;
import com.sysalix.shengshi.bean.FaultCause;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.MyGridView;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFaultActivity extends BaseActivity implements View.OnClickListener {

    TitleView titleView;
    private Context context;
    private MyGridView faultCausegride;
    private MyGridView feedback_image_gridview;
    private SimppicAdapter simppicAdapter;
    private FaultCauseAdapter faultCauseAdapter;
    /**
     * Fault causes from the server; each bean's checked flag tracks whether its id is in
     * faultstyle. The whole list is replaced when the cause reply arrives.
     */
    private List<FaultCause.DataBean> dataBeans = new ArrayList<>();
    private String user_token;
    private ImageView add_feedback_image;
    private String picturePath;
    private File tempFile;
    /**
     * URLs returned by uploadImage, in upload order. simppicAdapter wraps this same list, so
     * adding to it and notifying refreshes the photo grid.
     */
    private ArrayList<String> picurl = new ArrayList<>();
    private EditText bike_no;
    /**
     * Vehicle number handed in under the "fromisusing" extra; when absent it is null and the
     * number field starts empty.
     */
    private String deviceid;
    private ImageView scantogetnumber;
    private Button submit;
    private EditText content_edit;
    /**
     * Ids of the currently checked fault causes, in the order they were checked.
     */
    private ArrayList<String> faultstyle = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_feedbackfault);
        user_token = SpUtil.getString(getApplicationContext(), "token");
        deviceid = getIntent().getStringExtra("fromisusing");
        // initView must run before getFaultCause and initListen, because the request callback sets
        // the adapter on faultCausegride and initListen attaches its item listener.
        initTitleView();
        initView();
        getFaultCause();
        initListen();
    }

    /*
   添加点击事件
    */
    private void initListen() {
        faultCausegride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean's current flag decides the direction: an unchecked cause is checked and
                // its id added to faultstyle, and a checked one is cleared and its id removed. The
                // grid is then redrawn to show the new state.
                boolean checked = dataBeans.get(position).isChecked();
                if (checked == false) {
                    dataBeans.get(position).setChecked(true);
                    faultstyle.add(dataBeans.get(position).getId());
                    Log.e("选中的错误id是", faultstyle.toString());
                } else {
                    dataBeans.get(position).setChecked(false);
                    for (int i = 0; i < faultstyle.size(); i++) {
                        if (dataBeans.get(position).getId().equals(faultstyle.get(i))) {
                            faultstyle.remove(i);
                        }
                    }
                    Log.e("取消的错误id是", faultstyle.toString());
                }
                faultCauseAdapter.notifyDataSetChanged();
            }

        });
    }

    /*
    获取故障原因
     */
    private void getFaultCause() {
        ViseHttp.POST("user/getFaultCause")
                .tag("getFaultCause")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("故障/类型getFaultCause", data);
                        try {
                            // Code 1 is handled as a failure here: its msg is toasted and the
                            // cause list is left as it was.
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            if (code == 1) {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                // The result is unused, but this throws JSONException when "data"
                                // is missing or is not an array, which skips the list update.
                                new JSONObject(data).getJSONArray("data");
                                //获取成功
                                Gson gson = new Gson();
                                // Gson maps the whole reply onto FaultCause; getData gives the
                                // list that both the adapter and the click handler read.
                                FaultCause faultCause = gson.fromJson(data, FaultCause.class);
                                dataBeans = faultCause.getData();
                                // The adapter is created on the first successful load only; any
                                // later load just notifies it.
                                if (faultCauseAdapter == null) {
                                    faultCauseAdapter = new FaultCauseAdapter(FeedbackFaultActivity.this, dataBeans);
                                    faultCausegride.setAdapter(faultCauseAdapter);
                                } else {
                                    faultCauseAdapter.notifyDataSetChanged();
                                }

                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged, so the cause grid stays empty and
                            // the user sees no message.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Network failures are only logged; the cause grid stays empty.
                        Log.e("访问失败哦", errMsg + "");

                    }
                });
    }

    /*
    初始化布局
     */
    private void initView() {
        faultCausegride = (MyGridView) findViewById(R.id.feedback_FaultCause);
        scantogetnumber = (ImageView) findViewById(R.id.scantogetnumber);
        feedback_image_gridview = (MyGridView) findViewById(R.id.feedback_image_gridview);
        add_feedback_image = (ImageView) findViewById(R.id.add_feedback_image);
        submit = (Button) findViewById(R.id.submit_button);

        bike_no = (EditText) findViewById(R.id.bike_no);
        content_edit = (EditText) findViewById(R.id.content_edit);

        scantogetnumber.setOnClickListener(this);
        add_feedback_image.setOnClickListener(this);
        submit.setOnClickListener(this);
        bike_no.setText(deviceid);
    }

    /*
    初始化标题栏
     */
    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.feedback_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("故障报修");
        titleView.setRightText("售后");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right title button opens WebViewActivity with type "after_service".
                startActivity(new Intent(FeedbackFaultActivity.this, WebViewActivity.class).putExtra("type", "after_service"));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request code 21 ties this pick to the upload branch in onActivityResult.
            case R.id.add_feedback_image:
                //照片选择
                PictureSelector
                        .create(this, 21)
                        .selectPicture(true, 400, 400, 1, 1);//参数1 裁剪宽度，参数2 裁剪高度，参数3 宽度比例，参数4 高度比例
                break;
            case R.id.submit_button:
                // Lists print as "[a, b]", so stripping the brackets leaves a comma-and-space
                // separated string. Ids 3 and 7 become "3, 7", and an empty list becomes "", which
                // the check below rejects.
                String causeIds = faultstyle.toString().replace("[", "").replace("]", "");
                String imgUrls = picurl.toString().replace("[", "").replace("]", "");
                Log.e("121111", causeIds);
                Log.e("12--1111", imgUrls);
                // Only the cause list and the description are checked; the vehicle number is sent
                // as typed, even when empty.
                if (causeIds.equals("") || content_edit.getText().toString().equals("")) {
                    Toast.makeText(context, "车辆编号/故障类型不能为空", Toast.LENGTH_SHORT).show();
                } else {

                    // The vehicle number is read from the field rather than deviceid, so a scanned
                    // or edited number is what gets sent; img may be an empty string when no photo
                    // was uploaded.
                    ViseHttp.POST("user/faultReport").addParam("token", user_token)
                            .addParam("cause_ids", causeIds)
                            .addParam("deviceid", bike_no.getText().toString())
                            .addParam("content", content_edit.getText().toString())
                            .addParam("img", imgUrls)
                            .tag("14245")
                            .request(new ACallback<String>() {
                                        @Override
                                        public void onSuccess(String data) {
                                            Log.e("故障/类型getFaultCause", data);
                                            try {
                                                int code = new JSONObject(data).getInt("code");
                                                String msg = new JSONObject(data).getString("msg");
                                                // With code 1 the screen stays open and shows the
                                                // server's message; any other code thanks the user
                                                // and closes the screen.
                                                if (code == 1) {
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(context, "您的宝贵意见我们已经收到", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onFail(int errCode, String errMsg) {
                                            Log.e("访问失败哦", errMsg + "");

                                        }
                                    }

                            );
                }
                break;
            case R.id.scantogetnumber:
                // Request code 1 sends the scanned number back to the vehicle number field through
                // onActivityResult.
                startActivityForResult(new Intent(FeedbackFaultActivity.this, CaptureActivity.class).putExtra("isfeedback", true), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the scanner returns no Intent, data is null, and the catch swallows the resulting
        // exception, so the field keeps its text.
        if (requestCode == 1) {
            try {
                bike_no.setText(data.getStringExtra("data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 21) {//照片选择
            // A null Intent means no picture came back, so nothing is uploaded.
            if (data != null) {
                picturePath = data.getStringExtra("image_Path");
                Log.e("=======", "" + picturePath);
                tempFile = new File(picturePath);
                // Each picked image is uploaded at once as the "file" part with type "verify";
                // only the URL the server returns is later sent with the report.
                ViseHttp.UPLOAD("user/uploadImage")
                        .addParam("type", "verify")
                        .addImageFile("file", tempFile)
                        .tag("uploadheader1")
                        .request(new ACallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                Log.i("上传认证图片", data);
                                try {
                                    int code = new JSONObject(data).getInt("code");
                                    String msg = new JSONObject(data).getString("msg");
                                    if (code == 1) {
                                        Toast.makeText(FeedbackFaultActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The stored URL comes from the msg inside the reply's
                                        // data object, not from the top-level msg.
                                        String url = new JSONObject(data).getJSONObject("data").getString("msg");
                                        picurl.add(url);
                                        // Once a sixth URL is added, that new entry is removed again
                                        // so the list holds the five already shown.
                                        if (picurl.size() > 5) {
                                            picurl.remove(5);
                                            Toast.makeText(FeedbackFaultActivity.this, "最多只能穿5张照片", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The adapter wraps picurl itself, so it is created
                                            // once, and later uploads only need a notify.
                                            if (simppicAdapter == null) {
                                                simppicAdapter = new SimppicAdapter(FeedbackFaultActivity.this, picurl);
                                                feedback_image_gridview.setAdapter(simppicAdapter);
                                            } else {
                                                simppicAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Log.e("访问失败", errMsg.toString());
                                // On failure picurl is left unchanged, so the report is sent
                                // without that image.
                                Toast.makeText(FeedbackFaultActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();

                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still in flight, so their callbacks, which toast and update this
        // screen's views, are not left pending against a destroyed activity.
        ViseHttp.cancelAll();

    }
}
