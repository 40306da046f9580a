/*
 * Runs one 代驾 order through its stages on a single screen backed by DjWaitPresenter, which calls
 * back the show*State, update*Info and tip methods declared by OrderFlowView.OrderFlowListener.
 * onResume reloads the DynamicOrder and picks a panel from subStatus: 0 accepted, 1 heading to
 * start, 2 and 5 waiting, 3 travelling, -1 not yet accepted, 7 before the appointment window. Each
 * state method sets the three marker and route flags, switches panel visibility, clears and
 * redraws the map through OrderMapDrawer, and requests a driving route from the current fix.
 * Location fixes keep the map and the travel figures current. A long press opens a panel that
 * rewrites the extra mileage and fee stored on the DynamicOrder.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj;

import app.ui.OrderMapDrawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AnimationUtil;
import util.AppUtils;
import util.FeeCalculator;
import util.StringUtils;
import util.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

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
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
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

/**
 * Describe:代驾流程
 */
public class DJFlowActivity extends OrderBaseActivity implements BaiduMap.OnMarkerClickListener, OrderFlowView.OrderFlowListener, SlideView.SlideListener {
    /**
     * Request code for ManuallyLocateActivity; onActivityResult acts only on this code with
     * RESULT_OK.
     */
    public static final int REQUEST_PICK_LOCATION = 1;
    @Bind(R.id.begin_menu)
    ImageView menu;
    @Bind(R.id.slider)
    SlideView slideView;
    @Bind(R.id.begin_title)
    TextView title;
    @Bind(R.id.to_appointment)
    Button beginGO;
    @Bind(R.id.settle_layout)
    RelativeLayout settleLayout;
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
    @Bind(R.id.wait_time)
    TextView wait_time;
    @Bind(R.id.wait_money)
    TextView wait_money;
    @Bind(R.id.wait_layout_btn)
    Button wait_layout_btn;
    @Bind(R.id.expand_btn)
    ImageView xiaLaImv;//下拉按钮
    @Bind(R.id.collapse_btn)
    ImageView shouqiImv;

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
    @Bind(R.id.order_name)
    TextView orderName;
    @Bind(R.id.order_remark)
    TextView order_remark;
    @Bind(R.id.order_company)
    TextView order_company;
    @Bind(R.id.order_number)
    TextView order_number;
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
    //作弊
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

    /**
     * Tip views that are hidden when tapped and shown again whenever the adjustment panel closes.
     */
    @Bind(R.id.mileage_top)
    View mileageTop;
    @Bind(R.id.fee_top)
    View feeTop;

    /**
     * Loaded in initPresenter and reloaded in refreshOrder after the destination changes; every
     * drawing and route method reads its coordinates.
     */
    private DJOrder djOrder;
    private DjWaitPresenter presenter;
    private BaiduMap baiduMap;
    /**
     * Every OrderMapDrawer.draw call reads these flags, including the map-loaded callback, so a
     * late map load still draws the most recent state.
     */
    private boolean showStartMarker, showEndMarker, showRoute;
    /**
     * Set after the first setupCheatingInputs call, so reopening the panel does not stack a second
     * pair of TextWatchers on the same fields.
     */
    private boolean cheatingWatched;

    /**
     * Rebuilt on every tap of the title menu.
     */
    private ActionMenu navMenuPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // orderExists comes from the base class. Returning before setContentView leaves no views
        // or presenter, and finish() from onCreate sends the activity straight to onDestroy, which
        // is why onDestroy checks presenter for null.
        if (!orderExists) {//不存在
            ToastUtils.show(this, getString(R.string.not_exist_order));
            ActivityStack.getInstance().finishOrderActivities();
            finish();
            return;
        }

