/*
 * Shows the user's messages in a paged list inside a pull-to-refresh view. One request method
 * serves the first load, pull-down refresh and load-more, told apart by the page number and the
 * isloadmore flag. Results pile up in one shared list that the adapter is rebuilt around after
 * each successful page. Timestamps are shown as day-level dates via stampToDate.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.bean.MessgaeBean;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.LoadingView;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

    private TitleView titleView;
    private Context mcontext;
    private String user_token;
    private LoadingView mloadingView;
    /**
     * One-based page number sent to the server; reset to 1 on refresh and incremented before each
     * load-more request.
     */
    private int page = 1;

    private XRefreshView messagefresh;
    /**
     * 1 means refresh, 2 means load more, 0 is the initial load; it decides which loading
     * indicator to stop and whether the list is cleared.
     */
    private int isloadmore;
    private ListView messgelist;
    /**
     * Accumulates every page received, so load-more appends to earlier pages.
     */
    private ArrayList<MessgaeBean> messgaeBeans = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        mcontext = this;
        user_token = SpUtil.getString(getApplicationContext(), "token");

        initTitleView();
        initView();
        initxfresh();
        // isloadmore is still 0 here, so the response stops the load-more indicator rather than
        // the refresh one.
        initmessagedata(page);
    }

    private void initmessagedata(int pages) {
        ViseHttp.POST("user/message")
                .addParam("token", user_token)
                .addParam("page", pages + "")
                .tag("1")
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // On failure the matching indicator is stopped; a failed load-more gives its
                        // page back, so the next pull-up asks for it again.
                        if (isloadmore == 1) {
                            messagefresh.stopRefresh(true);
                        } else {
                            messagefresh.stopLoadMore(true);
                            if (isloadmore == 2) {
                                page--;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (isloadmore == 1) {
                            // A refresh clears the old items before the new first page is added,
                            // so nothing is shown twice; the list is told at once, as an error or
                            // an empty page sets no new adapter.
                            messgaeBeans.clear();
                            if (messgelist.getAdapter() != null) {
                                ((BaseAdapter) messgelist.getAdapter()).notifyDataSetChanged();
                            }
                            messagefresh.stopRefresh(true);
                        } else {
                            messagefresh.stopLoadMore(true);
                        }

                        Log.e("消息you:", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            if (code == 1) {
                                Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_SHORT).show();

                            } else {

                                String detail = new JSONObject(data).getString("data");

                                // An empty data value or "[]" means no items: past page 1 it
                                // reports no more messages, on page 1 the loading view goes to
                                // status 2.
                                if (detail.equals("") || detail.equals("[]")) {
                                    if (page != 1) {
                                        Toast.makeText(MessageActivity.this, "无更多消息", Toast.LENGTH_SHORT).show();
                                    } else {
                                        mloadingView.setStatue(2);
                                    }

                                } else {

                                    // Gson maps the data array into MessgaeBean objects; a
                                    // malformed array throws from Gson and is not caught by the
                                    // JSONException handler.
                                    List<MessgaeBean> messgaeBeanList = new Gson().fromJson(detail, new TypeToken<ArrayList<MessgaeBean>>() {
                                    }.getType());

                                    messgaeBeans.addAll(messgaeBeanList);

                                    // A new adapter is built around the shared list on every
                                    // successful page, so the list view always shows all pages
                                    // received so far.
                                    messgelist.setAdapter(new CommonAdapter<MessgaeBean>(MessageActivity.this,R.layout.item_messageinfo,messgaeBeans) {

                                        @Override
                                        protected void convert(ViewHolder viewHolder, MessgaeBean item, int position) {

                                            viewHolder.setText(R.id.mess_title,item.getTitle());
                                            viewHolder.setText(R.id.mess_content,item.getContent());
                                            viewHolder.setText(R.id.mess_date,stampToDate( item.getAddtime()));
                                        }
                                    });


                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initxfresh() {

        messagefresh = (XRefreshView) findViewById(R.id.message_xRefresh);

        // Auto load-more is off, so the user must pull up to trigger onLoadMore.
        messagefresh.setAutoLoadMore(false);
        messagefresh.setPullLoadEnable(true);
        messagefresh.setPinnedContent(true);
        messagefresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onRefresh(boolean isPullDown) {

                // Refresh always restarts from page 1.
                isloadmore = 1;

                page = 1;
                initmessagedata(page);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                isloadmore = 2;
                page++;
                initmessagedata(page);

            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.message_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("我的消息");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightBtnVisibility(false);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mloadingView = (LoadingView) findViewById(R.id.message_loadingview);
        messgelist = (ListView) findViewById(R.id.messgelist);
    }

    @Override
    protected void onDestroy() {
        // Cancels this screen's pending ViseHttp requests, tagged "1", so the message callbacks do
        // not run after this activity is torn down; the main screen's refresh goes on.
        ViseHttp.cancelTag("1");

        super.onDestroy();
    }

    /**
     * 时间戳转换成字符窜
     *
     * @param time
     * @return
     */
    public static String stampToDate(String time) {
        // Takes a timestamp in seconds: null, empty or the text "null" give an empty string,
        // otherwise three zeros are appended to make milliseconds.
        String res;
        String pattern = "yyyy年MM月dd日";
        if (time == null || time.isEmpty() || time.equals("null")) {
            res = "";
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            // For example "1000" becomes 1000000 ms; a non-numeric value makes Long.valueOf throw
            // NumberFormatException. The date is formatted in the device's default time zone.
            Date date = new Date(Long.valueOf(time + "000"));
            res = simpleDateFormat.format(date);

        }
        return res;
    }


}
