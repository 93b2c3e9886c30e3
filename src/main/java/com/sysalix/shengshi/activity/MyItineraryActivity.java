/*
 * Shows the itinerary screen, with three tabs for no vehicle bought, bicycle and electric vehicle.
 * A tap on a tab stores its code in isele, and iseleorbike then shows only that tab's underline
 * view and puts the loading view into state 10. isele defaults to 0, so the screen opens on the
 * no-vehicle tab. initData turns a JSON array of Itinerary groups into a DetailAdapter for the
 * expandable list, expands every group, blocks group clicks and opens MapHistoryActivity when a
 * child row is tapped. The lifecycle overrides only call through to super.
 */
package com.sysalix.shengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.adapter.DetailAdapter;
import com.sysalix.shengshi.bean.Itinerary;
import com.sysalix.shengshi.view.LoadingView;
import com.sysalix.shengshi.view.TitleView;

import java.util.ArrayList;

public class MyItineraryActivity extends BaseActivity implements View.OnClickListener{
    private TitleView titleView;
    private LoadingView loadingView;
    private boolean iselet;
    private TextView itinerary_bike;
    private TextView itinerary_elet;
    private TextView itineraryBuybike;
    private View view_itinerarybike;
    private View view_itineraryelet;
    private View viewItinerarybuybike;
    /**
     * Tab code: 0 for no vehicle bought, 1 for bicycle, 2 for electric vehicle; other values
     * change nothing in iseleorbike.
     */
    private int isele;
    private DetailAdapter detailAdapter;
    private Itinerary.DetailBean detailBean;
    private ExpandableListView itinerary_expandableListView;
    private ArrayList<Itinerary> itineraryArrayList=new ArrayList<>();
    private ArrayList<Itinerary.DetailBean> detailBeans=new ArrayList<>();
     /**
      * Inline JSON in the shape initData expects: an array of groups, each with a date and a
      * detail list of entries with time, howlong and money.
      */
     String data = "[{\"date\": \"05-27\",\"detail\": [{\"time\": \"12:55\",\"howlong\": \"10\",\"money\": \"1\"},{\"time\": \"14:55\",\"howlong\": \"30\",\"money\": \"2\"}]}, {\"date\":\"05-28\",\"detail\": [{\"time\": \"07:55\",\"howlong\": \"15\",\"money\": \"1\"},{\"time\": \"13:55\",\"howlong\": \"45\",\"money\": \"3\"}]}]";
    @Override
    //显示我的行程 的布局
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myitinerary);
        initTitleView();
        initView();
    }

    private void initView() {
        // Every view used by iseleorbike and initData must be looked up here first, or those
        // methods would hit null views.
        loadingView = (LoadingView) findViewById(R.id.itinerary_loadingview);
        itinerary_bike= (TextView) findViewById(R.id.itinerary_bike);//自行车
        itinerary_elet= (TextView) findViewById(R.id.itinerary_elet);//电瓶车

        view_itinerarybike= findViewById(R.id.view_itinerarybike);//自行车
        view_itineraryelet= findViewById(R.id.view_itineraryelet);//电瓶车
        itineraryBuybike= (TextView) findViewById(R.id.itinerary_buybike);//未购车
        viewItinerarybuybike= findViewById(R.id.view_itinerarybuybike);//未购车


        itinerary_expandableListView = (ExpandableListView) findViewById(R.id.itinerary_expandableListView);
        itinerary_bike.setOnClickListener(this);
        itinerary_elet.setOnClickListener(this);
        itineraryBuybike.setOnClickListener(this);
        view_itineraryelet.setVisibility(View.INVISIBLE);
        // isele is still 0 here, so the screen starts on the no-vehicle tab.
        iseleorbike(isele);
    }
    private void iseleorbike(int isele) {
        // Each branch shows one underline view and hides the other two, so only one tab ever looks
        // selected.
        if (isele==0){//还没有买车
           viewItinerarybuybike.setVisibility(View.VISIBLE);
            view_itinerarybike.setVisibility(View.INVISIBLE);
            view_itineraryelet.setVisibility(View.INVISIBLE);
            initnoData();
        }else if (isele==1){//自行车的行程界面
            viewItinerarybuybike.setVisibility(View.INVISIBLE);
            view_itinerarybike.setVisibility(View.VISIBLE);
            view_itineraryelet.setVisibility(View.INVISIBLE);
            initnoData();
        }else if (isele==2){//买了电瓶车的行程界面
            viewItinerarybuybike.setVisibility(View.INVISIBLE);
            view_itinerarybike.setVisibility(View.INVISIBLE);
            view_itineraryelet.setVisibility(View.VISIBLE);
            initnoData();
        }

    }
    private void initnoData() {
        // All three tabs put the loading view into the same state 10.
        loadingView.setStatue(10);
    }

    /**
     * 设置标题栏
     */
    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.myitinerary_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("我的行程");
        // The title bar's back button closes this screen.
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The click handler stores the new tab code in the field before redrawing, so isele always
        // matches the visible tab.
        switch (v.getId()){
            case R.id.itinerary_bike://自行车
                isele=1;
                iseleorbike(isele);
                break;
            case R.id.itinerary_buybike://没买车
                isele=0;
                iseleorbike(isele);
                break;
            case R.id.itinerary_elet://电瓶车
                isele=2;
                iseleorbike(isele);
                break;
        }
    }
    private void initData(String data){
               // Replaces the list field with a new parsed list; the TypeToken keeps the Itinerary
               // element type.
               itineraryArrayList=  new Gson().fromJson(data,new TypeToken<ArrayList<Itinerary>>(){
            }.getType());
        Log.e("aaaaaa",itineraryArrayList.toString());
        detailAdapter = new DetailAdapter(this,itineraryArrayList);
        itinerary_expandableListView.setAdapter(detailAdapter);
        //默认展开项（要先设置好数据）
        for (int i = 0; i < detailAdapter.getGroupCount(); i++) {
            itinerary_expandableListView.expandGroup(i);
        }
        //让父布局不能点击
        itinerary_expandableListView.setGroupIndicator(null);
        itinerary_expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
          itinerary_expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
              @Override
              public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                  // Opens MapHistoryActivity with no extras for any child row; returning false
                  // leaves the click unconsumed.
                  startActivity(new Intent(MyItineraryActivity.this,MapHistoryActivity.class));
                  return false;
              }
          });
     }
}
