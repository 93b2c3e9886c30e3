/*
 * Shows the signed-in user's coupons in a paged list inside an XRefreshView. onCreate reads the
 * stored token and loads page 1, a pull-down goes back to page 1, and a pull-up asks for the next
 * page. Every path goes through getdata, which calls user/coupon and either clears and refills the
 * shared couponDetails list or appends to it. page_no and isloadmore are set by the refresh
 * listener before each request and read back in the callback. Tapping a usable coupon opens
 * TakeOutActivity and closes this screen.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.adapter.CouponDetailAdapter;
import com.sysalix.shengshi.bean.CouponDetail;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.LoadingView;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity {

    private Context mcontext;
    private TitleView titleView;
    private LoadingView mloadingView;
    private ListView coupon_listview;
    private CouponDetailAdapter couponDetailAdapter;
    /**
     * Backing list handed to CouponDetailAdapter by reference; later pages are appended in place
     * so notifyDataSetChanged can redraw it without a new adapter.
     */
    private ArrayList<CouponDetail> couponDetails=new ArrayList<>();
    private String usertoken;
    /**
     * Page number of the latest request, starting at 1; the success callback reads this field, not
     * the request's own page argument, to choose between first-page and later-page handling.
     */
    private int page_no=1;
    /**
     * Holds 1 while a pull-down refresh is pending and 2 during a load-more; it starts at 0, so
     * the first load from onCreate takes the load-more branch in both callbacks.
     */
    private int isloadmore;
    private XRefreshView isxRefreshView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycoupon);
        mcontext=this;
        // Token saved under the key token; it is sent with every coupon request.
        usertoken=SpUtil.getString(getApplicationContext(),"token");
        initTitleView();
        initView();

        // The refresh view and list view must already be bound when getdata runs, since its
        // callbacks and the item listener use them.
        initisxRefreshView();
        getdata(page_no);

    }

    private void initisxRefreshView() {
        isxRefreshView = (XRefreshView) findViewById(R.id.xrefreshview_mycoupon);
        // Load-more starts only on an explicit pull-up, not when the list is scrolled to its end.
        isxRefreshView.setAutoLoadMore(false);
        isxRefreshView.setPullLoadEnable(true);
        isxRefreshView.setPinnedContent(true);
        isxRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onRefresh(boolean isPullDown) {
                // Restarting at page 1 with isloadmore 1 makes the success callback clear the list
                // before adding the fresh results.
                page_no=1;
                isloadmore=1;
                getdata(page_no);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Advances the page before the request, e.g. after page 1 the next pull-up asks
                // for page 2.
                isloadmore = 2;
                page_no++;
                getdata(page_no);
            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
            }
        });
    }

    /**
     * Fetches one page of coupons and merges it into couponDetails; each call also sets the list's
     * item click listener again, replacing the previous one.
     */
    private void getdata(final int pages) {
        Log.e("page is", pages + "");
        ViseHttp.GET("user/coupon")
                .addParam("token",usertoken)
                .addParam("page", pages + "")
                .tag("1")
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Stops whichever indicator the pending request started so the view does
                        // not stay in its loading state; a failed load-more gives its page back,
                        // so the next pull-up asks for it again.
                        if(isloadmore==1) {
                            isxRefreshView.stopRefresh(true);
                        } else {
                            isxRefreshView.stopLoadMore(true);
                            if(isloadmore==2) {
                                page_no--;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        if(isloadmore==1) {
                            // Clearing only once the response arrives keeps the old items on
                            // screen while the refresh is in flight; the list is told at once, as
                            // an error or an empty page adds nothing after it.
                            couponDetails.clear();
                            if(couponDetailAdapter!=null) {
                                couponDetailAdapter.notifyDataSetChanged();
                            }
                            isxRefreshView.stopRefresh(true);
                        } else {
                            isxRefreshView.stopLoadMore(true);
                        }

                        Log.e("优惠券you:",data);
                        try {
                            // Code 1 means failure and its msg is shown as is; any other code
                            // means data holds the coupon array.
                            int code= new JSONObject(data).getInt("code");
                            String msg=new JSONObject(data).getString("msg");
                            if(code==1){
                                Toast.makeText(MyCouponActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }else {
                                String detail=new JSONObject(data).getString("data");
                                // An empty string or empty JSON array means no coupons: past page
                                // 1 a toast marks the end of the list, on page 1 the loading view
                                // is set to its state 7.
                                if(detail.equals("")||detail.equals("[]")){
                                    if(page_no!=1){
                                        Toast.makeText(MyCouponActivity.this,"无更多优惠券",Toast.LENGTH_SHORT).show();
                                    }else {
                                        mloadingView.setStatue(7);
                                    }
                                }
                                else {
                                    // The TypeToken keeps the generic element type so Gson builds
                                    // CouponDetail objects rather than maps.
                                    List<CouponDetail> couponDetailList=new Gson().fromJson(detail,new TypeToken<ArrayList<CouponDetail>>(){}.getType());

                                    couponDetails.addAll(couponDetailList);
                                    // An adapter already on the list is reused; the first page
                                    // that brings coupons builds it over the backing list.
                                    if(couponDetailAdapter!=null) {
                                        couponDetailAdapter.notifyDataSetChanged();

                                    }else {
                                        couponDetailAdapter=new CouponDetailAdapter(MyCouponActivity.this,couponDetails);
                                        coupon_listview.setAdapter(couponDetailAdapter);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes straight into couponDetails, which the adapter shows in the
                // same order.
                String status=couponDetails.get(position).getStatus();
                // Status "1" or "2" only shows a toast saying the coupon is used or expired; any
                // other value, including null, opens TakeOutActivity with fromwhere "1" and
                // finishes this screen.
                if(!"2".equals(status)&&!"1".equals(status)){
                    startActivity(new Intent(MyCouponActivity.this,TakeOutActivity.class).putExtra("fromwhere","1"));
                    finish();
                }else {
                    Toast.makeText(MyCouponActivity.this,"优惠券已使用或已过期",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initTitleView() {
        titleView= (TitleView) findViewById(R.id.coupon_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("我的优惠券");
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
        mloadingView= (LoadingView) findViewById(R.id.coupon_loadingview);
        coupon_listview= (ListView) findViewById(R.id.coupon_listview);
    }
}
