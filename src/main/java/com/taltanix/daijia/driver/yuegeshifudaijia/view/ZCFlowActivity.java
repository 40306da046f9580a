/*
 * Runs the driver's screen for one ZCOrder, choosing the panel layout, map markers and route from
 * the stored subStatus of its DynamicOrder. onResume reloads the order, and refreshOrderInfo
 * dispatches on subStatus to one of several state methods. Button handlers and OrderPresenter2
 * callbacks arriving through FlowListener move the order to its next status, write it back with
 * updateSubStatusAndCheck and redraw the screen. Fees and distances are recomputed by building a
 * new FeeCalculator from the stored order whenever a timer tick, location fix or manual edit
 * arrives. initViews must run before anything that touches presenter or baiduMap.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import app.ui.OrderMapDrawer;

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
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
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

/**
 * The activity implements View.OnClickListener only for the call-client button. FlowListener
 * receives presenter callbacks, the marker listener never consumes marker taps, and
 * SlideView.SlideListener receives slider events.
 */
public class ZCFlowActivity extends OrderBaseActivity implements View.OnClickListener,
FlowListener, BaiduMap.OnMarkerClickListener, SlideView.SlideListener {
    /**
     * Request code passed to startActivityForResult in changeEnd and matched again in
     * onActivityResult to recognise the end-point picker's result.
     */
    public static final int REQUEST_CHANGE_END = 1;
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
    @Bind(R.id.go_run_time)
    TextView go_run_time;
    @Bind(R.id.go_wait_time)
    TextView go_wait_time;
    @Bind(R.id.go_service_money)
    TextView go_service_money;
    @Bind(R.id.go_run_mileage)
    TextView go_run_mileage;
    @Bind(R.id.order_remark)
    TextView order_remark;
    @Bind(R.id.order_company)
    TextView order_company;
    @Bind(R.id.order_name)
    TextView orderName;
    @Bind(R.id.order_number)
    TextView order_number;
    @Bind(R.id.jiedan_layout)
    LinearLayout jiedanLayout;
    @Bind(R.id.b_location)
    ImageView endIcon;
    @Bind(R.id.not_time_layout)
    LinearLayout notTimeLayout;
    @Bind(R.id.expandable_layout_0)
    ExpandableLayout expandableLayout;
    @Bind(R.id.f_container)
    LinearLayout f_container;
    @Bind(R.id.flight_no_txt)
    TextView flight_txt;
    @Bind(R.id.flight_no)
    TextView flight_no;//航班号或者车次号
    @Bind(R.id.expand_btn)
    ImageView xiaLaImv;
    @Bind(R.id.collapse_btn)
    ImageView shouqiImv;
    @Bind(R.id.modify)
    ImageView changeEnd;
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
     * true means the detail panel is collapsed. Both panel buttons flip it before calling
     * toggleExpand, and onResume schedules an automatic expand while it is true.
     */
    private boolean panelCollapsed = true;
    private BaiduMap baiduMap;
    private OrderPresenter2 presenter;
    /**
     * Replaced by a new instance on every refresh, so the fees it holds reflect the order as
     * stored at that moment.
     */
    private FeeCalculator feeCalculator;
    /**
     * myLat and myLng are seeded in onCreate from the app's last fix and updated in
     * handleLocation. navigation passes them to the dialog as the start point.
     */
    private double myLat;
    private double myLng;
    private String pendingAddress;//临时的将要修改的目的地地址
    /**
     * These hold the picked end point until onEndPointChanged writes it into zcOrder. They must
     * keep their values until that callback runs.
     */
    private Double newEndLat;
    private Double newEndLng;
    public ZCOrder zcOrder;
    /**
     * The latest fix, converted by LocationConverter in handleLocation. It stays null until the
     * first fix arrives, and enterTravelState uses it to seed the order's first location record.
     */
    private Location lastLocation;
    //more menu
    private ActionMenu moreMenu;
    /**
     * These three flags are read by OrderMapDrawer.draw. Each state method sets all three before
     * it draws, so the markers shown match the current stage.
     */
    private boolean showStartMarker = true;
    private boolean showEndMarker = true;
    private boolean showDriverMarker = true;
    InfoWindow infoWindow;
    /**
     * mileageDelta holds whole kilometres; sureChange stores it multiplied by 1000.
     */
    private int mileageDelta;
    /**
     * feeDelta moves in steps of 10 from the fee buttons, and sureChange stores it as changedFee.
     */
    private int feeDelta;
    /**
     * One timer and task pair is shared by the mileageTop and feeTop taps. A new tap on either
     * cancels whatever restore is still pending.
     */
    private Timer timer;
    private TimerTask timerTask;
    private boolean watchersAdded; // the edit watchers are added at the first long press only

    @OnClick(R.id.start_click_go)
    void startGo() {
        if (checkLocationSettings()) {
            presenter.startZhuanche(orderId);
        }
    }

    @OnClick(R.id.start_click_wait)
    void startWait() {
        if (System.currentTimeMillis() < zcOrder.time)
            ToastUtils.show(this, getString(R.string.not_time_cant_wait));
        else
            showWaitUserState(true);
    }

    @OnClick(R.id.expand_btn)
    void beginXiaLa() {
        panelCollapsed = !panelCollapsed;
        toggleExpand(panelCollapsed);
    }

    @OnClick(R.id.collapse_btn)
    void collapse() {
        panelCollapsed = !panelCollapsed;
        toggleExpand(panelCollapsed);
    }

    @OnClick(R.id.navigation)
    void navigation() {
        //跳转到第三方导航
        WayPoint end = null;
        if (dynamicOrder.subStatus == -1
                || dynamicOrder.subStatus == 0
                || dynamicOrder.subStatus == 1) {
            end = new WayPoint();

            end.address = zcOrder.fromPlace;
            end.lat = zcOrder.startLat;
            end.lng = zcOrder.startLng;
        } else if (dynamicOrder.subStatus == 3
                || dynamicOrder.subStatus == 2
                || dynamicOrder.subStatus == 7) {
            end = new WayPoint();
            end.address = zcOrder.toPlace;
            end.lat = zcOrder.endLat;
            end.lng = zcOrder.endLng;
        }

        if (end != null) {
            // The coordinates travel in the arguments bundle under the keys shown, while the
            // address and activity are handed over through setters on the dialog.
            SelectDaohangDialog dialog = new SelectDaohangDialog();
            Bundle args = new Bundle();
            args.putDouble("myLat", myLat);
            args.putDouble("myLng", myLng);
            args.putDouble("endLat", end.lat);
            args.putDouble("endLng", end.lng);
            dialog.setAddress(end.address);
            dialog.setActivity(this);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "snai");
        } else {
            ToastUtils.show(this, getString(R.string.invalid_place));
        }
    }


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
                        enterAcceptedState();
                    } else {
                        ToastUtils.show(ZCFlowActivity.this, ErrorMessages.getMessage(ZCFlowActivity.this, body.code));
                    }
                } else {
                    // A non-200 response is routed through onFailure with nulls, so it shows the
                    // same network-error toast as a transport failure.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                dismissLoading();
                ToastUtils.show(ZCFlowActivity.this, ErrorMessages.getMessage(ZCFlowActivity.this, ErrorMessages.NETWORK_ERROR));
            }
        });
    }

    @OnClick(R.id.refuse_btn)
    void refuse() {
        final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(ZCFlowActivity.this);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                WorkActivity.refuseOrder(orderId, orderType, builder.getInput(), new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        dismissLoading();
                        if (response.code() == 200) {
                            NormalBody body = response.body();
                            if (body.code == 0) {
                                finish();
                            } else {
                                ToastUtils.show(ZCFlowActivity.this, ErrorMessages.getMessage(ZCFlowActivity.this, body.code));
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        dismissLoading();
                        ToastUtils.show(ZCFlowActivity.this, ErrorMessages.getMessage(ZCFlowActivity.this, ErrorMessages.NETWORK_ERROR));
                    }
                });
            }
        });
        ConfirmDialog refuseDialog = builder.create();
        refuseDialog.setCanceledOnTouchOutside(true);
        refuseDialog.show();
    }

    private void showSettleDialog(){
        // On confirmation the pause time, subStatus 4 and isCheck 2 are written, the timers stop
        // and the order is saved before SettleActivity starts. That next screen is given only
        // orderId and orderType. Cancelling just dismisses the dialog and leaves the order
        // untouched.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.hint))
                .setMessage(getResources().getString(R.string.settle_hint))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long now = System.currentTimeMillis();
                        dynamicOrder.addPauseTime(now);
                        dynamicOrder.subStatus = 4;
                        dynamicOrder.isCheck = 2;
                        dynamicOrder.updateSubStatusAndCheck();

                        presenter.stopTimers();
                        OrderStore.save(dynamicOrder);


                        new FeeCalculator(dynamicOrder.orderId, dynamicOrder.orderType);
                        Intent intent = new Intent(ZCFlowActivity.this, SettleActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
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
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @OnClick(R.id.go_settle)
    void goSettle() {
        showSettleDialog();
    }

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
        presenter.startWaitTiming(orderId, orderType, true);
    }

    @OnClick(R.id.to_appointment)
    void toAppoint() {
        //透空动作,去预约
        showGoToPlaceState();
        dynamicOrder.subStatus = 1;
        dynamicOrder.isCheck = 1;
        dynamicOrder.updateSubStatusAndCheck();
    }

    @OnClick(R.id.wait_layout_btn)
    void waitOrSettle() {
        final String btnText = wait_layout_btn.getText().toString();
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (btnText.equals(getString(R.string.click_go))) {
            //点击开始,继续取消等待计时,恢复行程计时
            dynamicOrder.travelTimeStamp = System.currentTimeMillis();
            dynamicOrder.updateTravelTimestamp();
            // At subStatus 2 the trip has not started, so the presenter must start it after the
            // location check. Any other status, for example 5 after a midway wait, resumes travel
            // locally through showTravelState.
            if (dynamicOrder.subStatus == 2) {
                if (checkLocationSettings()) {
                    presenter.startZhuanche(orderId);
                }
            } else {
                showTravelState();
            }
        } else if (btnText.equals(getString(R.string.jiesuan))) {
            // Settling from this button writes subStatus 4 and isCheck 2 and stops the timers.
            // Unlike the settle dialog, it records no pause time, does not save through OrderStore
            // and makes no voice announcement.
            dynamicOrder.subStatus = 4;
            dynamicOrder.isCheck = 2;
            dynamicOrder.updateSubStatusAndCheck();

            presenter.stopTimers();
            Intent intent = new Intent(ZCFlowActivity.this, SettleActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderType", orderType);
            startActivity(intent);
            finish();
        }
    }

    @OnClick(R.id.modify)
    void changeEnd() {
        //带参数到智能手动定位页
        Intent intent = new Intent(this, ManuallyLocateActivity.class);
        intent.putExtra("hint", getResources().getString(R.string.please_choice_end));
        startActivityForResult(intent, REQUEST_CHANGE_END);
    }

    protected void initViews() {
        // Keeps the screen on while this activity is shown. The order and presenter are created
        // here, before any method that uses them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        zcOrder = ZCOrder.findByID(orderId);
        presenter = new OrderPresenter2(ZCFlowActivity.this, this);

        appoint_time.setText(AppUtils.DateFormatter.format(zcOrder.getTime(), "yyyy-MM-dd HH:mm"));
        from_place.setText(zcOrder.fromPlace);
        to_place.setText(zcOrder.toPlace);
        // A serviceType other than the seven compared here leaves begin_type with whatever text
        // the layout gave it.
        if (zcOrder.serviceType.equals("tangzu")) {
            begin_type.setText(getString(R.string.tangzu));
        } else if (zcOrder.serviceType.equals("rizu")) {
            begin_type.setText(getString(R.string.rizu));
        } else if (zcOrder.serviceType.equals("banrizu")) {
            begin_type.setText(getString(R.string.banrizu));
        } else if (zcOrder.serviceType.equals("jieji")) {
            begin_type.setText(getString(R.string.jieji));
        } else if (zcOrder.serviceType.equals("songji")) {
            begin_type.setText(getString(R.string.songji));
        } else if (zcOrder.serviceType.equals("jiezhan")) {
            begin_type.setText(getString(R.string.jiezhan));
        } else if (zcOrder.serviceType.equals("songzhan")) {
            begin_type.setText(getString(R.string.songzhan));
        }
        // 接站 送站需要设置航班或车次
        if (StringUtils.isNotEmpty(zcOrder.flightNo) || StringUtils.isNotEmpty(zcOrder.trainNo)) {
            f_container.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(zcOrder.flightNo)) {
                flight_txt.setText(getString(R.string.flight_no_txt));
                flight_no.setText(zcOrder.flightNo);
            } else {
                flight_txt.setText(getString(R.string.train_no_txt));
                flight_no.setText(zcOrder.trainNo);
            }
        } else {
            f_container.setVisibility(View.GONE);
        }
        order_remark.setText(zcOrder.memo);
        order_company.setText(zcOrder.companyAbbreviation);
        order_number.setText(zcOrder.orderNumber);
        orderName.setText(zcOrder.passengerName);
        // INVISIBLE, rather than GONE, hides the destination text and its icon while keeping their
        // space in the layout.
        if (StringUtils.isEmpty(zcOrder.toPlace)) {
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);

        }
        call_client.setOnClickListener(this);
        slideView.setSlideListener(this);
        map.showZoomControls(false);
        // initMenu reads dynamicOrder.subStatus, so dynamicOrder must already be loaded before
        // initViews runs.
        initMenu();
        applyDigitalFont();
        initMap();
    }

    private void initMap() {
        baiduMap = map.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setBuildingsEnabled(true);
        baiduMap.setMyLocationEnabled(true);
    }

    private void drawMapOverlays() {
        OrderMapDrawer.draw(this, zcOrder, map, showStartMarker, showEndMarker, showDriverMarker);
    }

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
        // Seeds the navigation start point from the app's stored fix. handleLocation overwrites it
        // as new fixes arrive.
        myLat = DriverApp.getInstance().getBdLocation().getLatitude();
        myLng = DriverApp.getInstance().getBdLocation().getLongitude();
    }

    private void applyDigitalFont() {
        // The digital font from the assets folder is applied only to the timer, mileage and money
        // counters.
        Typeface digitalFont = Typeface.createFromAsset(getAssets(), "fonts/ds_digbig.ttf");
        go_run_time.setTypeface(digitalFont);
        go_wait_time.setTypeface(digitalFont);
        go_service_money.setTypeface(digitalFont);
        go_run_mileage.setTypeface(digitalFont);
        wait_time.setTypeface(digitalFont);
        wait_money.setTypeface(digitalFont);
    }

    private void initMenu() {
        // The menu is built for the current subStatus. enterTravelState calls initMenu again so
        // the menu matches the travel stage.
        moreMenu = new ActionMenu(this, "zhuanche", dynamicOrder.subStatus);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenu.show(v);
            }
        });
        moreMenu.setOnClickListener(new ActionMenu.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                // Cancel, transfer and same-order-driver each open their own screen with the order
                // ids. Contact dials the company number taken from the driver info.
                switch (v.getId()) {
                    case R.id.begin_cancel_order:
                        Intent intent = new Intent(ZCFlowActivity.this, CancelActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                        break;
                    case R.id.begin_contact:
                        AppUtils.callPhone(ZCFlowActivity.this, DriverApp.getInstance().getDriverInfo().companyTelephone);
                        break;
                    case R.id.begin_assignment_order:
                        //转单
                        Intent turn = new Intent(ZCFlowActivity.this, TurnOrderActivity.class);
                        turn.putExtra("orderId", orderId);
                        turn.putExtra("orderType", orderType);
                        startActivity(turn);
                        break;
                    case R.id.begin_same_driver:
                        Intent same = new Intent(ZCFlowActivity.this, SameOrderDriverActivity.class);
                        same.putExtra("orderId", orderId);
                        startActivity(same);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_client:
                AppUtils.callPhone(this, zcOrder.passengerPhone);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the end-point picker is handled. Missing coordinates default to
        // 0.0, which the route methods treat as no destination.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHANGE_END:
                    newEndLat = data.getDoubleExtra("lat", 0.0);
                    newEndLng = data.getDoubleExtra("lng", 0.0);
                    String business = data.getStringExtra("business");
                    String detailAddress = data.getStringExtra("detail");
                    pendingAddress = "";
                    // The business name is preferred; the detail address is used only when the
                    // business name is empty, and it may itself be null.
                    if (StringUtils.isNotEmpty(business)) {
                        pendingAddress = business;
                    } else {
                        pendingAddress = detailAddress;
                    }
                    // The local order is updated later, in onEndPointChanged, from the three
                    // fields set here.
                    presenter.changeEndZhuanche(orderId, pendingAddress, newEndLng, newEndLat);
                    to_place.setVisibility(View.VISIBLE);
                    endIcon.setVisibility(View.VISIBLE);
                    // Reloading replaces the zcOrder instance. onEndPointChanged later writes the
                    // pending fields into whichever instance is current when it runs.
                    zcOrder = ZCOrder.findByID(orderId);//reload end address from db
                    break;
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void showGoToPlaceState() {
        showDriverMarker = true;
        showEndMarker = false;
        showStartMarker = true;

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
        OrderMapDrawer.draw(this, zcOrder, map, showStartMarker, showEndMarker, showDriverMarker);
        drawRouteToPickup();
    }

    @Override
    public void showTravelState() {
        // Travel timing starts before the order is reloaded, and the layout switch comes last
        // through enterTravelState.
        presenter.startTravelTiming(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

        // A waitTimeStamp of 0 means no wait was ever recorded. It is set to now, and a pause is
        // added at the same instant.
        if (dynamicOrder.waitTimeStamp == 0) {
            long current = System.currentTimeMillis();
            dynamicOrder.waitTimeStamp = current;
            dynamicOrder.updateWaitTimestamp();
            dynamicOrder.addPauseTime(current);
        }
        // outsetTime is written only once, on the first entry into travel, and later calls keep it
        // unchanged.
        if (0 == dynamicOrder.outsetTime) {
            dynamicOrder.outsetTime = System.currentTimeMillis();
            dynamicOrder.updateOutSetTime();
        }

        feeCalculator = new FeeCalculator(orderId, orderType);
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        // The shown current fee excludes the manual adjustment. For example, totalFee 120 with
        // changedFee 20 displays 100.
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
        // Mileage is stored in metres, so the sum is divided by 1000. For example, 12500 measured
        // plus 500 changed gives 13.0 before formatKm formats it.
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));
        enterTravelState();//enter running state
    }

    public void enterMidwayWait() {
        // Unlike go_wait, this also redraws the map with the start marker hidden and the route to
        // the end. It starts wait timing with its flag set to false.
        handleBackAction(0);
        showStartMarker = false;
        showEndMarker = true;
        showDriverMarker = true;

        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        dynamicOrder.subStatus = 5;
        dynamicOrder.isCheck = 1;
        dynamicOrder.updateSubStatusAndCheck();
        //重置等待时间戳
        dynamicOrder.waitTimeStamp = System.currentTimeMillis();
        dynamicOrder.updateWaitTimestamp();

        presenter.startWaitTiming(orderId, orderType, false);

        changeEnd.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.midway_wait));
        wait_layout_btn.setText(getString(R.string.click_go));

        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);

        baiduMap.clear();
        OrderMapDrawer.draw(this, zcOrder, map, showStartMarker, showEndMarker, showDriverMarker);
        drawRouteToEnd();
    }

    @Override
    public void refreshOrder(DynamicOrder o) {
        dynamicOrder = o;
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - o.changedFee));
        go_run_mileage.setText(AppUtils.formatKm((o.mileage + o.changedMileage) / 1000.0));
        go_wait_time.setText(String.valueOf(o.waitedTime));
        go_run_time.setText(String.valueOf(o.travelTime));
        wait_money.setText(String.valueOf(feeCalculator.waitFee));
        wait_time.setText(String.valueOf(o.waitedTime));
    }

    @Override
    public void showNotTimeState() {
        showStartMarker = true;
        showEndMarker = true;
        showDriverMarker = true;

        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        // Status 7 is written only when it differs from the stored value, so repeated calls cause
        // no extra database writes. All three markers are shown, and no route is drawn.
        if (dynamicOrder.subStatus != 7) {
            dynamicOrder.subStatus = 7;
            dynamicOrder.isCheck = 1;
            dynamicOrder.updateSubStatusAndCheck();
        }

        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));

        baiduMap.clear();
        OrderMapDrawer.draw(this, zcOrder, map, showStartMarker, showEndMarker, showDriverMarker);
    }

    @Override
    public void showWaitUserState(boolean showMsg) {//等待状态
        showStartMarker = true;
        showEndMarker = true;
        showDriverMarker = true;

        // showMsg is passed through to the presenter unchanged; refreshOrderInfo passes false and
        // startWait passes true.
        presenter.startWaitTiming(orderId, orderType, showMsg);

        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        // As in showNotTimeState, the status is written only on a change.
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
        settleLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);

        baiduMap.clear();
        OrderMapDrawer.draw(this, zcOrder, map, showStartMarker, showEndMarker, showDriverMarker);
    }

    @Override
    public void onTimeTick(long seconds) {

    }

    @Override
    public void onLoadingStarted() {
        // Loading stays shown until onLoadingFinished or another dismissLoading call.
        showLoading(false);
    }

    @Override
    public void onLoadingFinished() {
        dismissLoading();
    }

    @Override
    public void resetSlider() {
        slideView.reset();
    }

    @Override
    public void onSlideMoved() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.stopTimers();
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
        refreshOrderInfo();
        presenter.resumeTravelTiming(orderId, orderType);
        // The overlays and route are drawn again from onMapLoaded, once the map reports that it
        // has finished loading.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                drawMapOverlays();
                restoreRouteForStatus();
            }
        });
        // beginXiaLa flips panelCollapsed when it runs, so after the 2 s delay it acts on whatever
        // the flag holds at that moment.
        if (panelCollapsed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginXiaLa();
                }
            }, 2000);
        }
        // The call button is hidden only for subStatus -1.
        if (dynamicOrder.subStatus == -1)
            call_client.setVisibility(View.GONE);
        else call_client.setVisibility(View.VISIBLE);
    }

    private void restoreRouteForStatus() {
        // subStatus 0 and -1 route through the pickup to the destination, 1 routes to the pickup,
        // and 3 and 5 route to the end. Status 2, 7 and any others get no route.
        if (dynamicOrder.subStatus == 0) {
            drawRouteToDestination();
        } else if (dynamicOrder.subStatus == 1) {
            drawRouteToPickup();
        } else if (dynamicOrder.subStatus == 3) {
            drawRouteToEnd();
        } else if (dynamicOrder.subStatus == 5) {
            drawRouteToEnd();
        } else if (dynamicOrder.subStatus == -1) {
            drawRouteToDestination();
        }
    }

    private void enterTravelState() {
        // This method writes no status; callers such as refreshOrderInfo and showTravelState
        // decide when travel applies.
        handleBackAction(1);
        showStartMarker = false;
        showEndMarker = true;
        showDriverMarker = true;

        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        title.setText(getString(R.string.zhi_xing_zhong));


        baiduMap.clear();
        OrderMapDrawer.draw(this, zcOrder, map, showStartMarker, showEndMarker, showDriverMarker);
        drawRouteToEnd();
        initMenu();
        //if location_record has no record, set up first record on this order
        if (LocationInfo.findLastByDriverIdAndOrderIdAndOrderType(DriverApp.getInstance()
                .getDriverId(), orderId, orderType) == null && lastLocation != null) {
            LocService.saveLocation(lastLocation, dynamicOrder);
        }
    }

    private void refreshOrderInfo() {
        // The order is reloaded before the dispatch below, so the chosen layout follows the stored
        // subStatus.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));
        wait_money.setText(String.valueOf(feeCalculator.waitFee));
        wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        // currentMileage shows only the measured mileage, while go_run_mileage above includes
        // changedMileage.
        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));

        if (dynamicOrder.subStatus == 0) {
            enterAcceptedState();
        } else if (dynamicOrder.subStatus == 1) {
            showGoToPlaceState();
        } else if (dynamicOrder.subStatus == 2) {
            showWaitUserState(false);
        } else if (dynamicOrder.subStatus == 3) {
            enterTravelState();
        } else if (dynamicOrder.subStatus == 5) {
            enterMidwayWait();
        } else if (dynamicOrder.subStatus == -1) {
            changeEnd.setVisibility(View.GONE);
            drawRouteToDestination();
            showStartMarker = true;
            showEndMarker = true;
            showDriverMarker = true;

            title.setText(getString(R.string.wei_jie_dan));
            OrderMapDrawer.draw(this, zcOrder, map, showStartMarker, showEndMarker, showDriverMarker);
        } else if (dynamicOrder.subStatus == 7) {
            showNotTimeState();
        }
    }

    private void enterAcceptedState() {
        // Only in this state is the to-appointment button visible; tapping it moves the order to
        // subStatus 1.
        showStartMarker = true;
        showEndMarker = true;
        showDriverMarker = true;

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
        OrderMapDrawer.draw(this, zcOrder, map, showStartMarker, showEndMarker, showDriverMarker);
        drawRouteToDestination();
    }

    @Override
    public void updateWaitTime(int minutes) {
        wait_time.setText(String.valueOf(minutes));
        feeCalculator = new FeeCalculator(orderId, orderType);
        wait_money.setText(String.valueOf(feeCalculator.waitFee));
    }

    @Override
    public void updateTravelTime(int minutes) {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_run_time.setText(String.valueOf(minutes));
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
    }

    @Override
    public void onEndPointChanged() {
        zcOrder.endLat = newEndLat;
        zcOrder.endLng = newEndLng;
        zcOrder.toPlace = pendingAddress;
        zcOrder.updateEndAddr();

        to_place.setText(pendingAddress);
        OrderMapDrawer.draw(this, zcOrder, map, showStartMarker, showEndMarker, showDriverMarker);
        restoreRouteForStatus();
    }

    @Override
    public void onPlaceCleared() {

    }

    @Override
    public void onArriveCheck() {
        // Arrival is sent to the presenter only while the order is in subStatus 1; at any other
        // status the check does nothing.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.subStatus == 1) {
            presenter.arriveZhuanche(orderId);
        }
    }

    /**
     * @param collapse true collapses the panel, false expands it
     */
    private void toggleExpand(boolean collapse) {
        // When collapsing, the two buttons swap only once the expansion fraction reaches 0, at the
        // end of the animation. Expanding swaps them at once and installs an empty listener, so
        // the collapse listener stops reacting.
        if (collapse) {
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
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
            // Turns the collapse icon back from 180 to 0 degrees while the panel closes; expanding
            // turns it from 0 to 180.
            rotateView(shouqiImv, 180, 0);
            expandableLayout.collapse();
        } else {
            xiaLaImv.setVisibility(View.GONE);
            shouqiImv.setVisibility(View.VISIBLE);
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction) {
                }
            });
            rotateView(shouqiImv, 0, 180);
            expandableLayout.expand();
        }
    }

    private void rotateView(View view, int startAngle, int endAngle) {
        // The rotation runs for 100 ms around the view's centre. setFillAfter keeps the final
        // angle after the animation ends.
        if (view != null) {
            RotateAnimation rotate = new RotateAnimation(startAngle, endAngle,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(100);
            rotate.setFillAfter(true);
            view.startAnimation(rotate);
        }
    }

    @Override
    protected void handleLocation(BDLocation location) {
        // Each fix is stored, and the order is reloaded so the mileage the counters show includes
        // what has been recorded so far.
        lastLocation = LocationConverter.convert(location);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (baiduMap != null) {
            myLat = location.getLatitude();
            myLng = location.getLongitude();
            MyLocationData locationData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .direction(location.getDirection())
                    .build();
            MyLocationConfiguration config = new MyLocationConfiguration
                    (MyLocationConfiguration.LocationMode.NORMAL, true,
                            BitmapDescriptorFactory.fromResource(R.mipmap.zhuanche_marker_icon));
            baiduMap.setMyLocationData(locationData);
            baiduMap.setMyLocationConfigeration(config);
            // The map follows the driver only in subStatus 3 and 5.
            if (dynamicOrder.subStatus == 3 ||
                    dynamicOrder.subStatus == 5) {
                LatLng ll = new LatLng(myLat, myLng);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(u);
            }
        }
        feeCalculator = new FeeCalculator(orderId, orderType);
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));
        go_service_money.setText(String.valueOf(feeCalculator.totalFee));//直接显示预估总费用
        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
        currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));  //this is the real current fee
    }

    private void drawRouteToDestination() {
        // Nothing is drawn until the app has a fix. An end point with latitude or longitude of
        // exactly 0 counts as unset, and then the route goes only to the pickup point; otherwise
        // the pickup becomes a pass-by point on the way to the end.
        BDLocation myLocation = DriverApp.getInstance().getBdLocation();
        if (myLocation != null) {
            LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            DrivingRoutePlanOption dro = new DrivingRoutePlanOption();
            dro.from(PlanNode.withLocation(myLatLng));

            if (zcOrder.endLat != 0 && zcOrder.endLng != 0) {
                dro.to(PlanNode.withLocation(new LatLng(zcOrder.endLat, zcOrder.endLng)));
                List<PlanNode> pass = new ArrayList<>();
                pass.add(PlanNode.withLocation(new LatLng(zcOrder.startLat, zcOrder.startLng)));
                dro.passBy(pass);
            } else {
                dro.to(PlanNode.withLocation(new LatLng(zcOrder.startLat, zcOrder.startLng)));
            }
            searchRoute(dro, baiduMap);
        }
    }

    private void drawRouteToPickup() {
        BDLocation myLocation = DriverApp.getInstance().getBdLocation();
        if (myLocation != null) {
            LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            DrivingRoutePlanOption dro = new DrivingRoutePlanOption();
            dro.from(PlanNode.withLocation(myLatLng));
            dro.to(PlanNode.withLocation(new LatLng(zcOrder.startLat, zcOrder.startLng)));
            searchRoute(dro, baiduMap);
        }
    }

    private void drawRouteToEnd() {
        // Unlike drawRouteToDestination, this draws nothing when no end point is set.
        BDLocation myLocation = DriverApp.getInstance().getBdLocation();
        if (myLocation != null) {
            LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            DrivingRoutePlanOption dro = new DrivingRoutePlanOption();
            dro.from(PlanNode.withLocation(myLatLng));
            if (zcOrder.endLat != 0 && zcOrder.endLng != 0) {
                dro.to(PlanNode.withLocation(new LatLng(zcOrder.endLat, zcOrder.endLng)));
                List<PlanNode> pass = new ArrayList<>();
                pass.add(PlanNode.withLocation(new LatLng(zcOrder.startLat, zcOrder.startLng)));
                searchRoute(dro, baiduMap);
            }
        }
    }

    @OnClick(R.id.mileage_add)
    void mileageAdd() {
        // The typed value is read first so it becomes the base; unparsable text counts as 0. For
        // example, "5" becomes 6, and the watcher, once it has been added, caps the value at 1000.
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
        // Fee steps are 10. For example, "35" becomes 45, and "abc" becomes 10.
        readFeeInput();
        feeDelta = feeDelta + 10;
        feeEdit.setText(String.valueOf(feeDelta));
    }

    @OnClick(R.id.fee_sub)
    void feeSub() {
        readFeeInput();
        feeDelta = feeDelta - 10;
        feeEdit.setText(String.valueOf(feeDelta));
    }

    @OnClick(R.id.sure_change)
    void sureChange() {
        readFeeInput();
        readMileageInput();
        // The two checks reject negative totals. For example, shouldCash 100, changedFee 20 and
        // feeDelta -90 give -10, which shows the fee-too-small toast and changes nothing.
        if (dynamicOrder.mileage + mileageDelta < 0) {
            ToastUtils.show(this, getString(R.string.mileage_too_small));
        } else if (dynamicOrder.shouldCash - dynamicOrder.changedFee + feeDelta < 0) {
            ToastUtils.show(this, getString(R.string.fee_too_small));
        } else {
            // changedMileage is kept in metres, so 3 km is stored as 3000. changedFee is replaced
            // by feeDelta, while shouldCash moves by the difference from the previous changedFee.
            dynamicOrder.changedMileage = mileageDelta * 1000;
            // For example, shouldCash 100 with an old changedFee of 20 and a feeDelta of 30 gives
            // 110, which is the unadjusted 80 plus 30.
            dynamicOrder.shouldCash = dynamicOrder.shouldCash + feeDelta - dynamicOrder.changedFee;
            dynamicOrder.changedFee = feeDelta;
            dynamicOrder.updateChangedMileageAndFee();
            dynamicOrder.updateFee();
            cheatingLayout.setVisibility(View.GONE);
            mileageTop.setVisibility(View.VISIBLE);
            feeTop.setVisibility(View.VISIBLE);
            feeCalculator = new FeeCalculator(orderId, orderType);
            go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));
            go_service_money.setText(String.valueOf(feeCalculator.totalFee));//直接显示预估总费用
        }
    }

    @OnClick(R.id.cancel_change)
    void cancelChange() {
        cheatingLayout.setVisibility(View.GONE);
        mileageTop.setVisibility(View.VISIBLE);
        feeTop.setVisibility(View.VISIBLE);
    }

    @OnLongClick(R.id.to_cheating)
    boolean toCheating() {
        // The panel opens only for orders without a fixed price and when the setting allows it. It
        // is pre-filled from the stored adjustment, so a changedMileage of 3000 shows as "3". The
        // long press is consumed in every case, even when the panel stays closed.
        if (!zcOrder.fixPrice) {
            if (SettingInfo.findOne().justPrice) {
                mileageEdit.setText(String.valueOf(dynamicOrder.changedMileage / 1000));
                feeEdit.setText(String.valueOf(dynamicOrder.changedFee));
                cheatingLayout.setVisibility(View.VISIBLE);
                // The watchers are added only once, so repeated long presses do not stack
                // duplicate listeners on the same fields.
                if (!watchersAdded) {
                    addInputWatchers();
                    watchersAdded = true;
                }
            }
        }
        return true;
    }

    private void readMileageInput() {
        try {
            // Empty text and non-numeric text both raise an exception here, and either one leaves
            // the delta at 0.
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

    private void addInputWatchers() {
        mileageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A leading zero is stripped, so "05" becomes "5", and values are clamped to 0 to
                // 1000. Each setText runs this watcher again on the new text, which then needs no
                // change. A failed cursor move is ignored.
                if (StringUtils.isNotEmpty(s.toString())) {
                    int n = Integer.parseInt(s.toString());
                    if (s.toString().startsWith("0") && s.toString().length() > 1)
                        mileageEdit.setText(String.valueOf(n));
                    if (n > 1000)
                        mileageEdit.setText(String.valueOf(1000));
                    if (n < 0)
                        mileageEdit.setText(String.valueOf(0));
                    try {
                        mileageEdit.setSelection(s.toString().length());
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        });
        feeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rules as the mileage watcher, with an upper limit of 10000.
                if (StringUtils.isNotEmpty(s.toString())) {
                    int n = Integer.parseInt(s.toString());
                    if (s.toString().startsWith("0") && s.toString().length() > 1)
                        feeEdit.setText(String.valueOf(n));
                    if (n > 10000)
                        feeEdit.setText(String.valueOf(10000));
                    if (n < 0)
                        feeEdit.setText(String.valueOf(0));
                    try {
                        feeEdit.setSelection(s.toString().length());
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        });
        mileageTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides the overlay and, after 500 ms, collapses the panel and shows the
                // overlay again. The timer fires on a background thread, so the view changes are
                // posted to the UI thread.
                if (timer != null || timerTask != null) {
                    timer.cancel();
                    timerTask.cancel();
                }
                mileageTop.setVisibility(View.GONE);
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleExpand(true);
                                mileageTop.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };
                timer.schedule(timerTask, 500);
            }
        });

        feeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same timer fields as mileageTop, so a tap here cancels a restore
                // still pending from a mileageTop tap.
                if (timer != null || timerTask != null) {
                    timer.cancel();
                    timerTask.cancel();
                }
                feeTop.setVisibility(View.GONE);
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleExpand(true);
                                feeTop.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };
                timer.schedule(timerTask, 500);
            }
        });
    }
}
