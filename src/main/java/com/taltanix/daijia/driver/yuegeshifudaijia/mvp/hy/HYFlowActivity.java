/*
 * Drives the driver-side screen for one freight order through its stages, from pending and
 * accepted, through going to the pickup, waiting, travelling through way points and waiting
 * mid-route, to settlement. The stage is DynamicOrder.subStatus, re-read from storage at many
 * points. onResume dispatches on it to one of the show methods, each of which picks which panel is
 * visible and then redraws the map. The HYOrder and way-point list are loaded once in
 * initPresenter. The presenter moves the order between stages and calls back into the view
 * methods. onCreate must bind the views and create baiduMap (through bindOrderInfo and initMap)
 * before onResume or any location update touches the map. Every overlay redraw also replans the
 * driving route for the current stage.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import util.LogUtils;
import util.StringUtils;
import util.ToastUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.OrderBaseActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ActionMenu;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.BoundsUtil;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ConfirmDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SelectDaohangDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SlideView;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class HYFlowActivity extends OrderBaseActivity implements BaiduMap.OnMarkerClickListener, HYOrderContract.HYOrderView, SlideView.SlideListener {
    private ActionMenu freightMenu;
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
    @Bind(R.id.cus_name)
    TextView cus_name;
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
    @Bind(R.id.order_remark)
    TextView order_remark;
    @Bind(R.id.order_number)
    TextView order_number;
    @Bind(R.id.b_location)
    ImageView endIcon;
    @Bind(R.id.need_move)
    TextView need_move;
    @Bind(R.id.need_huidan)
    TextView need_huidan;
    @Bind(R.id.need_huikuan)
    LinearLayout need_huikuan;
    @Bind(R.id.huikuan_money)
    TextView huikuanMoney;
    @Bind(R.id.not_time_layout)
    LinearLayout notTimeLayout;
    @Bind(R.id.expand_btn)
    ImageView xiaLaImv;
    @Bind(R.id.collapse_btn)
    ImageView shouqiImv;
    @Bind(R.id.expandable_layout_0)
    ExpandableLayout expandableLayout;
    @Bind(R.id.go_settle)
    Button middleWait;
    @Bind(R.id.go_wait)
    Button arriveJingBtn;
    @Bind(R.id.begin_map)
    MapView map;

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
     * Passed to handleBackAction while travelling, while the mid-route wait passes 0 instead.
     */
    public static final int FLOW_TYPE = 1;

    private boolean isStarted;
    private boolean isNavigating;
    private boolean isLoaded;
    /**
     * initCheatingEditors can run on every long press. This flag makes sure each editor gets its
     * TextWatcher only once, because a second watcher would double every clamp and recalculation.
     */
    private boolean cheatingWatched;
    private HYOrderPresenterImpl presenter;
    private HYOrder hyOrder;
    private BaiduMap baiduMap;
    /**
     * Ordered by index: index 0 is the start, the last index is the end, and everything between is
     * a way point. DynamicOrder.pointNo counts positions in this list.
     */
    private List<WayPoint> wayPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // orderExists comes from the base activity. Calling finish() inside onCreate makes Android
        // skip onStart and onResume and go to onDestroy, so none of the later code here runs with
        // unbound views. presenter stays null, which is why onDestroy checks it.
        if(!orderExists){
            ToastUtils.show(this,getString(R.string.not_exist_order));
            ActivityStack.getInstance().finishOrderActivities();
            finish();
            return;
        }
        setContentView(R.layout.activity_new_freight_flow);
        ButterKnife.bind(this);
        setTranslucentStatus();
        initPresenter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlays depend on the map being ready, so they are redrawn and the route replanned
        // once loading completes. Before that, drawing could be lost.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                refreshMapOverlays();
                planRouteByStatus();
            }
        });
        // Fresh state decides which panel to show. Status 2 (waiting for the customer) and status
        // 5 (waiting mid-route) both go through enterWaitState, and showWaiting tells them apart
        // afterwards. Statuses 3 and 2 go through the presenter, while the others change the UI
        // directly. A value outside these branches leaves the layout as bindOrderInfo left it.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        setPanelExpanded(true);
        if (dynamicOrder.subStatus == 0) { //已接单
            showOrderAccepted();
        } else if (dynamicOrder.subStatus == 1) { //开始赶往
            showGoingToPlace();
        } else if (dynamicOrder.subStatus == 2) { //等待客户
            presenter.enterWaitState();
        } else if (dynamicOrder.subStatus == 3) { //行驶中
            presenter.enterTravelState();
        } else if(dynamicOrder.subStatus == 5){//路程中等待
            presenter.enterWaitState();
        } else if (dynamicOrder.subStatus == -1) { //待接单
            call_client.setVisibility(View.GONE);
            planRouteForPending();
            title.setText(getString(R.string.wei_jie_dan));
            isStarted = true;
            isNavigating = true;
            isLoaded = true;

            refreshMapOverlays();
        } else if (dynamicOrder.subStatus == 7){
            showNotTimeState();
        }

    }

    /**
     * hyOrder and wayPoints must be loaded before bindOrderInfo, which reads both indirectly
     * through hyOrder.
     */
    private void initPresenter() {
        hyOrder = HYOrder.findByID(orderId);

        wayPoints = WayPoint.findByOrderId(orderId);

        presenter = new HYOrderPresenterImpl(this, orderId);
        presenter.bind(new HYOrderModelImpl(this), this);

        bindOrderInfo();
    }

    @Override
    public void bindOrderInfo() {
        // Keeps the screen on for as long as this window is shown, so the running timers and the
        // map stay visible while driving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        middleWait.setText(getResources().getString(R.string.click_wait));
        cus_name.setText(hyOrder.passengerName);
        to_place.setText(hyOrder.fromPlace);
        begin_type.setText(hyOrder.getOrderType(this));
        order_remark.setText(hyOrder.memo);
        order_number.setText(hyOrder.orderNumber);

        if (hyOrder.flitting) {
            need_move.setVisibility(View.VISIBLE);
        } else {
            need_move.setVisibility(View.GONE);
        }
        if (hyOrder.receipt) {
            need_huidan.setVisibility(View.VISIBLE);
        } else {
            need_huidan.setVisibility(View.GONE);
        }
        // When payment is collected, the amount is written into the row and its visibility is left
        // as the layout defines it. Otherwise the whole row is hidden, not just the amount.
        if (hyOrder.receivedPay) {
            huikuanMoney.setText("(" + hyOrder.payMount + "元)");
        } else {
            need_huikuan.setVisibility(View.GONE);
        }

        slideView.setSlideListener(this);

        map.showZoomControls(false);

        setupTypefaces();

        initMap(); //初始化地图

        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
        // there is no destination.
        if (StringUtils.isEmpty(hyOrder.toPlace)) { //无明确目的地
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);
        }
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on every tap, so it always reflects the current state.
                freightMenu = createActionPanel("freight");
                freightMenu.show(v);
            }
        });
    }

    @Override
    public void setPanelExpanded(boolean isExpand) {  //箭头方向
        if (isExpand) {  //展开
            xiaLaImv.setVisibility(View.GONE);
            shouqiImv.setVisibility(View.VISIBLE);
            AnimationUtil.rotate(shouqiImv, 0, 180);
            // The expand path installs a no-op listener to replace any collapse listener still
            // attached. Otherwise a late update from an earlier collapse could swap the arrows
            // back.
            expandableLayout.setOnExpansionUpdateListener
                    (
                            new ExpandableLayout.OnExpansionUpdateListener() {

                                @Override
                                public void onExpansionUpdate(float expansionFraction) {
                                }
                            });
            expandableLayout.expand();
        } else {
            expandableLayout.setOnExpansionUpdateListener
                    (
                            new ExpandableLayout.OnExpansionUpdateListener() {
                                @Override
                                public void onExpansionUpdate(float expansionFraction) {
                                    // The arrows swap only when the collapse animation reaches
                                    // zero, so the expand arrow appears only once the panel is
                                    // fully shut.
                                    if (expansionFraction == 0) {
                                        xiaLaImv.setVisibility(View.VISIBLE);
                                        shouqiImv.setVisibility(View.GONE);
                                    }

                                }
                            });
            AnimationUtil.rotate(shouqiImv, 180, 0);
            expandableLayout.collapse();
        }
    }

    @Override
    public void showOrderAccepted() {
        isStarted = true;
        isNavigating = true;
        isLoaded = true;
        beginGO.setVisibility(View.VISIBLE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        call_client.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));
        baiduMap.clear();
        refreshMapOverlays();
    }

    @Override
    public void showGoingToPlace() {
        isStarted = true;
        isNavigating = false;
        isLoaded = true;
        title.setText(getString(R.string.go_place));
        slideView.setText(getString(R.string.huadongdaoda));
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.VISIBLE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        baiduMap.clear();
        refreshMapOverlays();
    }

    @Override
    public void showNotTimeState() {
        isStarted = true;
        isNavigating = true;
        isLoaded = true;
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));
        baiduMap.clear();
        refreshMapOverlays();
    }

    @Override
    public void showTravelling() {
        handleBackAction(FLOW_TYPE);
        isStarted = false;
        isNavigating = true;
        isLoaded = true;
        // pointNo is the index of the last stop reached, so the next target is pointNo+1. For
        // example, with four points (start, two way points, end), pointNo 0 shows way point 1,
        // pointNo 1 shows way point 2, and pointNo 2 shows the end. pointNo+1 must stay below
        // wayPoints.size().
        if(dynamicOrder.pointNo < wayPoints.size() - 2){
            arriveJingBtn.setText(getResources().getString(R.string.arrive_way_point) + (dynamicOrder.pointNo+1));
        }else{
            arriveJingBtn.setText(getResources().getString(R.string.arrive_end));
        }
        // Shows the next stop's contact when it has one, and otherwise falls back to the
        // passenger.
        String contacts = wayPoints.get(dynamicOrder.pointNo + 1).contacts;
        if(StringUtils.isNotEmpty(contacts)){
            cus_name.setText(contacts);
        }else {
            cus_name.setText(hyOrder.passengerName);
        }
        to_place.setText(wayPoints.get(dynamicOrder.pointNo + 1).address);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        title.setText(getString(R.string.zhi_xing_zhong));
        baiduMap.clear();
        refreshMapOverlays();
    }

    @Override
    public void showWaiting() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        isStarted = false;
        isNavigating = true;
        isLoaded = true;
        // Status 2 is waiting for the customer at the pickup. Any other status reaching here is
        // treated as a mid-route wait, which also resets the back handling with 0.
        if (dynamicOrder.subStatus == 2) {
            title.setText(getString(R.string.wait_user));

        } else {
            title.setText(getString(R.string.midway_wait));
            handleBackAction(0);
        }
        // The wait button turns into the settle action only once pointNo sits on the last index,
        // meaning the end has been reached.
        if (dynamicOrder.pointNo == wayPoints.size() - 1) {
            wait_layout_btn.setText(getResources().getString(R.string.jiesuan));
        }else {
            wait_layout_btn.setText(getResources().getString(R.string.click_go));
        }
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        baiduMap.clear();
        refreshMapOverlays();
    }

    @Override
    public void showFinished() { }

    @Override
    public void refreshTripStats() {
        // The calculator is built and thrown away. The order is re-read right after, so every
        // figure shown below comes from storage.
        new FeeCalculator(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_service_money.setText(String.valueOf(dynamicOrder.shouldCash));
        // Mileage is stored in metres. The trip total adds the manual change: for example, 12500
        // plus 2000 gives 14.5, which is passed to formatKm. The adjustment panel shows the
        // baseline, meaning measured mileage alone and the fee without changedFee.
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));
        if (cheatingLayout.getVisibility() == View.VISIBLE) {
            currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
            currentFee.setText(String.valueOf(dynamicOrder.shouldCash - dynamicOrder.changedFee));
        }

    }

    @Override
    public void refreshWaitStats() {
        new FeeCalculator(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        wait_money.setText(String.valueOf(dynamicOrder.waitFee));
    }

    @Override
    public void initCheatingEditors() { //作弊参数初始化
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
                // A lone "-" is skipped so the user can start typing a negative number. parseInt
                // runs only on text that is neither empty nor just the sign.
                if (StringUtils.isNotEmpty(s.toString()) && !s.toString().equals("-")) {
                    int mileage = Integer.parseInt(s.toString());
                    // Strips leading zeros, for example "05" becomes "5". setText runs this
                    // watcher again with the cleaned text.
                    if (s.toString().startsWith("0") && s.toString().length() > 1) {
                        mileageEdit.setText(String.valueOf(mileage));
                    }
                    // Clamps to 0..1000 km, then returns. The setText call re-enters this watcher
                    // with the clamped value, and that pass fills in the fee.
                    if (mileage > 1000) {
                        mileageEdit.setText(String.valueOf(1000));
                        return;
                    }
                    if (mileage < 0) {
                        mileageEdit.setText(String.valueOf(0));
                        return;
                    }
                    try {
                        mileageEdit.setSelection(s.toString().length());
                        // Fills the fee editor from the base class calculateFee for the entered
                        // kilometres, truncated to int. Any failure here is ignored, so the fee
                        // simply stays as it was.
                        feeEdit.setText(String.valueOf((int) calculateFee(Integer.parseInt(s.toString()))));
                    } catch (Exception e) {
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
                    int fee = Integer.parseInt(s.toString());
                    if (s.toString().startsWith("0") && s.toString().length() > 1) {
                        feeEdit.setText(String.valueOf(fee));
                    }
                    // The fee is clamped to 0..10000 without returning, so the code below runs
                    // with the old text. For example, "-5" becomes "0" (one character), and
                    // setSelection(2) then throws. The catch absorbs that throw.
                    if (fee > 10000) {
                        feeEdit.setText(String.valueOf(10000));
                    }
                    if (fee < 0) {
                        feeEdit.setText(String.valueOf(0));
                    }
                    try {
                        feeEdit.setSelection(s.toString().length());
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        });
        cheatingWatched = true;
        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
        currentFee.setText(String.valueOf(dynamicOrder.shouldCash - dynamicOrder.changedFee));
    }

    @Override
    public void showMileageTop() {
        // Posted to the UI thread, so callers on any thread can show the tip and fold the panel.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mileageTop.setVisibility(View.VISIBLE);
                setPanelExpanded(false);

            }
        });
    }

    @Override
    public void showFeeTop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feeTop.setVisibility(View.VISIBLE);
                setPanelExpanded(false);
            }
        });
    }

    @Override
    public void onSlideProgress(int progress) { }

    @Override
    public void onSlideReset() { }

    /**
     * The slider is visible only while going to the pickup (showGoingToPlace), so completing it
     * reports arrival there.
     */
    @Override
    public void onSlideFinished() {
        presenter.arrive();
    }

    @Override
    protected void handleLocation(BDLocation bdLocation) {
        super.handleLocation(bdLocation);
        // baiduMap is null until bindOrderInfo runs, and a location update can come before that.
        // The map follows the driver only while travelling (3) or waiting mid-route (5), so it
        // does not re-centre away from the overview in other stages.
        if (baiduMap != null) {
            MyLocationData locationData = new MyLocationData.Builder()
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .direction(bdLocation.getDirection())
                    .build();
            MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                    BitmapDescriptorFactory.fromResource(R.mipmap.zhuanche_marker_icon));
            baiduMap.setMyLocationData(locationData);
            baiduMap.setMyLocationConfigeration(configuration);
            if (dynamicOrder.subStatus == 3 ||
                    dynamicOrder.subStatus == 5) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
            }

        }
        refreshTripStats();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Timers stop whenever the screen leaves the foreground. On return, onResume re-enters the
        // stage through the presenter for statuses 2, 3 and 5.
        presenter.stopTimers();
    }

    private void setupTypefaces() {
        // createFromAsset throws if the font file is missing from assets.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ds_digbig.ttf");
        go_run_time.setTypeface(typeface);
        go_wait_time.setTypeface(typeface);
        go_service_money.setTypeface(typeface);
        go_run_mileage.setTypeface(typeface);
        wait_time.setTypeface(typeface);
        wait_money.setTypeface(typeface);
    }

    private void initMap() {
        baiduMap = map.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setBuildingsEnabled(true);
        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * With a known end, the route starts here, passes every point except the last (index 0, the
     * start, included), and finishes at the end. Without an end it just drives to the start.
     * Without a current location nothing is planned.
     */
    private void planRouteForPending() {
        BDLocation location = DriverApp.getInstance().getBdLocation();
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (location != null) {
            LatLng start = new LatLng(location.getLatitude(), location.getLongitude());
            DrivingRoutePlanOption routePlanOption = new DrivingRoutePlanOption();
            routePlanOption.from(PlanNode.withLocation(start));
            if(hyOrder.endLat != 0 && hyOrder.endLng != 0){
                List<PlanNode> planNodes = new ArrayList<>();
                for (int i = 0; i < wayPoints.size(); i++) {
                    if (i != wayPoints.size() - 1) {  //不是终点
                        WayPoint point = wayPoints.get(i);
                        PlanNode planNode = PlanNode.withLocation(new LatLng(point.lat, point.lng));
                        planNodes.add(planNode);
                    }
                }
                routePlanOption.to(PlanNode.withLocation(new LatLng(hyOrder.endLat, hyOrder.endLng)));
                routePlanOption.passBy(planNodes);
            }else {
                routePlanOption.to(PlanNode.withLocation(new LatLng(hyOrder.startLat, hyOrder.startLng)));
            }
            searchRoute(routePlanOption, baiduMap);
        }
    }

    private void planRouteToStart() {
        BDLocation location = DriverApp.getInstance().getBdLocation();
        if (location != null) {
            LatLng start = new LatLng(location.getLatitude(), location.getLongitude());
            DrivingRoutePlanOption routePlanOption = new DrivingRoutePlanOption();
            routePlanOption.from(PlanNode.withLocation(start));
            routePlanOption.to(PlanNode.withLocation(new LatLng(hyOrder.startLat, hyOrder.startLng)));
            searchRoute(routePlanOption, baiduMap);
        }
    }

    private void planRouteRemaining() {
        BDLocation location = DriverApp.getInstance().getBdLocation();
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

        if (location != null) {
            LatLng start = new LatLng(location.getLatitude(), location.getLongitude());
            DrivingRoutePlanOption routePlanOption = new DrivingRoutePlanOption();
            routePlanOption.from(PlanNode.withLocation(start));
            if(hyOrder.endLat != 0 && hyOrder.endLng != 0){
                List<PlanNode> planNodes = new ArrayList<>();
                for (int i = 0; i < wayPoints.size(); i++) {
                    // Skips stops already reached. For example, with five points and pointNo 1,
                    // only indices 2 and 3 are passed through on the way to the end.
                    if (i > dynamicOrder.pointNo && i != wayPoints.size() - 1) {  //没走过的点, 不是终点
                        LogUtils.debug("tag",i+"-------");
                        WayPoint point = wayPoints.get(i);
                        PlanNode planNode = PlanNode.withLocation(new LatLng(point.lat, point.lng));
                        planNodes.add(planNode);
                    }
                }
                routePlanOption.to(PlanNode.withLocation(new LatLng(hyOrder.endLat, hyOrder.endLng)));
                routePlanOption.passBy(planNodes);
            }else {
                routePlanOption.to(PlanNode.withLocation(new LatLng(hyOrder.startLat, hyOrder.startLng)));
            }
            searchRoute(routePlanOption, baiduMap);
        }
    }

    private void planRouteByStatus() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.subStatus == 0) {  //已接单
            planRouteForPending();
        } else if (dynamicOrder.subStatus == 1) {  //赶往起点
            planRouteToStart();
        } else if (dynamicOrder.subStatus == 2) {  //等待客户时不规划路线
        } else if (dynamicOrder.subStatus == 3) {  //服务中
            planRouteRemaining();
        } else if (dynamicOrder.subStatus == 5) {  //途中等待
            planRouteRemaining();
        } else if (dynamicOrder.subStatus == -1) {  //待接单
            planRouteForPending();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        baiduMap.hideInfoWindow();
        // Re-reads the list from storage. This local list hides the field, which is still used for
        // the way-point branch below.
        List<WayPoint> wayPoints = WayPoint.findByOrderId(orderId);
        // The z-index doubles as the marker's identity: 1 is the start, 2 is the end, and way
        // point i has i+2. So z-index 3 maps back through get(3-2) to index 1.
        if (marker.getZIndex() == 1) {  //起点
            for (WayPoint wayPoint : wayPoints) {
                if (wayPoint.sequence == 0) {
                    showInfoWindow(wayPoint.address, wayPoint.contacts, wayPoint.lat, wayPoint.lng, baiduMap);
                }
            }
        } else if (marker.getZIndex() == 2) {
            for (WayPoint wayPoint : wayPoints) {  //终点
                if (wayPoint.sequence == wayPoints.size() - 1) {
                    showInfoWindow(wayPoint.address, wayPoint.contacts, wayPoint.lat, wayPoint.lng, baiduMap);
                }
            }
        } else if (marker.getZIndex() <= this.wayPoints.size()) {  //显示途径地点
            WayPoint wayPoint = this.wayPoints.get(marker.getZIndex() - 2);
            showInfoWindow(wayPoint.address, wayPoint.contacts, wayPoint.lat, wayPoint.lng, baiduMap);
        }
        // Returns false, so the click is not reported as consumed.
        return false;
    }

    @OnClick(R.id.call_client)
    void callClient() {
        WayPoint wayPoint = new WayPoint();
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        // Before travel, and in status 7, the passenger is called. While travelling (3) it is the
        // next stop's contact, and while waiting mid-route (5) it is the current stop's contact.
        // Any other status leaves the empty WayPoint, so no call is placed.
        if (dynamicOrder.subStatus == 1 || dynamicOrder.subStatus == 2
            || dynamicOrder.subStatus == 0 || dynamicOrder.subStatus == -1
            || dynamicOrder.subStatus == 7) {
            wayPoint.phone = hyOrder.passengerPhone;
        } else if (dynamicOrder.subStatus == 3) {
            List<WayPoint> wayPoints = WayPoint.findByOrderId(orderId);
            for (WayPoint point : wayPoints) {
                if (point.sequence == dynamicOrder.pointNo + 1) { //下一站的联系人信息
                    wayPoint = point;
                }
            }
        } else if(dynamicOrder.subStatus == 5){
            List<WayPoint> wayPoints = WayPoint.findByOrderId(orderId);
            for (WayPoint point : wayPoints) {
                if(point.sequence == dynamicOrder.pointNo){ //当前点的联系人信息
                    wayPoint = point;
                }
            }
        }
        if (StringUtils.isNotEmpty(wayPoint.phone)) {
            AppUtils.callPhone(HYFlowActivity.this, wayPoint.phone);
        }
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
        final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The reason typed into the dialog goes along with the refusal.
                presenter.refuseOrder(builder.getInput());
            }
        });
        ConfirmDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @OnClick(R.id.expand_btn)
    void beginXiaLa() {
        setPanelExpanded(true);
    }

    @OnClick(R.id.collapse_btn)
    void collapse() {
        setPanelExpanded(false);
    }

    @OnClick(R.id.go_settle)
    void middleWait() {
        presenter.toggleWaitState(true);
    }

    @OnClick(R.id.go_wait)
    void arriveJing() {
        // When the next stop is the end (pointNo equals size-2), arrival is handled here and the
        // wait button becomes settle. Otherwise the next way point is confirmed through the
        // presenter by its id. This first check uses the cached dynamicOrder without re-reading
        // it.
        if(dynamicOrder.pointNo == wayPoints.size() - 2){  //最后一个途经点
            onArrivedWayPoint();
            wait_layout_btn.setText(getResources().getString(R.string.jiesuan));
        }else {
            dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
            WayPoint point = wayPoints.get(dynamicOrder.pointNo + 1);
            presenter.confirmWayPoint(point.id);
        }
    }

    @OnClick(R.id.to_appointment)
    void toAppoint() {
        presenter.goToPickup();
    }

    @OnClick(R.id.wait_layout_btn)
    void startDrive() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        // The button's label, set by showWaiting, onArrivedWayPoint and arriveJing, decides the
        // action. At the pickup (status 2) it starts service, and elsewhere it resumes travel.
        if (wait_layout_btn.getText().toString().equals(getResources().getString(R.string.jiesuan))) {
            createSettleDialog(presenter).show();
        } else {
            if (dynamicOrder.subStatus == 2) {
                presenter.startService();
            } else {
                presenter.toggleTravelState(true);
            }
        }
    }

    @OnClick(R.id.navigation)
    void navigation() {
        WayPoint selectPoint = null;
        // The start is the target before pickup, and the end is the target for statuses 2, 3 and
        // 7. Any other status, such as 5, shows a toast instead.
        if (dynamicOrder.subStatus == 1 || dynamicOrder.subStatus == -1
                ||dynamicOrder.subStatus == 0) { //起点
            selectPoint = new WayPoint();
            selectPoint.address = hyOrder.fromPlace;
            selectPoint.lat = hyOrder.startLat;
            selectPoint.lng = hyOrder.startLng;
        } else if (dynamicOrder.subStatus == 3
                || dynamicOrder.subStatus == 7
                || dynamicOrder.subStatus == 2) { //终点
            selectPoint = new WayPoint();
            selectPoint.address = hyOrder.toPlace;
            selectPoint.lat = hyOrder.endLat;
            selectPoint.lng = hyOrder.endLng;
        }
        if (selectPoint != null) {
            SelectDaohangDialog daohangDialog = new SelectDaohangDialog();
            Bundle bundle = new Bundle();
            bundle.putDouble("myLat", DriverApp.getInstance().getBdLocation().getLatitude());
            bundle.putDouble("myLng", DriverApp.getInstance().getBdLocation().getLongitude());
            bundle.putDouble("endLat", selectPoint.lat);
            bundle.putDouble("endLng", selectPoint.lng);
            daohangDialog.setAddress(selectPoint.address);
            daohangDialog.setActivity(this);
            daohangDialog.setArguments(bundle);
            daohangDialog.show(getFragmentManager(), "snai");
        } else {
            ToastUtils.show(this, getString(R.string.invalid_place));
        }
    }

    @OnLongClick(R.id.to_cheating)
    boolean toCheating() {
        // The editor opens only for orders without a fixed price, and only when the stored setting
        // allows it. The long press is consumed either way.
        if (!hyOrder.fixPrice && SettingInfo.findOne().justPrice) {
            // Stored metres become whole kilometres by integer division, for example 2500 becomes
            // 2.
            mileageEdit.setText(String.valueOf(dynamicOrder.changedMileage / 1000));
            feeEdit.setText(String.valueOf(dynamicOrder.changedFee));
            cheatingLayout.setVisibility(View.VISIBLE);
            initCheatingEditors();
        }
        return true;
    }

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

    @OnClick(R.id.mileage_add)
    void mileageAdd() {
        // Mileage steps by 1 km and fee steps by 10. The editors' watchers clamp the results.
        int mileage = presenter.readNumber(mileageEdit);
        mileageEdit.setText(String.valueOf(mileage + 1));
    }

    @OnClick(R.id.mileage_sub)
    void mileageSub() {
        int mileage = presenter.readNumber(mileageEdit);
        mileageEdit.setText(String.valueOf(mileage - 1));
    }

    @OnClick(R.id.fee_add)
    void feeAdd() {
        int fee = presenter.readNumber(feeEdit);
        feeEdit.setText(String.valueOf(fee + 10));
    }

    @OnClick(R.id.fee_sub)
    void feeSub() {
        int fee = presenter.readNumber(feeEdit);
        feeEdit.setText(String.valueOf(fee - 10));
    }

    @OnClick(R.id.sure_change)
    void sureChange() {
        int cheatMileage = presenter.readNumber(mileageEdit);
        int cheatFee = presenter.readNumber(feeEdit);
        if (dynamicOrder.mileage + cheatMileage < 0) {
            ToastUtils.show(this, getString(R.string.mileage_too_small));
        } else if (dynamicOrder.shouldCash - dynamicOrder.changedFee + cheatFee < 0) {
            ToastUtils.show(this, getString(R.string.fee_too_small));
        } else {
            // Mileage is stored in metres and shouldCash moves by the change from the previous
            // changedFee. For example, shouldCash 100 with fee 30 (none before) gives 130 and
            // changedFee 30, so the panel's baseline still reads 100.
            dynamicOrder.changedMileage = cheatMileage * 1000;
            dynamicOrder.shouldCash += cheatFee - dynamicOrder.changedFee;
            dynamicOrder.changedFee = cheatFee;
            // The adjustment is saved before the fee is updated. Re-entering the travel state then
            // redraws the panels with the saved values.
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
        // Closes the editor without saving, and shows the tip views again.
        cheatingLayout.setVisibility(View.GONE);
        mileageTop.setVisibility(View.VISIBLE);
        feeTop.setVisibility(View.VISIBLE);
    }

    private void refreshMapOverlays() {
        baiduMap.clear();
        // No null check, so a current location must already be known before any redraw.
        BDLocation location = DriverApp.getInstance().getBdLocation();
        MyLocationData locationData = new MyLocationData.Builder()
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .direction(location.getDirection())
                .build();
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                BitmapDescriptorFactory.fromResource(R.mipmap.zhuanche_marker_icon));
        baiduMap.setMyLocationData(locationData);
        baiduMap.setMyLocationConfigeration(configuration);


        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.freight_start);  //起点
        MarkerOptions options = new MarkerOptions().position(new LatLng(hyOrder.startLat, hyOrder.startLng)).icon(bitmap)
                .zIndex(1);
        baiduMap.addOverlay(options);

        // A zero coordinate means the order has no end, so no end marker is added and the end is
        // left out of the bounds.
        if (hyOrder.endLat != 0 && hyOrder.endLng != 0) {
            BitmapDescriptor endBitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.freight_end);  //终点
            MarkerOptions endOptions = new MarkerOptions().position(new LatLng(hyOrder.endLat, hyOrder.endLng)).icon(endBitmap)
                    .zIndex(2);
            baiduMap.addOverlay(endOptions);
        }

        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < wayPoints.size(); i++) {  //途经点
            // Only the points between the first and last get numbered markers, labelled with their
            // index and given z-index i+2 to match onMarkerClick.
            if (i != 0 && i != wayPoints.size() - 1) {
                WayPoint point = wayPoints.get(i);
                View customerMark = LayoutInflater.from(this).inflate(R.layout.freight_jing_layout, null);
                TextView numberTv = customerMark.findViewById(R.id.jing_number);
                numberTv.setText(i + "");
                BitmapDescriptor customerBd = BitmapDescriptorFactory.fromView(customerMark);
                MarkerOptions wayOptions = new MarkerOptions().position(new LatLng(point.lat, point.lng))
                        .icon(customerBd).zIndex(i+2);
                baiduMap.addOverlay(wayOptions);
                points.add(new LatLng(point.lat, point.lng));
            }
        }

        points.add(new LatLng(hyOrder.startLat, hyOrder.startLng));

        if (hyOrder.endLat != 0 && hyOrder.endLng != 0) {
            points.add(new LatLng(hyOrder.endLat, hyOrder.endLng));
        }
        // The view is fitted so the stops, the start, the end (when present) and the driver all
        // fit on screen.
        LatLngBounds bounds = BoundsUtil.calculateBounds(points, new LatLng(location.getLatitude(), location.getLongitude()));
        baiduMap.animateMapStatus(MapStatusUpdateFactory
                .newLatLngBounds(bounds)); //放缩到最合适位置
        // Every stage change redraws through here, so the route is replanned each time.
        planRouteByStatus();
    }

    public void showInfoWindow(String address, String name, double lat, double lng, BaiduMap baiduMap) {
        View addressMark = LayoutInflater.from(this).inflate(R.layout.biger_address_pop, null);
        TextView addressTv = addressMark.findViewById(R.id.txt_address);
        TextView nameTv = addressMark.findViewById(R.id.txt_name);
        addressTv.setText(address);
        nameTv.setText(name);
        BitmapDescriptor windowBitmap = BitmapDescriptorFactory.fromView(addressMark);
        // The window is shifted 100 pixels up so it sits above the marker instead of covering it.
        InfoWindow infoWindow = new InfoWindow(windowBitmap, new LatLng(lat, lng), -100, null);
        LogUtils.debug("datadata", "showInfoWindow");
        baiduMap.showInfoWindow(infoWindow);
    }

    @Override
    public void onArrivedWayPoint() { //到达途经点时操作
        presenter.toggleWaitState(true);
        // pointNo is capped at the last index, and saved so that later reads of the order see the
        // stop as reached.
        if (dynamicOrder.pointNo < wayPoints.size() - 1) {
            dynamicOrder.pointNo += 1;
        }
        dynamicOrder.updatePointNo();
        wait_layout_btn.setText(getString(R.string.click_go));
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) presenter.destroy();
        super.onDestroy();
    }
}
