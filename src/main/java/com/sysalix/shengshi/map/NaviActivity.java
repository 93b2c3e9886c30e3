/*
 * Shows a route on an AMap map and offers navigation along it. onCreate reads two point pairs from
 * the intent extras; isusing picks a ride search between the shop start and shop end points,
 * otherwise a walk search between the from and to points. The search runs asynchronously, and its
 * callback writes the name and distance, draws the first path as an overlay and closes the loading
 * dialog. The navigation dialog uses the same isusing choice to start RouteNaviActivity or to hand
 * the endpoints to an installed Gaode or Baidu map app. Each lifecycle call is forwarded to the
 * MapView.
 */
package com.sysalix.shengshi.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.android.tu.loadingdialog.LoadingDailog;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.BaseActivity;
import com.sysalix.shengshi.util.MapUtil;
import com.sysalix.shengshi.view.TitleView;

public class NaviActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener, AMap.OnMapLoadedListener {
    private MapView mapView;
    private RouteSearch routeSearch;
    private AMap aMap;
    private WalkRouteOverlay walkRouteOverlay;
    private WalkRouteResult mWalkRouteResult;
    private RideRouteResult mRideRouteResult;
    private LatLonPoint mStartPoint;
    private LatLonPoint mshopStartPoint;
    private LatLonPoint mEndPoint;
    /**
     * These two are only compared with each other in searchRouteResult; any type other than
     * ROUTE_TYPE_WALK runs a ride search.
     */
    private final int ROUTE_TYPE_WALK = 3;
    private final int ROUTE_TYPE_RIDE = 4;
    private RideRouteOverlay mRideRouteOverlay;
    private LatLonPoint mshopEndPoint;
    private ImageView ToNavi;
    private Context mContext;
    private TextView distance;
    private AMapNavi mAMapNavi;
    private NaviLatLng startLatLng;
    private NaviLatLng endLatLng;
    private AMapNaviView mAMapNaviView;
    private double fromla;
    private double fromlo;
    private double tola;
    private double tolo;
    private double shopla;
    private double shopln;
    private double shopstartla;
    private double shopstartln;
    private String shopStartName;
    private TextView storeName;
    private String StartName;
    /**
     * Selects the shop pair with a ride search over the from/to pair with a walk search,
     * consistently in the search, the dialog endpoints and the in-app navigation.
     */
    private boolean isusing;
    private LoadingDailog mloadingdialog;
    private TitleView titleView;
    /**
     * Endpoints for the external map apps, set each time showNaviDialog runs and read when a
     * map-app row is tapped.
     */
    double startla,startln;
    double endla,endln;
    String endname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walknavi);
        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this)
                .setMessage("线路规划中...")
                .setCancelable(true)
                .setCancelOutside(true);
        mloadingdialog = loadBuilder.create();
        // Shown before the search starts and dismissed in whichever search callback fires; it is
        // cancelable, so the user can close it if no reply comes.
        mloadingdialog.show();
        // Application context used for the toasts and the map-app launches from the dialog.
        mContext = getApplicationContext();
        initTitle();
        mapView = (MapView) findViewById(R.id.routmap);
        mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。

        Intent intent = getIntent();
        // Missing extras default to 0.0, so an absent point becomes latitude 0, longitude 0 rather
        // than an error.
        fromla = intent.getDoubleExtra("fromla", 0.0);
        fromlo = intent.getDoubleExtra("fromlo", 0.0);
        tola = intent.getDoubleExtra("tola", 0.0);
        tolo = intent.getDoubleExtra("tolo", 0.0);
        shopla = intent.getDoubleExtra("la", 0.0);
        shopln = intent.getDoubleExtra("ln", 0.0);
        //起点
        shopstartla = intent.getDoubleExtra("startla", 0.0);
        shopstartln = intent.getDoubleExtra("startln", 0.0);
        isusing = intent.getBooleanExtra("isusing", false);
        shopStartName = intent.getStringExtra("shopname");
        StartName = intent.getStringExtra("store");
        // The NaviLatLng copies feed in-app navigation; the LatLonPoint copies feed the route
        // search.
        startLatLng = new NaviLatLng(fromla, fromlo);
        endLatLng = new NaviLatLng(tola, tolo);
        mStartPoint = new LatLonPoint(fromla, fromlo);
        mEndPoint = new LatLonPoint(tola, tolo);
        mshopEndPoint = new LatLonPoint(shopla, shopln);
        mshopStartPoint = new LatLonPoint(shopstartla, shopstartln);
        initTitle();
        initView();
        Log.e("起点。终点", new LatLonPoint(fromla, fromlo) + "--" + new LatLonPoint(tola, tolo) + "-----" + StartName);
        Log.e("起点/终点", mshopStartPoint + "--" + mshopEndPoint + "-----" + shopStartName);
    }

    private void initTitle() {
        titleView = (TitleView) findViewById(R.id.navimap_title);
        titleView.setLeftBtnImageRes(R.mipmap.title_back);
        titleView.setTitleText("导航");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightBtnVisibility(false);

        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        // getMap is called after mapView.onCreate, which onCreate runs before initView.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        ToNavi = (ImageView) findViewById(R.id.iv_to_there);
        storeName = (TextView) findViewById(R.id.navi_storename);
        distance = (TextView) findViewById(R.id.navi_distance);
        // This activity is the listener, so results arrive in onWalkRouteSearched or
        // onRideRouteSearched.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        if (isusing) {
            searchRouteResult(mshopStartPoint, mshopEndPoint, ROUTE_TYPE_RIDE);
        } else {
            searchRouteResult(mStartPoint, mEndPoint, ROUTE_TYPE_WALK);
        }
        ToNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNaviDialog();
            }
        });
    }

    private void showNaviDialog() {
        // Built as a bottom sheet: full width, content height, pinned to the bottom with the menu
        // animation.
        final Dialog dialog = new Dialog(NaviActivity.this, R.style.DialogTheme);
        View diaView=View.inflate(NaviActivity.this,R.layout.dialog_navi_layout,null);
        dialog.setContentView(diaView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Listeners are attached before the endpoints below are chosen; this works because they
        // read startla and the rest only when tapped.
        initDialogView(diaView);
        if (isusing){
            startla=shopstartla;
            startln=shopstartln;
            endla=shopla;
            endln=shopln;
            endname=shopStartName;
        }else {
            startla=fromla;
            startln=fromlo;
            endla=tola;
            endln=tolo;
            endname=StartName;
        }
    }

    private void initDialogView(View view) {
        RelativeLayout selfnavi=view.findViewById(R.id.self_navi);
        RelativeLayout gaodenavi=view.findViewById(R.id.gaode_navi);
        RelativeLayout baidunavi=view.findViewById(R.id.baidu_navi);
        selfnavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isusing) {
                    // In-app navigation gets NaviLatLng start and end extras plus isride, with the
                    // same point pair the route search used.
                    startActivity(new Intent(NaviActivity.this, RouteNaviActivity.class).putExtra("start", new NaviLatLng(shopstartla, shopstartln)).putExtra("end", new NaviLatLng(shopla, shopln)).putExtra("isride", true));
                } else {
                    startActivity(new Intent(NaviActivity.this, RouteNaviActivity.class).putExtra("start", startLatLng).putExtra("end", endLatLng).putExtra("isride", false));
                }
            }
        });
        gaodenavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When MapUtil reports the app as not installed, only a toast is shown; the origin
                // label is fixed and the destination label is endname.
                if (MapUtil.isGdMapInstalled()) {
                    MapUtil.openGaoDeNavi(mContext,startla,startln,"我的位置",endla,endln,endname);
                } else {
                    Toast.makeText(mContext, "尚未安装高德地图", Toast.LENGTH_SHORT).show();
                }
            }
        });
        baidunavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MapUtil.isBaiduMapInstalled()) {
                    MapUtil.openBaiDuNavi(mContext,startla,startln,"我的位置",endla,endln,endname);

                } else {
                    Toast.makeText(mContext, "尚未安装百度地图", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Required by the listener interface; no bus or drive search is issued, so these stay empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // Walk results are labelled with StartName, ride results with shopStartName.
        storeName.setText(StartName);
        // a failed search may return no result or no paths
        if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            // getDistance is a float in metres and the text is cut at the dot, so 1234.5 gives
            // 1234 and the label reads 1234米.
            distance.setText(String.valueOf(result.getPaths().get(0).getDistance()).split("\\.")[0] + "米");
        }
        // Cleared even when the search failed, so a failure leaves an empty map.
        aMap.clear();// 清理地图上的所有覆盖物
        // Only code 1000 with at least one path draws anything; the first path is used, and any
        // earlier overlay is removed before the new one is added.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mWalkRouteResult = result;
                    final WalkPath walkPath = mWalkRouteResult.getPaths()
                            .get(0);
                    if (walkRouteOverlay != null) {
                        walkRouteOverlay.removeFromMap();
                    }
                    walkRouteOverlay = new WalkRouteOverlay(
                            this, aMap, walkPath,
                            mWalkRouteResult.getStartPos(),
                            mWalkRouteResult.getTargetPos());
                    walkRouteOverlay.addToMap();
                    // Moves the camera to fit the drawn route.
                    walkRouteOverlay.zoomToSpan();

                }

            }
        }

        //关闭Loading
        if (mloadingdialog.isShowing())
            mloadingdialog.dismiss();
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

        // a failed search may return no result or no paths
        boolean hasPath = rideRouteResult != null && rideRouteResult.getPaths() != null
                && rideRouteResult.getPaths().size() > 0;
        // Logged only when a path exists, so a null result cannot throw here.
        if (hasPath)
            Log.e("骑车,", rideRouteResult.getPaths().toString() + "");
        storeName.setText(shopStartName);
        if (hasPath)
            distance.setText(String.valueOf(rideRouteResult.getPaths().get(0).getDistance()).split("\\.")[0] + "米");
        aMap.clear();// 清理地图上的所有覆盖物
        // Same drawing rule as the walk callback, with the overlay kept in mRideRouteOverlay.
        if (errorCode == 1000) {
            if (rideRouteResult != null && rideRouteResult.getPaths() != null) {
                if (rideRouteResult.getPaths().size() > 0) {
                    mRideRouteResult = rideRouteResult;
                    final RidePath ridePath = mRideRouteResult.getPaths()
                            .get(0);
                    if (mRideRouteOverlay != null) {
                        mRideRouteOverlay.removeFromMap();
                    }
                    mRideRouteOverlay = new RideRouteOverlay(
                            this, aMap, ridePath,
                            mRideRouteResult.getStartPos(),
                            mRideRouteResult.getTargetPos());
                    mRideRouteOverlay.addToMap();
                    mRideRouteOverlay.zoomToSpan();
                }

            }
        }

        //隐藏loading
        if (mloadingdialog.isShowing())
            mloadingdialog.dismiss();

    }


    /**
     * Required by AMap.OnMapLoadedListener; does nothing.
     */
    @Override
    public void onMapLoaded() {

    }

    /**
     * Starts an asynchronous query and returns nothing; the result comes back through the listener
     * set in initView.
     */
    private void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint, int type) {
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        if (type == ROUTE_TYPE_WALK) {// 步行路径规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
            routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        } else {// 骑行路径规划
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo);
            routeSearch.calculateRideRouteAsyn(query);// 异步路径规划骑行模式查询
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The map is resumed after super; each lifecycle call below is likewise forwarded to
        // mapView after super.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores map state in the bundle that onCreate later passes to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map together with the activity.
        mapView.onDestroy();
    }


}
