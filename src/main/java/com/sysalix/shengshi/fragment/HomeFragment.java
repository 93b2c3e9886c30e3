/*
 * Shows a home screen with a four-tab bar above a child-fragment container, and the tabs switch
 * which child page is visible. onCreateView inflates the layout, finds the tab bar and the
 * container, and sets up the title bar. onViewCreated then adds the four tabs, builds the page
 * array and installs the selection listener. Each selection goes through setIndexSelected, which
 * hides the page at mIndex and shows the requested one in a single child transaction. The first
 * two tabs also save a boolean under "isrentbike" through SpUtil, so code reading that key can
 * tell which of the two was picked last.
 */
package com.sysalix.shengshi.fragment;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.BaseFragment;
import com.sysalix.shengshi.bean.Point;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;

public class HomeFragment extends BaseFragment  {

    private Point point;
    private TitleView titleView;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private LocationManager locationManager;
    private MapView mapView;
    private BitmapDescriptor bitmapDescriptor;
    private AMap mapControl;
    private View view;
    private Context context;
    private TabLayout myTab;
    private FrameLayout content;
    private Fragment[] mFragments;
    /**
     * Index into mFragments of the page shown now; it starts at 0, which matches the rent page
     * that initFrament adds as visible.
     */
    private int mIndex;
    private Bundle savedInstanceState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
    }

    private void initStatusBar() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        this.savedInstanceState = savedInstanceState;
        context = getActivity();
        // initView must run here because onViewCreated uses myTab without a null check; the
        // framework calls onCreateView first, so this order holds.
        initView(view);
        initTitleview();
        return view;
    }

    private void initTitleview() {
        titleView = view.findViewById(R.id.Home_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("神实出行");
        titleView.setLeftBtnVisibility(false);
        titleView.setRightBtnImageRes(R.mipmap.chatwithme);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The tabs are added before the listener is set, so the automatic selection of the first
        // added tab never reaches setIndexSelected and writes nothing to SpUtil.
        myTab.addTab(myTab.newTab().setText("租车"));
        myTab.addTab(myTab.newTab().setText("租电"));
        myTab.addTab(myTab.newTab().setText("换电"));
        myTab.addTab(myTab.newTab().setText("商城"));

        // mFragments must exist before any selection, since the listener indexes it.
        initFrament();
        myTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The cases match on the visible label text, so a label changed in the addTab
                // calls above without the same change here makes that tab's selection do nothing.
                switch (tab.getText().toString()) {
                    case "租车":
                        setIndexSelected(0);
                        SpUtil.putBoolean(getActivity(),"isrentbike",true);
                        break;
                    case "租电":
                        // Same page index as the first tab; only the stored flag tells the two
                        // apart.
                        setIndexSelected(0);
                        SpUtil.putBoolean(getActivity(),"isrentbike",false);
                        break;
                    case "换电":
                        setIndexSelected(2);

                        break;
                    case "商城":
                        setIndexSelected(3);

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        super.onViewCreated(view, savedInstanceState);
    }


    private void initFrament() {
        // The rent page is this fragment's child, added once: a view made again gets it back.
        Fragment fragment0 = getChildFragmentManager().findFragmentById(R.id.contentofmain);
        if (fragment0 == null) {
            fragment0 = new RentBikeFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.contentofmain, fragment0)
                    .commit();
        }
        // 租车 and 租电 share the rent page; 换电 and 商城 have no page of their own, so it stays.
        mFragments = new Fragment[]{fragment0, fragment0, fragment0, fragment0};
    }


    /**
     * Example: the third tab passes index 2 while mIndex is 0, so the transaction hides
     * mFragments[0] and shows mFragments[2]; every entry is the same object, so the page is
     * hidden, shown again, and ends visible.
     */
    private void setIndexSelected(int index) {
        FragmentManager fm= getChildFragmentManager();
        //开启Fragment事务
        FragmentTransaction ft=fm.beginTransaction();
        //隐藏当前的Fragment
        ft.hide(mFragments[mIndex]);
        //判断需要显示的Fragment是否已经被添加过
        if (!mFragments[index].isAdded()) {
            ft.add(R.id.contentofmain, mFragments[index]).show(mFragments[index]);
        } else {
            ft.show(mFragments[index]);
        }
        // commit() schedules the transaction, so the change appears after the current callback
        // returns.
        ft.commit();
        //再次赋值
        mIndex = index;
    }

    private void initListen() {

    }

    private void initView(View view) {
        myTab = view.findViewById(R.id.Tab);
        content = view.findViewById(R.id.contentofmain);
    }

}
