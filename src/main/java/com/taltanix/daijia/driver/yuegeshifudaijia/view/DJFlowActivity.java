/*
 * Runs the screen that takes a driver through one order, from accepting it to handing it to
 * settlement. The current step is the integer dynamicOrder.subStatus, re-read from the stored
 * DynamicOrder record. refreshOrderView maps that step to one of several show…State methods, each
 * of which toggles the panels, redraws the map markers and plans a driving route. Button handlers
 * write new subStatus and isCheck values and call OrderPresenter2, which runs the wait and travel
 * timers and server requests and reports back through methods such as showTravelState,
 * updateTravelTime and onEndPointChanged. Fee labels come from a FeeCalculator rebuilt after each
 * change.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import app.ui.OrderMapDrawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.ErrorMessages;
import util.FeeCalculator;
import util.LocationConverter;
import util.OrderStore;
import util.StringUtils;
import util.ToastUtils;

import contract.FlowListener;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.baidu.android.common.logging.Log;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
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
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.taltanix.daijia.driver.yuegeshifudaijia.presenter.OrderPresenter2;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.LocService;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ActionMenu;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ConfirmDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SelectDaohangDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SlideView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DJFlowActivity extends OrderBaseActivity implements View.OnClickListener, FlowListener,
    BaiduMap.OnMarkerClickListener, SlideView.SlideListener
{
    /**
     * Request code for the destination picker started by changeEnd; onActivityResult handles only
     * this code.
     */
    public static final int REQUEST_LOCATE_END = 1;

    @Bind(R.id.begin_map)
    MapView map;
    @Bind(R.id.begin_menu)
    ImageView menu;

    @Bind(R.id.slider)
    SlideView slideView;

    @Bind(R.id.begin_title)
    TextView title;
    @Bind(R.id.to_appointment)
    Button beginGO;
    @Bind(R.id.settle_layout)
    RelativeLayout settleLayout; //到达地点，计费界面
    @Bind(R.id.go_layout)
    RelativeLayout timeberLayout; //前往计费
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

    //到达地点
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


    //  begin 部分
    @Bind(R.id.go_run_time)
    TextView go_run_time;
    @Bind(R.id.go_wait_time)
    TextView go_wait_time;
    @Bind(R.id.go_service_money)
    TextView go_service_money;
    @Bind(R.id.go_run_mileage)
    TextView go_run_mileage;


    @Bind(R.id.jiedan_layout) //接单界面
            LinearLayout jiedanLayout;

    @Bind(R.id.order_remark)
    TextView order_remark;
    @Bind(R.id.order_company)
    TextView order_company;
    @Bind(R.id.order_name)
    TextView orderName;
    @Bind(R.id.order_number)
    TextView order_number;

    @Bind(R.id.b_location)
    ImageView endIcon;


    @Bind(R.id.not_time_layout)
    LinearLayout notTimeLayout; //等待服务时间

    @Bind(R.id.expandable_layout_0)
    ExpandableLayout expandableLayout;

    @Bind(R.id.modify)
    ImageView changeEnd;  //修改目的地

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
     * Marker switches passed to OrderMapDrawer.draw. Each state method sets all three before
     * drawing, so the later redraws in refreshMapOverlays and onEndPointChanged reuse the choice
     * of the panel last shown.
     */
    private boolean showDriverMarker = true;
    private boolean showStartMarker = true;
    private boolean showEndMarker = true;


    //面板是否收起
    private boolean panelCollapsed = true;

    /**
     * Created in initViews. onPause, onResume and most handlers call it without a null check, so
     * they rely on onCreate having reached initViews.
     */
    private OrderPresenter2 flowPresenter;

    private ActionMenu moreMenu;

    /**
     * Name shown for a newly picked destination: the picker's business name, or its detail text
     * when the business name is empty.
     */
    private String endPlaceName;
    /**
     * Boxed and null until onActivityResult fills them from the picker. onEndPointChanged reads
     * them, so the picker result must arrive first.
     */
    private Double endLatitude, endLongitude;
    /**
     * Seeded from the app-wide location in onCreate and replaced on each fix in handleLocation.
     * navigation passes it to the navigation dialog as the starting point.
     */
    private double myLatitude;  // 纬度
    private double myLongitude; // 经度

    /**
     * Loaded by id in initViews and reloaded after a destination pick. It supplies the addresses,
     * coordinates, appointment time and passenger phone.
     */
    public DJOrder djOrder;

    /**
     * Last fix converted to an android Location. showTravelingState stores it as the trip's first
     * point when no location record exists yet.
     */
    private Location lastLocation;

    /**
     * Map controller taken from the MapView in initMap; the state methods clear it and redraw on
     * it.
     */
    private BaiduMap baiduMap;
    /**
     * Rebuilt from orderId and orderType each time figures are shown, rather than updated in
     * place. Its totalFee and waitFee feed the fee labels.
     */
    private FeeCalculator feeCalculator;

    InfoWindow infoWindow;

    /**
     * Shows the go-to-place panel, then records subStatus 1 with isCheck 1. It writes through the
     * dynamicOrder field as last loaded, without re-reading the store.
     */
    @OnClick(R.id.to_appointment)
    void toAppoint() {
        showGoToPlaceState();
        dynamicOrder.subStatus = 1;
        dynamicOrder.isCheck = 1;
        dynamicOrder.updateSubStatusAndCheck();
    }

    /**
     * Acts only while the button reads click_go, the label set by every path that shows
     * settleLayout. The record is re-read and stamped with the travel start time. In subStatus 2,
     * the step set by showWaitUserState, the presenter starts service once the location check
     * passes. In any other step, such as 5 after a midway wait, the travel panel is shown
     * directly.
     */
    @OnClick(R.id.wait_layout_btn)
    void waitOrSettle() {

        String btnText = wait_layout_btn.getText().toString();
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (btnText.equals(getString(R.string.click_go))) {
            dynamicOrder.travelTimeStamp = System.currentTimeMillis();
            dynamicOrder.updateTravelTimestamp();
            if (dynamicOrder.subStatus == 2) {
                if (checkLocationSettings()) {
                    flowPresenter.startDaijia(orderId, dynamicOrder.waitedTime);
                }
            } else {
                showTravelState();
            }
        }
    }

    //修改目的地
    @OnClick(R.id.modify)
    void changeEnd() {
        // The hint string goes to the picker as an extra. Its result comes back to
        // onActivityResult under REQUEST_LOCATE_END.
        Intent intent = new Intent(this, ManuallyLocateActivity.class);
        intent.putExtra("hint", getResources().getString(R.string.please_choice_end));
        startActivityForResult(intent, REQUEST_LOCATE_END);
    }

    /**
     * Grabs the order on the server through WorkActivity.grabOrder. Only HTTP 200 with body.code 0
     * counts as success; the stored record then gets subStatus 0 and isCheck 1, and the accepted
     * panel is shown. A non-zero code shows its mapped error message, and any other HTTP status is
     * handled like a network failure.
     */
    @OnClick(R.id.jiedan_btn)
    void jiedan() {
        showLoading(false);
        WorkActivity.grabOrder(orderId, orderType, new Callback<NormalBody>() {

            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                dismissLoading();
                if (response.code() == 200) {
                    NormalBody body = response.body();
                    if (body.code == 0) {
                        DynamicOrder order = DynamicOrder.findByIDAndType(orderId, orderType);
                        order.subStatus = 0;
                        order.isCheck = 1;
                        order.updateSubStatusAndCheck();
                        showAcceptedState();
                    } else {
                        ToastUtils.show(DJFlowActivity.this, ErrorMessages.getMessage(DJFlowActivity.this, body.code));
                    }
                } else {
                    // onFailure ignores its arguments, so passing nulls just reuses its loading
                    // dismissal and network-error toast.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                dismissLoading();
                ToastUtils.show(DJFlowActivity.this, ErrorMessages.getMessage(DJFlowActivity.this, ErrorMessages.NETWORK_ERROR));
            }
        });

    }

    @OnClick(R.id.refuse_btn)
    void refuse() {
        // Declared final so the positive-button listener can read the typed reason from the
        // builder when it is clicked.
        final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { //选择原因之后的确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The reason is read when OK is pressed, after the user has typed it, not when the
                // dialog is built.
                WorkActivity.refuseOrder(orderId, orderType, builder.getInput(), new Callback<NormalBody>() {

                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        dismissLoading();
                        if (response.code() == 200) {
                            NormalBody body = response.body();
                            if (body.code == 0) {

                                ActivityStack.getInstance().finishOrderActivities();

                            } else {
                                ToastUtils.show(DJFlowActivity.this, ErrorMessages.getMessage(DJFlowActivity.this, body.code));
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        dismissLoading();
                        ToastUtils.show(DJFlowActivity.this, ErrorMessages.getMessage(DJFlowActivity.this, ErrorMessages.NETWORK_ERROR));
                    }
                });
            }
        });
        ConfirmDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @OnClick(R.id.expand_btn)
    void beginXiaLa() {
        // Both this method and collapse flip the shared flag instead of forcing a direction. For
        // example, with panelCollapsed true, a tap makes it false, and setCollapsed(false) expands
        // the panel.
        panelCollapsed = !panelCollapsed;
        setCollapsed(panelCollapsed);
    }

    @OnClick(R.id.collapse_btn)
    void collapse() {
        // The same toggle as beginXiaLa, bound to the other icon. setCollapsed swaps which of the
        // two icons is visible, so taps alternate between them.
        panelCollapsed = !panelCollapsed;
        setCollapsed(panelCollapsed);
    }


    //去结算
    @OnClick(R.id.go_settle)
    void arrive(){
        showSettleDialog();
    }

    private void showSettleDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.hint))
                .setMessage(getResources().getString(R.string.settle_hint))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //停止所有的计时器
                        long currentTimeMillis = System.currentTimeMillis();
                        // The steps run in a fixed order. The current instant is added as a pause,
                        // the record moves to subStatus 4 with isCheck 2, the timers stop, and
                        // OrderStore saves the record. Only then does SettleActivity open with the
                        // order id and type, and finish removes this screen.
                        dynamicOrder.addPauseTime(currentTimeMillis);
                        dynamicOrder.subStatus = 4;
                        dynamicOrder.isCheck = 2;
                        dynamicOrder.updateSubStatusAndCheck();
                        flowPresenter.stopTimers();
                        OrderStore.save(dynamicOrder);

                        new FeeCalculator(dynamicOrder.orderId, dynamicOrder.orderType);
                        Intent intent = new Intent(DJFlowActivity.this, SettleActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                        //结算播报
                        if (AppUtils.isVoiceEnabled()) {
                            DriverApp.getInstance().speak("完成服务");
                        }
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Tapping outside closes the dialog without changing the order.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Starts a wait during the trip without redrawing the map. The settle panel appears with a
     * click_go button, the record becomes subStatus 5 with isCheck 1 and a fresh waitTimeStamp,
     * and wait timing starts with autoStart true. showMidwayWaitState sets the same step but
     * passes false, and also redraws the map and plans a route.
     */
    @OnClick(R.id.go_wait)
    void go_wait() {
        handleBackAction(0);

        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.VISIBLE);

        wait_layout_btn.setText(getString(R.string.click_go));

        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        dynamicOrder.subStatus = 5;
        dynamicOrder.isCheck = 1;
        dynamicOrder.updateSubStatusAndCheck();
        dynamicOrder.waitTimeStamp = System.currentTimeMillis();
        dynamicOrder.updateWaitTimestamp();
        flowPresenter.startWaitTiming(orderId, orderType, true);
    }

    /**
     * djOrder.time is compared with System.currentTimeMillis, so it holds the appointment in epoch
     * milliseconds. Before that moment only a toast appears; from then on, showWaitUserState(true)
     * starts the wait.
     */
    @OnClick(R.id.start_click_wait)
    void startWait()
    {
        if (System.currentTimeMillis() < djOrder.time) {
            ToastUtils.show(this, getString(R.string.not_time_cant_wait));
        } else {
            showWaitUserState(true);
        } //计时开始
    }

    /**
     * Starts service once checkLocationSettings passes, handing the presenter the waited time
     * already recorded.
     */
    @OnClick(R.id.start_click_go)
    void startGo()
    {
        if (checkLocationSettings()) {
            flowPresenter.startDaijia(orderId, dynamicOrder.waitedTime);
        }
    }

    /**
     * Chooses the target by step. Steps -1, 0 and 1 lead to the order's start point, and 2, 3 and
     * 7 lead to its destination. Any other step, such as 4 or 5, gets the invalid-place toast. The
     * dialog receives the own position and the target coordinates through its arguments bundle.
     */
    @OnClick(R.id.navigation)
    void navigation() {
        WayPoint wayPoint = null;
        if (dynamicOrder.subStatus == 1 || dynamicOrder.subStatus == 0 ||
                dynamicOrder.subStatus == -1) {
            wayPoint = new WayPoint();
            wayPoint.address = djOrder.fromPlace;
            wayPoint.lat = djOrder.startLat;
            wayPoint.lng = djOrder.startLng;
        } else if (dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 7
                || dynamicOrder.subStatus == 2) {
            wayPoint = new WayPoint();

            wayPoint.address = djOrder.toPlace;
            wayPoint.lat = djOrder.endLat;
            wayPoint.lng = djOrder.endLng;
        }
        if (wayPoint != null) {
            SelectDaohangDialog dialog = new SelectDaohangDialog();
            Bundle bundle = new Bundle();
            bundle.putDouble("myLat", myLatitude);
            bundle.putDouble("myLng", myLongitude);
            bundle.putDouble("endLat", wayPoint.lat);
            bundle.putDouble("endLng", wayPoint.lng);
            dialog.setAddress(wayPoint.address);
            dialog.setActivity(DJFlowActivity.this);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "snai");
        } else {
            ToastUtils.show(this, getString(R.string.invalid_place));
        }
    }

    /**
     * djOrder is loaded first because every label below reads it. The presenter is created here,
     * so every later handler depends on initViews having run. The keep-screen-on flag keeps the
     * display lit while this screen is shown.
     */
    protected void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        djOrder = DJOrder.findByID(orderId);
        flowPresenter = new OrderPresenter2(this, this);

        //基本信息
        appoint_time.setText(AppUtils.DateFormatter.format(djOrder.getTime(), "yyyy-MM-dd HH:mm"));
        from_place.setText(djOrder.fromPlace);
        to_place.setText(djOrder.toPlace);
        begin_type.setText(djOrder.getOrderType(this));

        //待服务
        order_remark.setText(djOrder.memo);
        order_company.setText(djOrder.companyAbbreviation);
        order_number.setText(djOrder.orderNumber);
        orderName.setText(djOrder.passengerName);

        call_client.setOnClickListener(this);
        slideView.setSlideListener(this);
        map.showZoomControls(false);
        applyDigitalFont();
        // baiduMap must be ready here. onResume then calls state methods that clear it.
        initMap();

        // An empty destination hides the destination text and its icon; onActivityResult shows
        // both again once a destination is picked.
        if (StringUtils.isEmpty(djOrder.toPlace)) { //无目的地
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);
        }

        // The menu is rebuilt on every tap, so its items follow the subStatus at that moment.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOperationMenu();
                moreMenu.show(view);
            }
        });
    }

    /**
     * Registers this activity as the marker listener and turns on the my-location layer that
     * handleLocation feeds.
     */
    private void initMap() {
        baiduMap = map.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setBuildingsEnabled(true);  // 开启楼块
        baiduMap.setMyLocationEnabled(true); // 开启定位
    }

    /**
     * Draws without clearing the map first, using the marker flags of the last state shown.
     */
    private void refreshMapOverlays() {
        OrderMapDrawer.draw(this, djOrder, map, showDriverMarker, showStartMarker,
            showEndMarker);
    }

    /**
     * orderExists comes from the base class. When it is false, the screen closes before
     * setContentView, so no views are bound and nothing else here runs.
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
        setContentView(R.layout.activity_new_flow);
        ButterKnife.bind(this);
        setTranslucentStatus();
        initViews();
        // Starting position comes from the application's last fix, until the first handleLocation
        // call replaces it.
        myLatitude = DriverApp.getInstance().getBdLocation().getLatitude();
        myLongitude = DriverApp.getInstance().getBdLocation().getLongitude();
    }

    /**
     * One typeface loaded from assets is shared by the six timer and money labels.
     */
    private void applyDigitalFont() {

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ds_digbig.ttf");
        go_run_time.setTypeface(typeface);
        go_wait_time.setTypeface(typeface);
        go_service_money.setTypeface(typeface);
        go_run_mileage.setTypeface(typeface);
        wait_time.setTypeface(typeface);
        wait_money.setTypeface(typeface);
    }

    /**
     * The current subStatus is passed to ActionMenu, so the menu built depends on the order's
     * step. It is created both on menu taps and from showTravelingState.
     */
    private void showOperationMenu() {
        moreMenu = new ActionMenu(this, "daijia", dynamicOrder.subStatus);
        moreMenu.setOnClickListener(new ActionMenu.OnMenuClickListener() {

            @Override
            public void onMenuClick(View view) {
                Intent it = null;
                switch (view.getId()) {
                    case R.id.begin_contact: {
                        // Calls the company number from the driver info, not the passenger.
                        AppUtils.callPhone(DJFlowActivity.this, DriverApp.getInstance().getDriverInfo().companyTelephone);
                    }
                    break;
                    case R.id.begin_assignment_order: {
                        it = new Intent(DJFlowActivity.this, TurnOrderActivity.class);
                        it.putExtra("orderId", orderId);
                        it.putExtra("orderType", orderType);
                        DJFlowActivity.this.startActivity(it);
                    }
                    break;
                    case R.id.begin_cancel_order: {
                        it = new Intent(DJFlowActivity.this, CancelActivity.class);
                        it.putExtra("orderId", orderId);
                        it.putExtra("orderType", orderType);
                        DJFlowActivity.this.startActivity(it);
                    }
                    break;
                    // This screen receives orderId only, unlike the transfer and cancel screens,
                    // which also get orderType.
                    case R.id.begin_same_driver: {
                        it = new Intent(DJFlowActivity.this, SameOrderDriverActivity.class);
                        it.putExtra("orderId", orderId);
                        DJFlowActivity.this.startActivity(it);

                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only call_client is registered with this listener, in initViews; other ids fall through
     * without action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_client:
                AppUtils.callPhone(this, djOrder.passengerPhone);
                break;
        }
    }

    /**
     * Results are handled only for RESULT_OK, so a cancelled picker changes nothing. Missing lat
     * or lng extras default to 0.0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOCATE_END:
                    endLatitude = data.getDoubleExtra("lat", 0.0);
                    endLongitude = data.getDoubleExtra("lng", 0.0);
                    String business = data.getStringExtra("business");
                    String detail = data.getStringExtra("detail");
                    endPlaceName = "";
                    // The business name is used when it is not empty; otherwise the detail text
                    // is used.
                    if (StringUtils.isNotEmpty(business)) {
                        endPlaceName = business;
                    } else {
                        endPlaceName = detail;
                    }

                    // Only the server request is sent here. The local djOrder and to_place text
                    // are updated in onEndPointChanged once the presenter reports success.
                    flowPresenter.changeEndDaijia(orderId, endPlaceName, endLongitude, endLatitude);
                    // The destination row is shown at once, though its text changes only later in
                    // onEndPointChanged.
                    to_place.setVisibility(View.VISIBLE);
                    endIcon.setVisibility(View.VISIBLE);
                    // Reloading djOrder here means onEndPointChanged writes the new end onto a
                    // fresh stored copy rather than an older in-memory one.
                    djOrder = DJOrder.findByID(orderId);

                    break;
            }
        }
    }

    /**
     * Returning false leaves marker clicks to the map's default handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }


    /**
     * Hides the start marker and plans a route from the current position to the start point. clear
     * runs before draw so the old markers do not pile up under the new ones.
     */
    @Override
    public void showGoToPlaceState() {
        showDriverMarker = true;
        showStartMarker = false;
        showEndMarker = true;

        changeEnd.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.go_place));
        slideView.setText(getString(R.string.huadongdaoda));
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.VISIBLE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);

        baiduMap.clear();  // 清楚地图标记 再添加
        OrderMapDrawer.draw(this, djOrder, map, showDriverMarker, showStartMarker, showEndMarker);

        planRouteToStart();
    }

    @Override
    public void resetSlider() {
        slideView.reset();
    }

    /**
     * Re-reads the record and calls arrive only when subStatus is 1, the go-to-place step written
     * by toAppoint. A slide in any other step does nothing here.
     */
    @Override
    public void onArriveCheck() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.subStatus == 1) {
            flowPresenter.arrive(orderId);
        }
    }


    /**
     * Wait timing starts first. The record then moves to subStatus 2 only if it is not there
     * already, so a resume in this step (autoStart false, from refreshOrderView) rewrites nothing.
     * No route is planned while waiting.
     */
    @Override
    public void showWaitUserState(boolean autoStart) {
        showDriverMarker = true;
        showStartMarker = true;
        showEndMarker = true;

        flowPresenter.startWaitTiming(orderId, orderType, autoStart);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.subStatus != 2) {
            dynamicOrder.subStatus = 2;
            dynamicOrder.isCheck = 1;
            dynamicOrder.updateSubStatusAndCheck();
        }

        changeEnd.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.wait_user));
        wait_layout_btn.setText(getString(R.string.click_go));
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.VISIBLE);  // 到达地点区域

        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);

        baiduMap.clear();
        OrderMapDrawer.draw(this, djOrder, map, showDriverMarker, showStartMarker,
            showEndMarker);
    }

    //开始行驶
    @Override
    public void showTravelState() {
        // Travel timing starts before the record is re-read. A waitTimeStamp of 0 means no wait
        // was recorded, so the current instant is used both as the wait start and as a pause.
        // outsetTime is likewise set only once, on the first travel.
        flowPresenter.startTravelTiming(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.waitTimeStamp == 0) {
            long currentTimeMillis = System.currentTimeMillis();
            dynamicOrder.waitTimeStamp = currentTimeMillis;
            dynamicOrder.updateWaitTimestamp();
            dynamicOrder.addPauseTime(currentTimeMillis);
        }

        if (0 == dynamicOrder.outsetTime) {
            dynamicOrder.outsetTime = System.currentTimeMillis();
            dynamicOrder.updateOutSetTime();
        }
        feeCalculator = new FeeCalculator(orderId, orderType);

        // go_service_money shows totalFee, while currentFee subtracts the manual change: totalFee
        // 120 with changedFee 20 shows 100. Mileage is in metres, so 5300 plus a changedMileage of
        // 2000 is formatted as 7.3 km.
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000d));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));

        showTravelingState();
    }

    //行驶过程中等待
    public void showMidwayWaitState() {
        // Reached from refreshOrderView when subStatus is 5. Each resume in this step therefore
        // writes subStatus 5 again and sets waitTimeStamp to that moment. The route is planned to
        // the destination.
        handleBackAction(0);
        showDriverMarker = false;
        showStartMarker = true;
        showEndMarker = true;
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        dynamicOrder.subStatus = 5;
        dynamicOrder.isCheck = 1;
        dynamicOrder.updateSubStatusAndCheck();
        dynamicOrder.waitTimeStamp = System.currentTimeMillis();
        dynamicOrder.updateWaitTimestamp();
        // autoStart is false here, unlike go_wait, which passes true.
        flowPresenter.startWaitTiming(orderId, orderType, false);

        title.setText(getString(R.string.midway_wait));
        changeEnd.setVisibility(View.VISIBLE);
        wait_layout_btn.setText(getString(R.string.click_go));
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        baiduMap.clear();
        OrderMapDrawer.draw(this, djOrder, map, showDriverMarker, showStartMarker,
            showEndMarker);

        planRouteToEnd();
    }

    /**
     * Stops the presenter's timers whenever the screen leaves the foreground; onResume restarts
     * travel timing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        flowPresenter.stopTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An order removed while the screen was away closes the order flow as in onCreate.
        if (DynamicOrder.findByIDAndType(orderId, orderType) == null) {
            ToastUtils.show(this, getString(R.string.not_exist_order));
            ActivityStack.getInstance().finishOrderActivities();
            finish();
            return;
        }
        // refreshOrderView sets dynamicOrder and applies the step's panel. This happens before
        // timing resumes and before the subStatus check below reads the field.
        refreshOrderView();

        flowPresenter.resumeTravelTiming(orderId, orderType);

        // Once the map has finished loading, the callback redraws the markers and plans the route
        // for the stored step.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                refreshMapOverlays();
                planRouteByStatus();
            }
        });

        // While the panel is collapsed, beginXiaLa runs after 2000 ms and expands it. The Runnable
        // is posted to a Handler created on the main thread.
        if (panelCollapsed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginXiaLa();
                }
            }, 2000);
        }

        // In subStatus -1 the passenger call button is hidden.
        if (dynamicOrder.subStatus == -1) {
            call_client.setVisibility(View.GONE);
        } else {
            call_client.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same step codes as refreshOrderView. Steps 0 and -1 route through the start to the
     * destination, 1 goes to the start, and 3 and 5 go to the destination. Step 2 and any other
     * value plan nothing.
     */
    private void planRouteByStatus() {
        if (dynamicOrder.subStatus == 0) {
            planRouteViaStart();
        } else if (dynamicOrder.subStatus == 1) {
            planRouteToStart();
        } else if (dynamicOrder.subStatus == 2) {
            // 等待乘客时不规划路线
        } else if (dynamicOrder.subStatus == 3) {
            planRouteToEnd();
        } else if (dynamicOrder.subStatus == 5) {
            planRouteToEnd();
        } else if (dynamicOrder.subStatus == -1) {
            planRouteViaStart();
        }
    }


    //已经开始行驶
    private void showTravelingState() {
        // The driver marker flag is off here, but the own position still shows through the
        // location layer set up in handleLocation.
        handleBackAction(1);
        showDriverMarker = false;
        showStartMarker = true;
        showEndMarker = true;

        beginGO.setVisibility(View.GONE);
        changeEnd.setVisibility(View.VISIBLE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        title.setText(getString(R.string.zhi_xing_zhong));

        baiduMap.clear();  // 清楚地图标记 再添加
        OrderMapDrawer.draw(this, djOrder, map, showDriverMarker, showStartMarker,
            showEndMarker);

        planRouteToEnd();

        // The action menu is rebuilt for the travel step here as well.
        showOperationMenu();

        // If no location row exists yet for this driver and order, the last received fix is saved
        // as the first one. Without a fix, nothing is saved.
        LocationInfo locationInfo = LocationInfo.findLastByDriverIdAndOrderIdAndOrderType(DriverApp.getInstance().getDriverId(),
            orderId, orderType);
        if (locationInfo == null && lastLocation != null) {
            LocService.saveLocation(lastLocation, dynamicOrder);
        }
    }

    //每次进入activity的刷新操作
    private void refreshOrderView() {

        // Fills both the travel and waiting figures from a fresh read, then shows the panel for
        // the stored step. currentMileage shows the measured distance alone, while go_run_mileage
        // adds the manual change. Step -1 is handled inline without clearing the map. Step 4 or
        // any unlisted value leaves the panels as laid out.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        feeCalculator = new FeeCalculator(orderId, orderType);
        //行程中界面的 里程、时程、服务费
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000d));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));

        //等待服务页面的 里程、时程、费用
        wait_money.setText(String.valueOf(feeCalculator.waitFee));
        wait_time.setText(String.valueOf(dynamicOrder.waitedTime));

        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000d)); //米转公里
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));


        if (dynamicOrder.subStatus == 0) {
            showAcceptedState();
        } else if (dynamicOrder.subStatus == 1) {
            showGoToPlaceState();
        } else if (dynamicOrder.subStatus == 2) {
            showWaitUserState(false);
        } else if (dynamicOrder.subStatus == 3) {
            showTravelingState();
        } else if (dynamicOrder.subStatus == 5) {
            showMidwayWaitState();
        } else if (dynamicOrder.subStatus == -1) {
            changeEnd.setVisibility(View.GONE);
            planRouteViaStart();
            title.setText(getString(R.string.wei_jie_dan));
            showDriverMarker = true;
            showStartMarker = true;
            showEndMarker = true;
            OrderMapDrawer.draw(this, djOrder, map, showDriverMarker, showStartMarker,
                showEndMarker);
        } else if (dynamicOrder.subStatus == 7) {
            showNotTimeState();
        }
    }


    //等待服务
    private void showAcceptedState() {
        // In the accepted step the start button is visible and the other panels are hidden. The
        // route runs from the current position through the start to the destination.
        showDriverMarker = true;
        showStartMarker = true;
        showEndMarker = true;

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
        OrderMapDrawer.draw(this, djOrder, map, showDriverMarker, showStartMarker, showEndMarker);
        planRouteViaStart();
    }

    @Override
    public void onLoadingStarted() {
        showLoading(false);
    }

    @Override
    public void onLoadingFinished() {
        dismissLoading();
    }


    /**
     * The count is shown as passed in, while the wait fee is recomputed from the stored record.
     */
    @Override
    public void updateWaitTime(int waitTime) {

        wait_time.setText(String.valueOf(waitTime));
        feeCalculator = new FeeCalculator(orderId, orderType);
        wait_money.setText(String.valueOf(feeCalculator.waitFee));
    }

    @Override
    public void onTimeTick(long timeMillis) {

    }

    /**
     * Re-reads the record because the waited time and the manual fee change come from storage, not
     * from the tick.
     */
    @Override
    public void updateTravelTime(int travelTime) {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        feeCalculator = new FeeCalculator(orderId, orderType);

        go_run_time.setText(String.valueOf(travelTime));
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
    }

    /**
     * Applies the destination picked in onActivityResult to the reloaded djOrder and stores it
     * with updateEndAddr. It then redraws without clearing the map and replans for the current
     * step.
     */
    @Override
    public void onEndPointChanged() {
        djOrder.endLat = endLatitude;
        djOrder.endLng = endLongitude;
        djOrder.toPlace = endPlaceName;
        djOrder.updateEndAddr();
        to_place.setText(endPlaceName);
        OrderMapDrawer.draw(this, djOrder, map, showDriverMarker, showStartMarker,
            showEndMarker);
        planRouteByStatus();
    }

    @Override
    public void onPlaceCleared() {

    }

    @Override
    public void onSlideMoved() {

    }

    //同起点 目的地规划路线
    private void planRouteViaStart() {

        // Plans no route without a current fix. When both end coordinates are non-zero, the route
        // runs to the destination and passes through the start. If either is 0, the route ends at
        // the start point.
        BDLocation currentLocation = DriverApp.getInstance().getBdLocation();
        if (currentLocation != null)
        {
            LatLng myLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            DrivingRoutePlanOption option = new DrivingRoutePlanOption().from(PlanNode
                .withLocation(myLatLng));
            if (djOrder.endLat != 0 && djOrder.endLng != 0)
            {
                List<PlanNode> nodes = new ArrayList<PlanNode>();
                nodes.add(PlanNode.withLocation(new LatLng(djOrder.startLat, djOrder.startLng)));
                option.to(PlanNode.withLocation(new LatLng(djOrder.endLat, djOrder.endLng)));
                option.passBy(nodes);
            } else
            {
                option.to(PlanNode.withLocation(new LatLng(djOrder.startLat, djOrder.startLng)));
            }
            searchRoute(option, baiduMap);
        }
    }

    //从当前位置到起点规划路线
    private void planRouteToStart() {
        // Routes from the current fix straight to the start point; nothing is planned when there
        // is no fix.
        BDLocation currentLocation = DriverApp.getInstance().getBdLocation();
        if (currentLocation != null) {
            LatLng myLatLng = new LatLng(currentLocation.getLatitude(),
                currentLocation.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption().from(PlanNode
                .withLocation(myLatLng));
            option.to(PlanNode.withLocation(new LatLng(djOrder.startLat,
                djOrder.startLng)));
            searchRoute(option, baiduMap);
        }
    }

    /**
     * Plans only when there is a fix and both end coordinates are non-zero. An order without a
     * destination therefore gets no route in the travel steps.
     */
    private void planRouteToEnd() { //从目前位置到终点

        BDLocation currentLocation = DriverApp.getInstance().getBdLocation();
        if (currentLocation != null) {
            LatLng myLatLng = new LatLng(currentLocation.getLatitude(),
                currentLocation.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption().from(PlanNode
                .withLocation(myLatLng));
            if (djOrder.endLat != 0 && djOrder.endLng != 0) {
                option.to(PlanNode.withLocation(new LatLng(djOrder.endLat,
                    djOrder.endLng)));
                List<PlanNode> nodes = new ArrayList<>();
                nodes.add(PlanNode.withLocation(new LatLng(djOrder.startLat, djOrder.startLng)));
                searchRoute(option, baiduMap);
            }

        }
    }

    /**
     * Takes the presenter's record as given, with no store read, and refreshes both the travel and
     * waiting figures.
     */
    @Override
    public void refreshOrder(DynamicOrder dynamicOrder) {
        this.dynamicOrder = dynamicOrder;
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000d));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));

        wait_money.setText(String.valueOf(feeCalculator.waitFee));
        wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
    }

    /**
     * Moves the record to subStatus 7 only when it is not there already, and shows the not-time
     * panel. Unlike showWaitUserState, it starts no timing and plans no route.
     */
    @Override
    public void showNotTimeState() {
        showDriverMarker = true;
        showStartMarker = true;
        showEndMarker = true;

        dynamicOrder = DynamicOrder.findByIDAndType(orderId,orderType);
        if (dynamicOrder.subStatus != 7) {
            dynamicOrder.subStatus = 7;
            dynamicOrder.isCheck = 1;
            dynamicOrder.updateSubStatusAndCheck();
        }

        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE); //接单状态
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.VISIBLE);

        title.setText(getString(R.string.yi_jiedan));

        baiduMap.clear();  // 清楚地图标记 再添加
        OrderMapDrawer.draw(this, djOrder, map, showDriverMarker, showStartMarker,
            showEndMarker);

    }

    /**
     * 点击服务中时  界面下拉和收起的效果
     *
     * @param collapse 是否收起
     */
    private void setCollapsed(boolean collapse) {
        // When collapsing, the icons swap only once the fraction reaches 0, so the collapse icon
        // stays visible during the animation. When expanding, they swap at once and the listener
        // is replaced with an empty one. Otherwise the collapse listener would stay attached and
        // flip the icons back whenever a fraction of 0 is reported.
        if (collapse) {
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout
                .OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction) {
                    Log.e("expansionFraction", "expansionFraction 1 -->" + expansionFraction);
                    if (expansionFraction == 0) {
                        Log.e("expansionFraction", "expansionFraction a -->" + expansionFraction);
                        xiaLaImv.setVisibility(View.VISIBLE);
                        shouqiImv.setVisibility(View.GONE);
                    }
                }
            });
            rotateView(shouqiImv, 180, 0);
            expandableLayout.collapse();
        } else {
            xiaLaImv.setVisibility(View.GONE);
            shouqiImv.setVisibility(View.VISIBLE);

            rotateView(shouqiImv, 0, 180);
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout
                .OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction) {
                }
            });
            expandableLayout.expand();
        }
    }

    /**
     * Rotates about the view's centre over 100 ms; fillAfter keeps the end angle once the
     * animation stops.
     */
    private void rotateView(View view, int start, int end) {
        if (view != null) {
            RotateAnimation rotateAnimation = new RotateAnimation(start, end,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(100);
            rotateAnimation.setFillAfter(true);
            view.startAnimation(rotateAnimation);
        }
    }

    /**
     * Mileage adjustment in whole kilometres, read from mileageEdit before each use; sureChange
     * multiplies it by 1000.
     */
    private int mileageDelta;
    /**
     * Fee adjustment, moved by the buttons in steps of 10.
     */
    private int feeDelta;

    /**
     * Reads the typed value first so the buttons continue from it. Unparseable text counts as 0,
     * so pressing plus on an empty field gives 1.
     */
    @OnClick(R.id.mileage_add)
    void mileageAdd() {
        readMileageInput();
        mileageDelta++;
        mileageEdit.setText(String.valueOf(mileageDelta));
    }

    @OnClick(R.id.mileage_sub)
    void mileageSub() {
        readMileageInput();
        mileageDelta--;
        mileageEdit.setText(String.valueOf(mileageDelta));
    }

    @OnClick(R.id.fee_add)
    void feeAdd() {
        readFeeInput();
        feeDelta += 10;
        feeEdit.setText(String.valueOf(feeDelta));
    }

    @OnClick(R.id.fee_sub)
    void feeSub() {
        readFeeInput();
        feeDelta -= 10;
        feeEdit.setText(String.valueOf(feeDelta));
    }

    /**
     * Both inputs are read fresh before the checks. Mileage 3000 m with a delta of -4 gives 3000 -
     * 4000 < 0 and is refused. shouldCash 100 with changedFee 20 and feeDelta -90 gives -10 and is
     * refused. With feeDelta 30 instead, shouldCash becomes 110 and changedFee becomes 30.
     */
    @OnClick(R.id.sure_change)
    void sureChange() {
        readFeeInput();
        readMileageInput();
        // 里程以米为单位，修改量以公里为单位
        if (dynamicOrder.mileage + mileageDelta * 1000 < 0) {
            ToastUtils.show(this, getString(R.string.mileage_too_small));
        } else if (dynamicOrder.shouldCash - dynamicOrder.changedFee + feeDelta < 0) {
            ToastUtils.show(this, getString(R.string.fee_too_small));
        } else {
            // changedMileage and changedFee replace earlier values rather than adding to them, so
            // shouldCash moves only by the difference from the previous changedFee.
            dynamicOrder.changedMileage = mileageDelta * 1000;
            dynamicOrder.shouldCash += feeDelta - dynamicOrder.changedFee;
            dynamicOrder.changedFee = feeDelta;
            // The record is written before FeeCalculator is rebuilt below, so the labels that
            // follow read the new values.
            dynamicOrder.updateChangedMileageAndFee();
            dynamicOrder.updateFee();
            cheatingLayout.setVisibility(View.GONE);
            mileageTop.setVisibility(View.VISIBLE);
            feeTop.setVisibility(View.VISIBLE);
            feeCalculator = new FeeCalculator(orderId, orderType);
            go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000d));
            go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        }
    }

    /**
     * Closes the adjustment panel without storing anything. The typed values stay in the edits and
     * are read again next time.
     */
    @OnClick(R.id.cancel_change)
    void cancelChange() {
        cheatingLayout.setVisibility(View.GONE);
        mileageTop.setVisibility(View.VISIBLE);
        feeTop.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the adjustment panel only for orders without a fixed price, and only when the
     * setting's justPrice is on. The edits are prefilled with the stored change, so a
     * changedMileage of 2000 m shows 2. It returns true in every case, so the long press is
     * consumed even when no panel opens.
     */
    @OnLongClick(R.id.to_cheating)
    boolean toCheating() {

        if (!djOrder.fixPrice) {
            SettingInfo setting = SettingInfo.findOne();
            if (setting.justPrice) {
                mileageEdit.setText(String.valueOf(dynamicOrder.changedMileage / 1000));
                feeEdit.setText(String.valueOf(dynamicOrder.changedFee));
                cheatingLayout.setVisibility(View.VISIBLE);
                // The watchers are added at most once. Adding them on every long press would stack
                // duplicate listeners on the same edits.
                if (!watchersAdded) {
                    addInputWatchers();
                    watchersAdded = true;
                }
            }
        }
        return true;
    }

    /**
     * Any parse failure, including empty text or a number beyond int range, resets the delta to 0.
     */
    private void readMileageInput() {
        try {
            mileageDelta = Integer.parseInt(mileageEdit.getText().toString());
        } catch (Exception e) {
            mileageDelta = 0;
        }
    }

    private void readFeeInput() {
        try {
            feeDelta = Integer.parseInt(feeEdit.getText().toString());
        } catch (Exception e) {
            feeDelta = 0;
        }
    }

    /**
     * Each text watcher acts only on numeric text. A leading zero is stripped, so "007" is
     * rewritten to "7", which runs the watcher again on the new text. Values above the cap, 1000
     * for mileage and 10000 for the fee, are replaced by the cap. The cursor then moves to the
     * end, and an out-of-range index caused by the replaced text is ignored.
     */
    private void addInputWatchers() {
        mileageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isNumeric(editable.toString())) {
                    int editMileage = Integer.parseInt(editable.toString());
                    if (editable.toString().startsWith("0") && editable.toString().length() > 1) {
                        mileageEdit.setText(String.valueOf(editMileage));
                    }
                    if (editMileage > 1000) {
                        mileageEdit.setText(String.valueOf(1000));
                    }
                    if (editMileage < 0) {
                        mileageEdit.setText(String.valueOf(0));
                    }
                    try {
                        mileageEdit.setSelection(editable.toString().length());
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        });

        feeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isNumeric(editable.toString())) {
                    int editFee = Integer.parseInt(editable.toString());
                    if (editable.toString().startsWith("0") && editable.toString().length() > 1) {
                        feeEdit.setText(String.valueOf(editFee));
                    }
                    if (editFee > 10000) {
                        feeEdit.setText(String.valueOf(10000));
                    }
                    if (editFee < 0) {
                        feeEdit.setText(String.valueOf(0));
                    }
                    try {
                        feeEdit.setSelection(editable.toString().length());
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        });

        // Tapping a top bar hides it for 500 ms, then collapses the panel and shows the bar again.
        // Timer tasks run on a background thread, so the view changes are posted with
        // runOnUiThread.
        mileageTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pending hide is cancelled first, so only the schedule from the latest tap
                // runs.
                if (hideTimer != null || hideTimerTask != null) {
                    hideTimer.cancel();
                    hideTimerTask.cancel();
                }
                mileageTop.setVisibility(View.GONE);
                hideTimer = new Timer();
                hideTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setCollapsed(true);
                                mileageTop.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };
                hideTimer.schedule(hideTimerTask, 500);
            }
        });

        feeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hideTimer != null || hideTimerTask != null) {
                    hideTimer.cancel();
                    hideTimerTask.cancel();
                }
                feeTop.setVisibility(View.GONE);
                hideTimer = new Timer();
                hideTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setCollapsed(true);
                                feeTop.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };
                hideTimer.schedule(hideTimerTask, 500);
            }
        });
    }

    /**
     * One timer pair is shared by the mileage and fee bars, so a new tap on either bar cancels
     * whatever hide is still pending.
     */
    private Timer hideTimer; //计时隐藏定时器
    private TimerTask hideTimerTask;
    private boolean watchersAdded; // the edit watchers are added at the first long press only

    /**
     * Runs on each location fix, after the base class's handling. The record is re-read each time
     * and the fix is kept as lastLocation. The map part waits for baiduMap to exist; it moves the
     * own-position car icon and, in steps 3 and 5, centres the map on it. The mileage and fee
     * labels are refreshed on every fix, whatever the step.
     */
    @Override
    protected void handleLocation(BDLocation location) {
        super.handleLocation(location);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        lastLocation = LocationConverter.convert(location); //收到定位信息就开始记录
        if (baiduMap != null) {
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();
            MyLocationData myLocationData = new MyLocationData.Builder()
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .direction(location.getDirection()).build();
            MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true,
                BitmapDescriptorFactory.fromResource(R.mipmap.zhuanche_marker_icon)); //小车

            baiduMap.setMyLocationData(myLocationData);
            baiduMap.setMyLocationConfigeration(myLocationConfiguration);
            if (dynamicOrder.subStatus == 3
                || dynamicOrder.subStatus == 5)
            {
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(myLatitude, myLongitude));
                baiduMap.animateMapStatus(msu);
            }
        }
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000d));
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000d));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
    }
}