        // The layout must be inflated before ButterKnife.bind, because bind requires every id to
        // be present.
        setContentView(R.layout.activity_new_flow);
        //注解框架
        ButterKnife.bind(this);
        // 代驾
        initPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered on every resume. It draws with the flags as the branch below
        // leaves them, and then routes according to subStatus.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                OrderMapDrawer.draw(DJFlowActivity.this, djOrder, map, showStartMarker, showEndMarker, showRoute);
                refreshRoute();
            }
        });

        // The order is re-read from storage on each resume, so a status changed while the screen
        // was paused picks the right panel.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        setExpanded(true);
        if (dynamicOrder.subStatus == 0) {
            showAcceptedState();//已接单
        } else if (dynamicOrder.subStatus == 1) {
            showGoToStartState();//已出发
        } else if (dynamicOrder.subStatus == 2) {
            // Statuses 2 and 5 both enter waiting. showWaitingState then tells the pre-pickup wait
            // (2) apart from a midway wait by subStatus.
            presenter.enterWaitState();
        } else if (dynamicOrder.subStatus == 3) {
            presenter.enterTravelState();
        } else if (dynamicOrder.subStatus == 5) {
            presenter.enterWaitState();
        } else if (dynamicOrder.subStatus == -1) {
            changeEnd.setVisibility(View.GONE);
            call_client.setVisibility(View.GONE);
            drawRouteToOrderTarget();
            title.setText(getString(R.string.wei_jie_dan));
            showStartMarker = true;
            showEndMarker = true;
            showRoute = true;
            OrderMapDrawer.draw(this, djOrder, map, showStartMarker, showEndMarker, showRoute);
        } else if (dynamicOrder.subStatus == 7) {
            showNotTimeState();//未到预约时段
        }
    }

    /**
     * The order must be loaded before initView, which reads its fields to fill the texts.
     */
    private void initPresenter() {
        djOrder = DJOrder.findByID(orderId);
        //带驾初始化
        presenter = new DjWaitPresenter(this, orderId);
        DjWaitView model = new DjWaitView(this);
        // The activity is passed as the listener, so the presenter drives the state methods below.
        presenter.attach(model, this);

        initView();
    }

    @Override
    public void initView() {
        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//常亮
        // *************************填数据**************************
        appoint_time.setText(AppUtils.DateFormatter.format(djOrder.getTime(), "yyyy-MM-dd HH:mm"));
        from_place.setText(djOrder.fromPlace);// 起始地
        to_place.setText(djOrder.toPlace);// 目的地
        begin_type.setText(djOrder.getOrderType(this));//类型
        order_remark.setText(djOrder.memo);
        order_company.setText(djOrder.companyAbbreviation);
        order_number.setText(djOrder.orderNumber);
        orderName.setText(djOrder.passengerName);
        slideView.setSlideListener(this);
        map.showZoomControls(false);
        //数字字体
        applyDigitalFont();
        //百度地图初始化
        initBaiduMap();
        // An order with no destination hides the text and the end icon; picking a destination in
        // onActivityResult shows them again.
        if (StringUtils.isEmpty(djOrder.toPlace)) {
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);
        }
        //标题右边按钮点击事件
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上面有个按钮的点击事件集合类
                navMenuPopup = createActionPanel("daijia");
                navMenuPopup.show(v);
            }
        });
    }

    @Override
    public void setExpanded(boolean expand) {
        // On collapse, the arrow buttons swap only once expansionFraction reaches 0, meaning the
        // animation has fully closed. On expand, they swap at once, and the listener is replaced
        // with an empty one so a pending collapse listener cannot swap them back mid-animation.
        if (!expand) {
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction) {
                    if (expansionFraction == 0.0f) {
                        xiaLaImv.setVisibility(View.VISIBLE);
                        shouqiImv.setVisibility(View.GONE);
                    }
                }
            });
            // Turns the collapse arrow back from 180 to 0 degrees, undoing the turn made when
            // expanding.
            AnimationUtil.rotate(shouqiImv, 180, 0);
            expandableLayout.collapse();
        } else {    //打开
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

    @Override
    public void showAcceptedState() {
        showStartMarker = true; //起点
        showEndMarker = true;  //终点
        showRoute = true;
        // 已接单
        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.VISIBLE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        call_client.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));
        baiduMap.clear();
        OrderMapDrawer.draw(this, djOrder, map, showStartMarker, showEndMarker, showRoute);
        drawRouteToOrderTarget();
    }

    @Override
    public void showGoToStartState() {
        //已出发
        showStartMarker = true; //起点
        showEndMarker = false;  //终点
        showRoute = true;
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
        OrderMapDrawer.draw(this, djOrder, map, showStartMarker, showEndMarker, showRoute);
        drawRouteToStart();
    }

    @Override
    public void showNotTimeState() {
        //未到预约时段
        showStartMarker = true; //起点
        showEndMarker = true;  //终点
        showRoute = true;
        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));
        baiduMap.clear();
        OrderMapDrawer.draw(this, djOrder, map, showStartMarker, showEndMarker, showRoute);
    }

    @Override
    public void showInServiceState() {
        //服务中
        handleBackAction(1);
        showStartMarker = false; //起点
        showEndMarker = true;  //终点
        showRoute = true;
        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        title.setText(getString(R.string.zhi_xing_zhong));
        baiduMap.clear();
        OrderMapDrawer.draw(this, djOrder, map, showStartMarker, showEndMarker, showRoute);
        drawRouteToEnd();
    }

    @Override
    public void showWaitingState() {
        //开始等待
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        showStartMarker = false; //起点
        showEndMarker = true;  //终点
        showRoute = true;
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
        OrderMapDrawer.draw(this, djOrder, map, showStartMarker, showEndMarker, showRoute);
        drawRouteToEnd();
    }

    @Override
    public void refreshOrder() {
        // Reloads the order after the presenter stores a new destination, then redraws and
        // re-routes for the current status.
        djOrder = DJOrder.findByID(orderId);
        to_place.setText(djOrder.toPlace);
        OrderMapDrawer.draw(this, djOrder, map, showStartMarker, showEndMarker, showRoute);
        refreshRoute();
    }

    @Override
    public void updateTravelInfo() {
        // The FeeCalculator instance is not kept. The figures shown come from the DynamicOrder
        // re-read on the next line.
        new FeeCalculator(orderId, orderType);//带驾费用计算
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_service_money.setText(String.valueOf(dynamicOrder.shouldCash));
        // Stored mileage is in metres, and the displayed total adds the adjustment. For example,
        // mileage 12500 plus changedMileage 2000 gives 14500 / 1000.0 = 14.5 km.
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));

        // While the adjustment panel is open, it shows the figures without the adjustment. For
        // example, shouldCash 80 with changedFee 20 shows 60 as the base fee.
        if (cheatingLayout.getVisibility() == View.VISIBLE) {
            currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
            currentFee.setText(String.valueOf(dynamicOrder.shouldCash - dynamicOrder.changedFee));
        }
    }

    @Override
    public void updateWaitInfo() {
        new FeeCalculator(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        wait_money.setText(String.valueOf(dynamicOrder.waitFee));
    }

    @Override
    public void setupCheatingInputs() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

        // The mileage watcher keeps digits-only text between 0 and 1000. A leading zero is
        // stripped by setting the text again, which re-enters this watcher; each accepted value
        // then recomputes the fee field.
        if (!cheatingWatched) mileageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNumeric(s.toString())) {
                    int mile = Integer.parseInt(s.toString());
                    if (s.toString().startsWith("0") && s.toString().length() > 1) {
                        mileageEdit.setText(String.valueOf(mile));
                    }
                    // Returning here skips the fee update, because setText(1000) re-enters the
                    // watcher, which computes the fee for 1000.
                    if (mile > 1000) {
                        mileageEdit.setText(String.valueOf(1000));
                        return;
                    }
                    if (mile < 0) {
                        mileageEdit.setText(String.valueOf(0));
                    }
                    // Parsing or setSelection failures are only logged, and the fee field keeps
                    // its previous value.
                    try {
                        mileageEdit.setSelection(s.toString().length());
                        //根据公里数算钱
                        int distance = Integer.parseInt(s.toString());
                        double price = calculateFee(distance);
                        // The fee is truncated to whole units, and any manual fee edit is
                        // overwritten by the next mileage change.
                        feeEdit.setText(String.valueOf((int) price));
                    } catch (Exception e) {
                        Log.e("exception", e.toString());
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
                // The fee watcher applies the same leading-zero rule with a 0 to 10000 range, but
                // never recomputes mileage from the fee.
                if (StringUtils.isNumeric(s.toString())) {
                    int fee = Integer.parseInt(s.toString());
                    if (s.toString().startsWith("0") && s.toString().length() > 1) {
                        feeEdit.setText(String.valueOf(fee));
                    }
                    if (fee > 10000) {
                        feeEdit.setText(String.valueOf(10000));
                    }
                    if (fee < 0) {
                        feeEdit.setText(String.valueOf(0));
                    }
                    try {
                        // The selection uses the length from before any setText above, and an
                        // out-of-range index is ignored.
                        feeEdit.setSelection(s.toString().length());
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }

            }
        });
        // Set only after both watchers are added, so both are attached exactly once per activity
        // instance.
        cheatingWatched = true;

        // Shows the base figures next to the inputs: metres as km, and shouldCash minus the fee
        // adjustment already applied.
        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
        currentFee.setText(String.valueOf(dynamicOrder.shouldCash - dynamicOrder.changedFee));
    }

    @Override
    public void showMileageTop() {
        // Posted to the UI thread so the presenter may call this from any thread. The panel is
        // collapsed so the tip is visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mileageTop.setVisibility(View.VISIBLE);
                setExpanded(false);
            }
        });
    }

    @Override
    public void showFeeTop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feeTop.setVisibility(View.VISIBLE);
                setExpanded(false);
            }
        });
    }


    @Override
    public void onSlideProgress(int progress) {

    }

    @Override
    public void onSlideReset() {

    }

    @Override
    public void onSlideFinished() {
        //出发   修改订单状态
        presenter.arrive();
    }

    //百度
    @Override
    protected void handleLocation(BDLocation location) {
        super.handleLocation(location);
        // baiduMap is null until initBaiduMap runs from initView.
        if (baiduMap != null) {
            MyLocationData myLocationData = new MyLocationData.Builder().latitude(location.getLatitude()).longitude(location.getLongitude()).direction(location.getDirection()).build();
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                    BitmapDescriptorFactory.fromResource(R.mipmap.zhuanche_marker_icon));
            baiduMap.setMyLocationData(myLocationData);
            baiduMap.setMyLocationConfigeration(config);

            // The camera follows the driver only while travelling (3) or in status 5; in other
            // states the map stays where the user left it.
            if (dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 5) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
        // Every location fix also refreshes the travel figures, whatever the current state.
        updateTravelInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick changes nothing. Missing coordinates default to 0, and an empty business
        // name falls back to the detail text before the presenter stores the destination.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_LOCATION: {
                    double lat = data.getDoubleExtra("lat", 0);
                    double lng = data.getDoubleExtra("lng", 0);
                    String business = data.getStringExtra("business");
                    String detail = data.getStringExtra("detail");
                    business = StringUtils.isNotEmpty(business) ? business : detail;
                    to_place.setVisibility(View.VISIBLE);
                    endIcon.setVisibility(View.VISIBLE);
                    presenter.updateDestination(business, lat, lng);
                    break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter's timers stop whenever the screen leaves the foreground.
        presenter.stopTimers();
    }

    //数字字体
    private void applyDigitalFont() {
        // Loads the digital-style font from the app assets and applies it to all six counters.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ds_digbig.ttf");

        go_run_time.setTypeface(typeface);
        go_wait_time.setTypeface(typeface);
        go_service_money.setTypeface(typeface);
        go_run_mileage.setTypeface(typeface);
        wait_time.setTypeface(typeface);
        wait_money.setTypeface(typeface);
    }

    private void initBaiduMap() {
        baiduMap = map.getMap();
        baiduMap.setOnMarkerClickListener(this);
        // Returning false from onMarkerClick below leaves marker taps to the map's default
        // handling.
        baiduMap.setBuildingsEnabled(true);
        baiduMap.setMyLocationEnabled(true);
    }


    private void drawRouteToOrderTarget() {
        BDLocation myLocation = DriverApp.getInstance().getBdLocation();
        // Without a known location fix, no route is requested and the map keeps only its markers.
        if (myLocation != null) {
            LatLng myLoc = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(myLoc));
            // A latitude or longitude of 0 counts as no destination. With a destination, the start
            // becomes a pass-by node on the way to the end; without one, the route ends at the
            // start.
            if (djOrder.endLat != 0 && djOrder.endLng != 0) {
                List<PlanNode> nodes = new ArrayList<>();
                nodes.add(PlanNode.withLocation(new LatLng(djOrder.startLat, djOrder.startLng)));
                option.to(PlanNode.withLocation(new LatLng(djOrder.endLat, djOrder.endLng)));
                option.passBy(nodes);
            } else {
                option.to(PlanNode.withLocation(new LatLng(djOrder.startLat, djOrder.startLng)));
            }
            searchRoute(option, baiduMap);
        }
    }

    private void drawRouteToStart() {
        BDLocation myLocation = DriverApp.getInstance().getBdLocation();
        if (myLocation != null) {
            LatLng myLoc = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(myLoc));
            option.to(PlanNode.withLocation(new LatLng(djOrder.startLat, djOrder.startLng)));
            searchRoute(option, baiduMap);
        }
    }

    private void drawRouteToEnd() {
        BDLocation myLocation = DriverApp.getInstance().getBdLocation();
        if (myLocation != null) {
            LatLng myLoc = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(myLoc));
            // A route toward the end is requested only when the order has nonzero end coordinates.
            if (djOrder.endLat != 0 && djOrder.endLng != 0) {
                option.to(PlanNode.withLocation(new LatLng(djOrder.endLat, djOrder.endLng)));
                List<PlanNode> nodes = new ArrayList<>();
                nodes.add(PlanNode.withLocation(new LatLng(djOrder.startLat, djOrder.startLng)));
                searchRoute(option, baiduMap);
            }
        }
    }

    private void refreshRoute() {
        // Uses the same status mapping as onResume. Statuses 2 and 7 get no route, and the map
        // keeps its markers.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.subStatus == 0) {
            drawRouteToOrderTarget();
        } else if (dynamicOrder.subStatus == 1) {
            drawRouteToStart();
        } else if (dynamicOrder.subStatus == 2) {

        } else if (dynamicOrder.subStatus == 3) {
            drawRouteToEnd();
        } else if (dynamicOrder.subStatus == 5) {
            drawRouteToEnd();
        } else if (dynamicOrder.subStatus == -1) {
            drawRouteToOrderTarget();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @OnClick(R.id.call_client)
    void callClient() {
        AppUtils.callPhone(this, djOrder.passengerPhone);
    }

    @OnClick(R.id.start_click_go)
    void startGo() {
        //已出发
        presenter.startService();
    }

    @OnClick(R.id.start_click_wait)
    void startWait() {
        //开始等待
        presenter.startWait();
    }

    @OnClick(R.id.jiedan_btn)
    void jiedan() {
        //接单
        presenter.acceptOrder();
    }

    @OnClick(R.id.refuse_btn)
    void refuse() {
        final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The reason typed into the dialog is passed to the presenter after the dialog
                // closes.
                presenter.refuseOrder(builder.getInput());
            }
        });
        ConfirmDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @OnClick(R.id.expand_btn)//下拉展开
    void beginXiaLa() {
        setExpanded(true);
    }

    @OnClick(R.id.collapse_btn)//收起
    void collapse() {
        setExpanded(false);
    }

    @OnClick(R.id.go_settle)
    void settle() {
        createSettleDialog(presenter).show();
    }

    @OnClick(R.id.go_wait)
    void go_wait() {
        //开始途中等待
        presenter.toggleWaitState(true);
    }

    @OnClick(R.id.to_appointment)
    void toAppoint() {
        presenter.goToPickup();
    }

    @OnClick(R.id.wait_layout_btn)
    void startDrive() {
        //预约开始代驾
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        // Status 2, the wait at pickup, starts the service; any other waiting status resumes
        // travel.
        if (dynamicOrder.subStatus == 2) {
            presenter.startService();
        } else {
            presenter.toggleTravelState(true);
        }
    }

    @OnClick(R.id.modify)
    void changeEnd() {
        Intent intent = new Intent(DJFlowActivity.this, ManuallyLocateActivity.class);
        // Opens the location picker, whose result arrives in onActivityResult under
        // REQUEST_PICK_LOCATION.
        intent.putExtra("hint", getResources().getString(R.string.please_choice_end));
        startActivityForResult(intent, REQUEST_PICK_LOCATION);
    }

    @OnClick(R.id.navigation)
    void navigation() {
        WayPoint wayPoint = null;
        // Before pickup (0, 1 and -1), navigation targets the start; for statuses 3, 7 and 2 it
        // targets the destination. Any other status shows the invalid-place toast, as does a
        // status read from the last loaded dynamicOrder.
        if (dynamicOrder.subStatus == 1 || dynamicOrder.subStatus == 0 || dynamicOrder.subStatus == -1) {
            wayPoint = new WayPoint();
            wayPoint.address = djOrder.fromPlace;
            wayPoint.lat = djOrder.startLat;
            wayPoint.lng = djOrder.startLng;
        } else if (dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 7 || dynamicOrder.subStatus == 2) {
            wayPoint = new WayPoint();
            wayPoint.address = djOrder.toPlace;
            wayPoint.lat = djOrder.endLat;
            wayPoint.lng = djOrder.endLng;
        }
        if (wayPoint != null) {
            SelectDaohangDialog selectDaohangDialog = new SelectDaohangDialog();
            Bundle bundle = new Bundle();
            // The dialog receives the driver's latest fix and the target coordinates, which are
            // plain doubles that could be 0 for an unset destination.
            bundle.putDouble("myLat", DriverApp.getInstance().getBdLocation().getLatitude());
            bundle.putDouble("myLng", DriverApp.getInstance().getBdLocation().getLongitude());
            bundle.putDouble("endLat", wayPoint.lat);
            bundle.putDouble("endLng", wayPoint.lng);
            selectDaohangDialog.setAddress(wayPoint.address);
            selectDaohangDialog.setActivity(this);
            selectDaohangDialog.setArguments(bundle);
            selectDaohangDialog.show(getFragmentManager(), "snai");
        } else {
            ToastUtils.show(this, getString(R.string.invalid_place));
        }
    }

    //作弊
    @OnLongClick(R.id.to_cheating)
    boolean toCheating() {
        // Opens only for orders that are not fixed-price while the stored setting justPrice is on.
        // Mileage is prefilled in whole km by integer division, so a changedMileage of 2500 shows
        // as 2.
        if (!djOrder.fixPrice && SettingInfo.findOne().justPrice) {
            mileageEdit.setText(String.valueOf(dynamicOrder.changedMileage / 1000));
            feeEdit.setText(String.valueOf(dynamicOrder.changedFee));
            cheatingLayout.setVisibility(View.VISIBLE);
            setupCheatingInputs(); //作弊界面初始化
        }
        return true;
    }

    @OnClick(R.id.mileage_top)
    void mileageTop() {
        mileageTop.setVisibility(View.GONE);
        // Hiding the tip hands the presenter the job of scheduling its next update.
        presenter.scheduleTipUpdate();
    }

    @OnClick(R.id.fee_top)
    void feeTop() {
        feeTop.setVisibility(View.GONE);
        presenter.scheduleTipHide();
    }

    @OnClick(R.id.mileage_add)
    void mileageAdd() {
        // Steps mileage by 1 km and fee by 10. The watchers then enforce their ranges and, for
        // mileage, recompute the fee.
        int m = presenter.readNumber(mileageEdit);
        mileageEdit.setText(String.valueOf(m + 1));
    }

    @OnClick(R.id.mileage_sub)
    void mileageSub() {
        int m = presenter.readNumber(mileageEdit);
        mileageEdit.setText(String.valueOf(m - 1));
    }

    @OnClick(R.id.fee_add)
    void feeAdd() {
        int c = presenter.readNumber(feeEdit);
        feeEdit.setText(String.valueOf(c + 10));
    }

    @OnClick(R.id.fee_sub)
    void feeSub() {
        int c = presenter.readNumber(feeEdit);
        feeEdit.setText(String.valueOf(c - 10));
    }

    @OnClick(R.id.sure_change)
    void sureChange() {
        int changedMileage = presenter.readNumber(mileageEdit);
        int changedFee = presenter.readNumber(feeEdit);
        // The adjusted total must not go below zero. For example, base mileage 3000 m with -4 km
        // gives 3000 - 4000 = -1000 and is rejected.
        if (dynamicOrder.mileage + changedMileage * 1000 < 0) {
            ToastUtils.show(this, getString(R.string.mileage_too_small));
        } else if (dynamicOrder.shouldCash - dynamicOrder.changedFee + changedFee < 0) {
            ToastUtils.show(this, getString(R.string.fee_too_small));
        } else {
            dynamicOrder.changedMileage = changedMileage * 1000;
            // Only the difference between adjustments is added, so repeated saves do not stack.
            // For example, shouldCash 90 with old changedFee 20 and new 30 becomes 100, and the
            // base stays 70.
            dynamicOrder.shouldCash += changedFee - dynamicOrder.changedFee;
            dynamicOrder.changedFee = changedFee;
            // Both the adjustment fields and the fee are written back to storage before travel
            // resumes with the new figures.
            dynamicOrder.updateChangedMileageAndFee();
            dynamicOrder.updateFee();
            cheatingLayout.setVisibility(View.GONE);
            mileageTop.setVisibility(View.VISIBLE);
            feeTop.setVisibility(View.VISIBLE);

            presenter.enterTravelState();
        }
    }

    @OnClick(R.id.cancel_change)
    void cancelChange() {
        // Discards the edits without saving; the inputs are refilled from the stored adjustment
        // the next time the panel opens.
        cheatingLayout.setVisibility(View.GONE);
        mileageTop.setVisibility(View.VISIBLE);
        feeTop.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // presenter is null when onCreate returned early for a missing order.
        if (presenter != null) presenter.release();
        super.onDestroy();
    }


}
