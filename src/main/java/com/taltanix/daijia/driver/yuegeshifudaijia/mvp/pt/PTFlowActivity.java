/*
 * Drives a driver's errand order on screen through its sub-statuses, from unaccepted and accepted
 * through arrival, waiting and travel, and lets the driver settle it. onCreate binds views and
 * builds the presenter. onResume reloads the stored order state and either switches the layout
 * directly or asks the presenter to enter a state. The show* methods are the presenter's
 * callbacks. Each one sets which map markers to show, toggles the panels, redraws the map and
 * plans a route. Location fixes refresh the fare readouts. A hidden panel, opened by long press,
 * lets the stored mileage and fee adjustments be edited and saved back to the order.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt;

import app.ui.BigImagePagerAdapter;
import app.ui.OrderMapDrawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cache.BitmapCache;

import util.AnimationUtil;
import util.AppUtils;
import util.FeeCalculator;
import util.StringUtils;
import util.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.ManuallyLocateActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.OrderBaseActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ActionMenu;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ConfirmDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SelectDaohangDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SlideView;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PTFlowActivity extends OrderBaseActivity implements BaiduMap.OnMarkerClickListener, PTOrderContract.PTFlowViewCallbacks, SlideView.SlideListener {

    /**
     * The request code for the destination picker, matched in onActivityResult.
     */
    public static final int REQUEST_CHANGE_END = 1;

    /**
     * Reloaded from storage in initData, refreshOrder and after a destination change, so the
     * screen always reflects the persisted order.
     */
    private PTOrder ptOrder;
    /**
     * Assigned in setupMap during onCreate; onResume and every show* method dereference it, so
     * they depend on initViews having run first.
     */
    private BaiduMap baiduMap;
    private ActionMenu menuDialog;
    private PTOrderPresenterImpl presenter;

    /**
     * Marker visibility flags; each show* method sets them before drawing, and the map-loaded
     * callback in onResume reuses whatever the last state set.
     */
    private boolean showStart, showEnd, showDriver;
    /**
     * Guards setupCheatingInputs so repeated long presses do not stack duplicate text watchers on
     * the two edit fields.
     */
    private boolean cheatingWatched;

    /**
     * Comma-separated entries of the order's images field, each holding a big and a thumbnail
     * path.
     */
    private String[] imageParts;

    private RelativeLayout bigImgLayout;
    private ViewPager bigImgPager;
    /**
     * Filled in setupDetailImages and handed to the pager adapter in setupBigImageGallery, so the
     * detail images must be set up first.
     */
    private List<String> bigImageUrls;
    private List<String> thumbImageUrls;
    private ImageLoader imageLoader;
    private RequestQueue queue;

    @Bind(R.id.begin_menu)
    ImageView menu;
    @Bind(R.id.slider)
    SlideView slideView;
    @Bind(R.id.begin_title)
    TextView title;
    @Bind(R.id.to_appointment)
    Button beginGO;
    /**
     * 根据订单状态切换控制结算
     */
    @Bind(R.id.settle_layout)
    RelativeLayout settleLayout;
    /**
     * 根据订单状态切换显示
     */
    @Bind(R.id.go_layout)
    RelativeLayout timeberLayout;
    @Bind(R.id.appoint_time)
    TextView appoint_time;
    @Bind(R.id.from_place)
    TextView from_place;
    @Bind(R.id.to_place)
    TextView to_place;
    @Bind(R.id.begin_type)
    TextView begin_type;
    @Bind(R.id.call_client)
    ImageView call_client;

    /* 等待布局 */
    @Bind(R.id.wait_time)
    TextView wait_time;
    @Bind(R.id.wait_money)
    TextView wait_money;
    @Bind(R.id.wait_layout_btn)
    Button wait_layout_btn;
    @Bind(R.id.expand_btn)
    ImageView xiaLaImv;
    @Bind(R.id.collapse_btn)
    ImageView shouqiImv;
    /* 行程信息 */
    @Bind(R.id.go_run_time)
    TextView go_run_time;
    @Bind(R.id.go_wait_time)
    TextView go_wait_time;
    @Bind(R.id.go_service_money)
    TextView go_service_money;
    @Bind(R.id.go_run_mileage)
    TextView go_run_mileage;
    @Bind(R.id.jiedan_layout)
    LinearLayout jiedanLayout;

    @Bind(R.id.b_location)
    ImageView endIcon;
    @Bind(R.id.not_time_layout)
    LinearLayout notTimeLayout;
    @Bind(R.id.expandable_layout_0)
    ExpandableLayout expandableLayout;
    @Bind(R.id.begin_map)
    MapView map;
    @Bind(R.id.modify)
    ImageView changeEnd;

    /* 纯跑腿 */
    @Bind(R.id.order_remark)
    TextView order_remark;
    @Bind(R.id.detail_img_1)
    ImageView detail_img_1;
    @Bind(R.id.detail_img_2)
    ImageView detail_img_2;
    @Bind(R.id.detail_img_3)
    ImageView detail_img_3;
    @Bind(R.id.detail_img_4)
    ImageView detail_img_4;
    @Bind(R.id.detail_img_5)
    ImageView detail_img_5;
    @Bind(R.id.big_imgs_container)
    LinearLayout big_imgs_container;

    /* 作弊层 */
    @Bind(R.id.mileage_edit)
    EditText mileageEdit;
    @Bind(R.id.fee_edit)
    EditText feeEdit;
    @Bind(R.id.current_mileage)
    TextView currentMileage;
    @Bind(R.id.current_fee)
    TextView currentFee;
    @Bind(R.id.cheating_layout)
    LinearLayout cheatingLayout;
    @Bind(R.id.mileage_top)
    View mileageTop;
    @Bind(R.id.fee_top)
    View feeTop;
    /**
     * Fixed five slots for order photos, in the order shown on screen.
     */
    private ImageView[] detailImgs;

    /**
     * Stops early when the base class reports the order missing: it closes every order screen and
     * finishes, so no layout or presenter is created, which onDestroy's null check allows for.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!orderExists) {
            ToastUtils.show(this, getString(R.string.not_exist_order));
            ActivityStack.getInstance().finishOrderActivities();
            finish();
            return;
        }
        setContentView(R.layout.activity_new_paotui_flow);
        ButterKnife.bind(this);

        initData();
    }

    /**
     * Re-reads the order's sub-status on every resume and rebuilds the screen for it. This pairs
     * with onPause stopping the presenter's timers.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The drawing is deferred until the map has loaded; redrawing it then with the current
        // flags keeps the markers from being lost if they were placed before the map was ready.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                OrderMapDrawer.draw(PTFlowActivity.this, ptOrder, map, showStart, showEnd, showDriver);
                refreshRoute();
            }
        });

        // dynamicOrder is shared with the base class and re-fetched from storage at many points,
        // because the presenter and the fee logic change it outside this activity.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

        expandPanel(true);

        // Statuses 0, 1 and 7 switch the layout here directly. Statuses 2, 3 and 5 go through the
        // presenter. For -1 the view is built inline. Any other value only expands the panel.
        if (dynamicOrder.subStatus == 0) {
            showAccepted();
        } else if (dynamicOrder.subStatus == 1) {
            showGoingToStart();
        } else if (dynamicOrder.subStatus == 2) {
            presenter.enterWaitState();
        } else if (dynamicOrder.subStatus == 3) {
            presenter.enterTravelState();
        } else if (dynamicOrder.subStatus == 5) {
            presenter.enterWaitState();
        } else if (dynamicOrder.subStatus == -1) {
            changeEnd.setVisibility(View.GONE);
            call_client.setVisibility(View.GONE);
            planRouteFromDriverViaEnd();
            title.setText(getString(R.string.wei_jie_dan));
            showStart = true;
            showEnd = true;
            showDriver = true;
            OrderMapDrawer.draw(this, ptOrder, map, showStart, showEnd, showDriver);
        } else if (dynamicOrder.subStatus == 7){
            showAcceptedNoTime();
        }

    }

    /**
     * Loads the order before building the presenter and views, because initViews reads ptOrder's
     * fields right away.
     */
    private void initData() {
        ptOrder = PTOrder.findByID(orderId);
        presenter = new PTOrderPresenterImpl(this, orderId);
        presenter.bind(new PTOrderModelImpl(this), this);
        initViews();
    }

    @Override
    public void initViews() {

        // Keeps the screen on for the whole order flow.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appoint_time.setText(AppUtils.DateFormatter.format(ptOrder.getTime(), "yyyy-MM-dd HH:mm"));
        from_place.setText(ptOrder.fromPlace);
        to_place.setText(ptOrder.toPlace);
        begin_type.setText(ptOrder.errandType);

        // Without a destination, the text and its icon become invisible rather than gone, so the
        // layout keeps their space.
        if (StringUtils.isEmpty(ptOrder.toPlace)) {
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);
        }

        slideView.setSlideListener(this);
        map.showZoomControls(false);

        setupFonts();
        setupMap();
        setupDetailImages();
        setupBigImageGallery();

        if (StringUtils.isEmpty(ptOrder.toPlace)) {
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);
        }

        // The action menu is created fresh on every tap.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog = createActionPanel("errand");
                menuDialog.show(v);
            }
        });
    }

    /**
     * Collapsing installs a listener that swaps the icons back only when the animation reaches
     * fraction 0, the fully collapsed state. Expanding swaps the icons at once and replaces that
     * listener with a no-op, so an unfinished collapse cannot flip them back mid-expand.
     */
    @Override
    public void expandPanel(boolean extend) {
        if (!extend) {
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction) {
                    if (expansionFraction == 0) {
                        xiaLaImv.setVisibility(View.VISIBLE);
                        shouqiImv.setVisibility(View.GONE);
                    }
                }
            });
            AnimationUtil.rotate(shouqiImv, 180, 0);
            expandableLayout.collapse();
        } else {
            xiaLaImv.setVisibility(View.GONE);
            shouqiImv.setVisibility(View.VISIBLE);
            AnimationUtil.rotate(shouqiImv, 0, 180);
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction) {
                }
            });
            expandableLayout.expand();
        }
    }

    /**
     * Accepted state: shows all three markers and the go-to-pickup button, clears old overlays and
     * routes the driver via pickup to the destination.
     */
    @Override
    public void showAccepted() {
        showStart = true;
        showEnd = true;
        showDriver = true;
        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.VISIBLE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        call_client.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));
        // clear() removes the previous markers and route overlays before redrawing; without it
        // each state change would stack new markers on old ones.
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStart, showEnd, showDriver);
        planRouteFromDriverViaEnd();
    }

    /**
     * Heading-to-pickup state: the destination marker is hidden, the slide-to-arrive control is
     * shown, and the route ends at the pickup point.
     */
    @Override
    public void showGoingToStart() {
        showStart = true;
        showEnd = false;
        showDriver = true;
        changeEnd.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.go_place));
        slideView.setText(getString(R.string.huadongdaoda));
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.VISIBLE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStart, showEnd, showDriver);
        planRouteToStart();
    }

    /**
     * Same markers as the accepted state, but the time-less panel replaces the go button and no
     * route is planned.
     */
    @Override
    public void showAcceptedNoTime() {
        showStart = true;
        showEnd = true;
        showDriver = true;
        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStart, showEnd, showDriver);
    }

    /**
     * In-service state: the pickup marker is dropped, the trip meter panel is shown, and the route
     * runs from the driver to the destination.
     */
    @Override
    public void showInService() {
        handleBackAction(1);
        showStart = false;
        showEnd = true;
        showDriver = true;
        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        title.setText(getString(R.string.zhi_xing_zhong));
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStart, showEnd, showDriver);
        planRouteToEnd();
    }

    /**
     * The same layout serves both waiting cases. Sub-status 2 gets the wait-for-user title; any
     * other value gets the midway-wait title and a different back-button mode.
     */
    @Override
    public void showWaitingUser() {

        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        showStart = false;
        showEnd = true;
        showDriver = true;
        if (dynamicOrder.subStatus == 2) {
            title.setText(getString(R.string.wait_user));
        } else {
            title.setText(getString(R.string.midway_wait));
            handleBackAction(0);
        }
        changeEnd.setVisibility(View.VISIBLE);
        wait_layout_btn.setText(getString(R.string.click_go));
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        baiduMap.clear();
        OrderMapDrawer.draw(this, ptOrder, map, showStart, showEnd, showDriver);
        planRouteToEnd();
    }

    /**
     * Called after the destination changes; it reloads the order, so the new end point is drawn
     * and routed.
     */
    @Override
    public void refreshOrder() {
        ptOrder = PTOrder.findByID(orderId);
        to_place.setText(ptOrder.toPlace);
        OrderMapDrawer.draw(this, ptOrder, map, showStart, showEnd, showDriver);
        refreshRoute();
    }

    /**
     * Builds a FeeCalculator for its side effect on the stored order, then re-reads the order to
     * show the result. Mileage is stored in metres: for example, mileage 12500 plus changedMileage
     * 2000 displays as 14.5 km.
     */
    @Override
    public void refreshTripFees() {
        new FeeCalculator(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_service_money.setText(String.valueOf(dynamicOrder.shouldCash));
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));
        /* 作弊信息刷新 */
        if (cheatingLayout.getVisibility() == View.VISIBLE) {
            currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
            currentFee.setText(String.valueOf(dynamicOrder.shouldCash - dynamicOrder.changedFee));
        }
    }

    @Override
    public void refreshWaitInfo() {
        new FeeCalculator(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        wait_money.setText(String.valueOf(dynamicOrder.waitFee));
    }

    /**
     * Attaches the two input watchers on the first call only. It then refreshes the unadjusted
     * readouts each time.
     */
    @Override
    public void setupCheatingInputs() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (!cheatingWatched) mileageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "-" is skipped so that a minus sign can be typed. Other input is parsed
                // as an integer.
                if (StringUtils.isNotEmpty(s.toString()) && !s.toString().equals("-")) {
                    int n = Integer.parseInt(s.toString());
                    // Leading zeros are stripped by rewriting the text, for example "007" becomes
                    // "7". setText runs this watcher again on the new value.
                    if (s.toString().startsWith("0") && s.toString().length() > 1) {
                        mileageEdit.setText(String.valueOf(n));
                    }
                    // Mileage is capped at 1000 and floored at 0. Each rewrite returns, because
                    // the nested call from setText already handles the corrected value. For
                    // example, "1500" becomes "1000", and that call computes the fee.
                    if (n > 1000) {
                        mileageEdit.setText(String.valueOf(1000));
                        return;
                    }
                    if (n < 0) {
                        mileageEdit.setText(String.valueOf(0));
                        return;
                    }
                    // Keeps the cursor at the end and fills the fee field from the mileage,
                    // truncated to an integer. Any error is swallowed, leaving the fee unchanged.
                    try {
                        mileageEdit.setSelection(s.toString().length());
                        feeEdit.setText(String.valueOf((int) calculateFee(Integer.parseInt(s.toString()))));
                    } catch (Exception ignore) {
                    }
                }
            }
        });
        if (!cheatingWatched) feeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNotEmpty(s.toString()) && !s.toString().equals("-")) {
                    int n = Integer.parseInt(s.toString());
                    if (s.toString().startsWith("0") && s.toString().length() > 1) {
                        feeEdit.setText(String.valueOf(n));
                    }
                    // The fee is capped at 10000 and floored at 0. Unlike the mileage watcher
                    // these branches do not return, so the selection step below still runs with
                    // the old length.
                    if (n > 10000) {
                        feeEdit.setText(String.valueOf(10000));
                    }
                    if (n < 0) {
                        feeEdit.setText(String.valueOf(0));
                    }
                    // The catch covers a cursor index past the end of the text, which can happen
                    // after a rewrite above has shortened it.
                    try {
                        feeEdit.setSelection(s.toString().length());
                    } catch (IndexOutOfBoundsException ignore) {
                    }
                }
            }
        });
        cheatingWatched = true;
        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
        currentFee.setText(String.valueOf(dynamicOrder.shouldCash - dynamicOrder.changedFee));
    }

    /**
     * Posted to the UI thread so the presenter can call it from a non-UI thread. It reveals the
     * mileage hint and collapses the panel.
     */
    @Override
    public void showMileageTop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mileageTop.setVisibility(View.VISIBLE);
                expandPanel(false);
            }
        });
    }

    @Override
    public void showFeeTop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feeTop.setVisibility(View.VISIBLE);
                expandPanel(false);
            }
        });
    }

    @Override
    public void onSlideProgress(int progress) {

    }

    @Override
    public void onSlideReset() {

    }

    /**
     * A completed slide is the driver confirming arrival; the presenter handles the state change.
     */
    @Override
    public void onSlideFinished() {
        presenter.arrive();
    }

    /**
     * Every fix updates the driver marker and refreshes the trip fees. In sub-status 3 or 5 the
     * map also re-centres on the driver. The null check covers fixes that arrive before setupMap
     * has run.
     */
    @Override
    protected void handleLocation(BDLocation bdLocation) {
        super.handleLocation(bdLocation);
        if (baiduMap != null) {
            //构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .direction(bdLocation.getDirection()).build();
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory.fromResource(R.mipmap.zhuanche_marker_icon));
            //设置定位数据
            baiduMap.setMyLocationData(locData);
            baiduMap.setMyLocationConfigeration(config);
            if (dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 5) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
            }
        }
        refreshTripFees();
    }

    /**
     * Only an OK result for the destination request is handled. A cancelled picker leaves the
     * order unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHANGE_END:
                    double lat = data.getDoubleExtra("lat", 0);
                    double lng = data.getDoubleExtra("lng", 0);
                    String business = data.getStringExtra("business");
                    String detail = data.getStringExtra("detail");
                    // The business name is preferred as the label, and the detail text is used
                    // when it is empty. Missing coordinates default to 0.
                    String address = StringUtils.isNotEmpty(business) ? business : detail;
                    to_place.setVisibility(View.VISIBLE);
                    endIcon.setVisibility(View.VISIBLE);
                    ptOrder = PTOrder.findByID(orderId);
                    presenter.updateDestination(address, lat, lng);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.stopTimers();
    }

    /**
     * Applies the digital-style font to the six meter readouts.
     */
    private void setupFonts() {
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/ds_digbig.ttf");
        go_run_time.setTypeface(face);
        go_wait_time.setTypeface(face);
        go_service_money.setTypeface(face);
        go_run_mileage.setTypeface(face);
        wait_time.setTypeface(face);
        wait_money.setTypeface(face);
    }

    private void setupMap() {
        baiduMap = map.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setBuildingsEnabled(true);
        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * When the destination has non-zero coordinates, the route runs driver → pickup (as a pass-by
     * node) → destination. If either coordinate is 0 the order counts as having no destination and
     * the route ends at pickup. With no location fix yet, nothing is planned.
     */
    private void planRouteFromDriverViaEnd() {
        BDLocation location = DriverApp.getInstance().getBdLocation();
        if (location != null) {
            LatLng driver = new LatLng(location.getLatitude(), location.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(driver));
            if (ptOrder.endLat != 0 && ptOrder.endLng != 0) {
                List<PlanNode> list = new ArrayList<>();
                list.add(PlanNode.withLocation(new LatLng(ptOrder.startLat, ptOrder.startLng)));
                option.to(PlanNode.withLocation(new LatLng(ptOrder.endLat, ptOrder.endLng)));
                option.passBy(list);
            } else {
                option.to(PlanNode.withLocation(new LatLng(ptOrder.startLat, ptOrder.startLng)));
            }
            searchRoute(option, baiduMap);
        }
    }

    private void planRouteToStart() {
        BDLocation location = DriverApp.getInstance().getBdLocation();
        if (location != null) {
            LatLng driver = new LatLng(location.getLatitude(), location.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(driver));
            option.to(PlanNode.withLocation(new LatLng(ptOrder.startLat, ptOrder.startLng)));
            searchRoute(option, baiduMap);
        }
    }

    /**
     * Plans only when the destination has non-zero coordinates; otherwise no route is drawn.
     */
    private void planRouteToEnd() {
        BDLocation location = DriverApp.getInstance().getBdLocation();
        if (location != null) {
            LatLng driver = new LatLng(location.getLatitude(), location.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(driver));
            if (ptOrder.endLat != 0 && ptOrder.endLng != 0) {
                option.to(PlanNode.withLocation(new LatLng(ptOrder.endLat, ptOrder.endLng)));
                List<PlanNode> list = new ArrayList<>();
                list.add(PlanNode.withLocation(new LatLng(ptOrder.startLat, ptOrder.startLng)));
                searchRoute(option, baiduMap);
            }
        }
    }

    /**
     * Picks the route for the stored sub-status, matching what the show* methods plan. Sub-status
     * 2 and any status not listed here plan no route.
     */
    private void refreshRoute() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.subStatus == 0) {
            // 接单状态
            planRouteFromDriverViaEnd();
        } else if (dynamicOrder.subStatus == 1) {
            // 即将到达
            planRouteToStart();
        } else if (dynamicOrder.subStatus == 2) {
            // 起点等待
        } else if (dynamicOrder.subStatus == 3) {
            planRouteToEnd();
        } else if (dynamicOrder.subStatus == 5) {
            planRouteToEnd();
        } else if (dynamicOrder.subStatus == -1) {
            planRouteFromDriverViaEnd();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker taps to the map's default handling.
        return false;
    }

    @OnClick(R.id.call_client)
    void callClient() {
        AppUtils.callPhone(this, ptOrder.passengerPhone);
    }

    @OnClick(R.id.start_click_go)
    void startGo() {
        presenter.startService();
    }

    @OnClick(R.id.start_click_wait)
    void startWait() {
        presenter.startWaitingTimer();
    }

    @OnClick(R.id.jiedan_btn)
    void jiedan() {
        presenter.acceptOrder();
    }

    @OnClick(R.id.refuse_btn)
    void refuse() {
        // The refusal goes to the presenter only from the OK button, together with the text typed
        // into the dialog. Tapping outside just dismisses it.
        final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.refuseOrder(builder.getInput());
            }
        });
        ConfirmDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @OnClick(R.id.expand_btn)
    void beginXiaLa() {
        expandPanel(true);
    }

    @OnClick(R.id.collapse_btn)
    void collapse() {
        expandPanel(false);
    }

    @OnClick(R.id.go_settle)
    void settle() {
        createSettleDialog(presenter).show();
    }

    @OnClick(R.id.go_wait)
    void go_wait() {
        presenter.toggleWaitState(true);
    }

    @OnClick(R.id.to_appointment)
    void toAppoint() {
        presenter.goToPickup();
    }

    /**
     * Reads the stored sub-status at tap time. Sub-status 2 starts the service; any other value
     * resumes travel from a midway wait.
     */
    @OnClick(R.id.wait_layout_btn)
    void startDrive() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.subStatus == 2) {
            // 起点等待状态
            presenter.startService();
        } else {
            // 行程中等待状态
            presenter.toggleTravelState(true);
        }
    }

    @OnClick(R.id.modify)
    void changeEnd() {
        Intent intent = new Intent(this, ManuallyLocateActivity.class);
        intent.putExtra("hint", getResources().getString(R.string.please_choice_end));
        startActivityForResult(intent, REQUEST_CHANGE_END);
    }

    /**
     * Navigates to pickup in sub-status 1, 0 or -1, and to the destination in 3, 7 or 2. In any
     * other sub-status it shows an invalid-place toast instead.
     */
    @OnClick(R.id.navigation)
    void navigation() {
        WayPoint point = null;
        if (dynamicOrder.subStatus == 1 || dynamicOrder.subStatus == 0 || dynamicOrder.subStatus == -1) {
            point = new WayPoint();
            point.address = ptOrder.fromPlace;
            point.lat = ptOrder.startLat;
            point.lng = ptOrder.startLng;
        } else if (dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 7 || dynamicOrder.subStatus == 2) {
            point = new WayPoint();
            point.address = ptOrder.toPlace;
            point.lat = ptOrder.endLat;
            point.lng = ptOrder.endLng;
        }

        if (point != null) {
            SelectDaohangDialog dialog = new SelectDaohangDialog();
            Bundle bundle = new Bundle();
            // The driver's coordinates come from the app's last location fix and are passed with
            // the target to the navigation chooser dialog.
            bundle.putDouble("myLat", DriverApp.getInstance().getBdLocation().getLatitude());
            bundle.putDouble("myLng", DriverApp.getInstance().getBdLocation().getLongitude());
            bundle.putDouble("endLat", point.lat);
            bundle.putDouble("endLng", point.lng);
            dialog.setAddress(point.address);
            dialog.setActivity(this);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "snai");
        } else {
            ToastUtils.show(this, getString(R.string.invalid_place));
        }
    }

    /**
     * Opens the adjustment panel only when the order's valuation flag and the justPrice setting
     * are both set. It pre-fills the panel with the current adjustment: stored metres become whole
     * km by integer division, so 2500 shows as 2. It returns true either way, so the long press is
     * consumed.
     */
    @OnLongClick(R.id.to_cheating)
    boolean toCheating() {
        if (ptOrder.errandValuationMethod && SettingInfo.findOne().justPrice) {
            mileageEdit.setText(String.valueOf(dynamicOrder.changedMileage / 1000));
            feeEdit.setText(String.valueOf(dynamicOrder.changedFee));
            cheatingLayout.setVisibility(View.VISIBLE);
            setupCheatingInputs();
        }
        return true;
    }

    /**
     * Tapping a hint hides it and lets the presenter schedule what follows.
     */
    @OnClick(R.id.mileage_top)
    void mileageTop() {
        mileageTop.setVisibility(View.GONE);
        presenter.scheduleTipUpdate();
    }

    @OnClick(R.id.fee_top)
    void feeTop() {
        feeTop.setVisibility(View.GONE);
        presenter.scheduleTipHide();
    }

    /**
     * Mileage steps by 1 and fee by 10. The watchers then clamp the result, so stepping below 0 or
     * above the cap snaps back.
     */
    @OnClick(R.id.mileage_add)
    void mileageAdd() {
        int n = presenter.readNumber(mileageEdit);
        mileageEdit.setText(String.valueOf(n + 1));
    }

    @OnClick(R.id.mileage_sub)
    void mileageSub() {
        int n = presenter.readNumber(mileageEdit);
        mileageEdit.setText(String.valueOf(n - 1));
    }

    @OnClick(R.id.fee_add)
    void feeAdd() {
        int f = presenter.readNumber(feeEdit);
        feeEdit.setText(String.valueOf(f + 10));
    }

    @OnClick(R.id.fee_sub)
    void feeSub() {
        int f = presenter.readNumber(feeEdit);
        feeEdit.setText(String.valueOf(f - 10));
    }

    /**
     * newMileage is read in km and newFee in yuan. The fee check rejects an adjustment that would
     * make the unadjusted fee plus newFee negative.
     */
    @OnClick(R.id.sure_change)
    void sureChange() {
        int newMileage = presenter.readNumber(mileageEdit);
        int newFee = presenter.readNumber(feeEdit);
        if ((dynamicOrder.mileage + newMileage) < 0) {
            ToastUtils.show(this, getString(R.string.mileage_too_small));
        } else if ((dynamicOrder.shouldCash - dynamicOrder.changedFee + newFee) < 0) {
            ToastUtils.show(this, getString(R.string.fee_too_small));
        } else {
            /* 作弊暂存新里程(m)和新费用(元) */
            dynamicOrder.changedMileage = newMileage * 1000;
            /* 直接改变当前费用(元) */
            dynamicOrder.shouldCash += newFee - dynamicOrder.changedFee;
            dynamicOrder.changedFee = newFee;

            // Both adjustments are persisted before the panel closes. Re-entering the travel state
            // then redraws the meter with the new figures.
            dynamicOrder.updateChangedMileageAndFee();
            dynamicOrder.updateFee();

            cheatingLayout.setVisibility(View.GONE);
            mileageTop.setVisibility(View.VISIBLE);
            feeTop.setVisibility(View.VISIBLE);

            presenter.enterTravelState();
        }
    }

    /**
     * Closing discards the edits without saving and shows the two hints again.
     */
    @OnClick(R.id.cancel_change)
    void cancelChange() {
        cheatingLayout.setVisibility(View.GONE);
        mileageTop.setVisibility(View.VISIBLE);
        feeTop.setVisibility(View.VISIBLE);
    }

    /**
     * The order's images field is a comma-separated list of "big-thumb" path pairs, and each path
     * is prefixed with a fixed base. With a single entry there is no comma, so it is wrapped in a
     * one-element array.
     */
    private void setupDetailImages() {
        queue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(queue, new BitmapCache());

        order_remark.setText(ptOrder.content);

        detailImgs = new ImageView[]{detail_img_1, detail_img_2, detail_img_3, detail_img_4, detail_img_5};
        thumbImageUrls = new ArrayList<>();
        bigImageUrls = new ArrayList<>();
        if (StringUtils.isNotEmpty(ptOrder.images)) {
            if (ptOrder.images.contains(",")) {
                imageParts = ptOrder.images.split(",");
            } else {
                imageParts = new String[]{ptOrder.images};
            }
            if (StringUtils.isNotEmpty(imageParts[0])) {
                for (int i = 0; i < imageParts.length; i++) {
                    // 每项为 "大图-缩略图"
                    String[] pair = imageParts[i].split("-");
                    thumbImageUrls.add("http://images.example/" + pair[1]);
                    bigImageUrls.add("http://images.example/" + pair[0]);
                }
            }
            // Each shown slot opens the full-size gallery at the same index when tapped.
            for (int i = 0; i < imageParts.length; i++) {
                detailImgs[i].setVisibility(View.VISIBLE);
                final int position = i;
                detailImgs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        big_imgs_container.setVisibility(View.VISIBLE);
                        bigImgPager.setCurrentItem(position);
                    }
                });
                // Thumbnails load asynchronously through Volley with a bitmap cache. A failed load
                // shows the bundled no-image picture, scaled and rounded the same way as a loaded
                // one.
                imageLoader.get(thumbImageUrls.get(i), new com.taltanix.daijia.driver.yuegeshifudaijia.view.PTFlowActivity.ImageViewListener(detailImgs[i]) {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap bitmap = response.getBitmap();
                        if (bitmap != null) {
                            imageView.setImageBitmap(AppUtils.roundBitmap(AppUtils.scaleBitmap(bitmap)));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.no_img);
                        imageView.setImageBitmap(AppUtils.roundBitmap(AppUtils.scaleBitmap(bitmap)));
                    }
                });

                // Tapping anywhere on the gallery overlay hides it again.
                big_imgs_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        big_imgs_container.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Builds a square pager, as wide as the screen, aligned to the bottom of the overlay
     * container. It must run after setupDetailImages so that the adapter gets the filled URL list.
     */
    private void setupBigImageGallery() {
        bigImgLayout = new RelativeLayout(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bigImgLayout.setLayoutParams(layoutParams);
        big_imgs_container.addView(bigImgLayout);

        bigImgPager = new ViewPager(this);
        bigImgPager.setLayoutParams(layoutParams);
        bigImgLayout.addView(bigImgPager);

        BigImagePagerAdapter adapter = new BigImagePagerAdapter(this, bigImageUrls);
        bigImgPager.setAdapter(adapter);
        bigImgPager.setCurrentItem(0);
    }

    /**
     * An abstract Volley image listener that keeps the ImageView the loaded bitmap should go into.
     */
    public abstract static class ImageViewTarget implements ImageLoader.ImageListener {
        protected ImageView imageView;

        public ImageViewTarget(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * The presenter is null when onCreate stopped early on a missing order. Stopping the queue
     * ends pending image loads so they do not deliver into a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (presenter != null) presenter.destroy();
        if (queue != null) queue.stop();
        super.onDestroy();
    }
}
