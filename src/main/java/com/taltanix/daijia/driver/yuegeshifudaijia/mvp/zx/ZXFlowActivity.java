/*
 * Runs the driver-side screen for a single order. It shows order details and a map, and switches
 * its panels, markers and route as the order's sub-status changes. onCreate binds the views and
 * attaches a ZXFlowPresenter, then onResume rereads the stored DynamicOrder and picks a state from
 * subStatus. The presenter calls back into the show*State, refresh*Stats and tip methods, and
 * those update the views and redraw the Baidu map. The marker flags, currentOrder and dynamicOrder
 * are shared state that the state methods write and that the map-load callback, route drawing and
 * navigation read. A manual fare-adjustment panel lets the driver change the mileage and fee and
 * writes them back to the DynamicOrder.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx;

import app.ui.OrderMapDrawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;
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
 * Acts as the presenter's view (ZXFlowContract.View2), as the slide listener for the arrival
 * slider and as the map's marker-click listener.
 */
public class ZXFlowActivity extends OrderBaseActivity implements BaiduMap.OnMarkerClickListener, ZXFlowContract.View2, SlideView.SlideListener {

    /**
     * Request code for the destination picker launched by changeEnd. onActivityResult acts only on
     * this code.
     */
    public static final int REQUEST_CHANGE_END = 1;

    @Bind(R.id.begin_menu)
    ImageView menu;
    @Bind(R.id.slider)
    SlideView slideView;
    @Bind(R.id.begin_title)
    TextView title;
    @Bind(R.id.order_name)
    TextView orderName;//乘车人名字
    @Bind(R.id.to_appointment)
    Button beginGO;//各种状态扭叫---开始行程
    @Bind(R.id.settle_layout)
    RelativeLayout settleLayout;//计费--结算和等待
    @Bind(R.id.go_layout)
    RelativeLayout timeberLayout;//计费信息----布局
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
    ImageView xiaLaImv;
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
    LinearLayout jiedanLayout;//接单布局--从start到to_place.
    @Bind(R.id.order_remark)
    TextView order_remark;//备注
    @Bind(R.id.order_company)
    TextView order_company;//公司名字
    @Bind(R.id.order_number)
    TextView order_number;//订单号
    @Bind(R.id.b_location)
    ImageView endIcon;//接单 起始终点标志
    @Bind(R.id.not_time_layout)
    LinearLayout notTimeLayout;//未按时赴约布局
    @Bind(R.id.expandable_layout_0)
    ExpandableLayout expandableLayout;//接单

    @Bind(R.id.begin_map)
    MapView map;
    @Bind(R.id.modify)
    ImageView changeEnd;
    @Bind(R.id.person_no)
    TextView person_no;
    @Bind(R.id.p_container)
    LinearLayout p_container;


    /**
     * Reloaded from ZXOrder.findByID in initPresenter, onDestinationChanged and onActivityResult.
     * After the destination changes, the text and map read the stored order, not a stale copy.
     */
    private ZXOrder currentOrder;
    private BaiduMap baiduMap;
    /**
     * Each show*State method sets these three flags before drawing. The map-load callback in
     * onResume draws with whatever they hold when the map finishes loading.
     */
    private boolean showStartMarker;
    private boolean showDriverMarker;
    private boolean showEndMarker;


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
     * Declared as plain View because it is only shown, hidden and clicked.
     */
    @Bind(R.id.mileage_top)
    View mileageTop;
    @Bind(R.id.fee_top)
    View feeTop;

    private ZXFlowPresenter presenter;
    private ActionMenu popupMenu;

    /**
     * orderExists comes from the base activity. When it is false, the activity finishes before any
     * layout is set. Android then skips onResume and goes to onDestroy, which is why onDestroy
     * checks presenter for null.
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
        // Binding must follow setContentView, because the binder's required lookups search the
        // inflated layout.
        ButterKnife.bind(this);
        // initPresenter ends in showOrderInfo, which calls initMap. So baiduMap is set here,
        // before onResume uses it.
        initPresenter();
    }

    /**
     * Each resume rereads the stored order status and re-enters the matching state. Values 2 and 5
     * both go to enterWaitState, and showWaitingState then tells them apart. A value with no
     * branch, such as 4 or 6, leaves the views unchanged apart from the expanded panel.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The callback fires only once the map has loaded, which is after the branch below has set
        // the marker flags. The first real drawing therefore uses this resume's state.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                OrderMapDrawer.draw(ZXFlowActivity.this, currentOrder, map, showStartMarker, showDriverMarker, showEndMarker);
                refreshRouteByStatus();
            }
        });
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        toggleExpandPanel(true);
        if (dynamicOrder.subStatus == 0) {
            showAcceptedState();
        } else if (dynamicOrder.subStatus == 1) {
            showGoingToPickupState();
        } else if (dynamicOrder.subStatus == 2) {
            presenter.enterWaitState();
        } else if (dynamicOrder.subStatus == 3) {
            presenter.enterTravelState();
        } else if (dynamicOrder.subStatus == 5) {
            presenter.enterWaitState();
        } else if (dynamicOrder.subStatus == -1) {
            changeEnd.setVisibility(View.GONE);
            call_client.setVisibility(View.GONE);
            drawRouteViaStart();
            title.setText(getString(R.string.wei_jie_dan));
            showStartMarker = true;
            showDriverMarker = true;
            showEndMarker = true;
            OrderMapDrawer.draw(ZXFlowActivity.this, currentOrder, map, showStartMarker, showDriverMarker, showEndMarker);
        } else if (dynamicOrder.subStatus == 7) {
            showNotTimeState();
        }

    }

    /**
     * The order must be loaded before showOrderInfo reads its fields. attach hands the presenter
     * an adapter over this activity, plus the activity itself.
     */
    private void initPresenter() {
        currentOrder = ZXOrder.findByID(orderId);
        presenter = new ZXFlowPresenter(this, orderId);
        presenter.attach(new ZXFlowViewAdapter(this), this);
        showOrderInfo();
    }

    @Override
    public void showOrderInfo() {
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appoint_time.setText(AppUtils.DateFormatter.format(currentOrder.getTime(), "yyyy-MM-dd HH:mm"));
        from_place.setText(currentOrder.fromPlace);
        to_place.setText(currentOrder.toPlace);
        begin_type.setText(currentOrder.getZxOrderType(this));
        order_remark.setText(currentOrder.memo);
        order_company.setText(currentOrder.companyAbbreviation);
        order_number.setText(currentOrder.orderNumber);
        orderName.setText(currentOrder.passengerName);
        // The passenger-count row appears only when zxOrderType is 0. The count is shown with the
        // ren string appended, for example 3 followed by that string.
        if (currentOrder.zxOrderType == 0) {
            p_container.setVisibility(View.VISIBLE);
            person_no.setText(currentOrder.peopleNumber + getString(R.string.ren));
        } else {
            p_container.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the row's space when there is no destination, so the
        // layout does not shift once one is set.
        if (StringUtils.isEmpty(currentOrder.toPlace)) {
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);
        }

        slideView.setSlideListener(this);
        map.showZoomControls(false);
        setupTypeface();
        initMap();
        if (StringUtils.isEmpty(currentOrder.toPlace)) {
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);
        }
        // A fresh ActionMenu is built on every tap, so the menu always reflects the latest state.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu = createActionPanel("zhuanxian");
                popupMenu.show(v);
            }
        });
    }


    /**
     * To collapse, a listener is installed that swaps the icons only when the fraction reaches 0,
     * so the collapse icon stays up while the animation plays. To expand, the icons swap at once
     * and the listener is replaced with a no-op. Otherwise a pending collapse listener would flip
     * them back as the panel passes through 0.
     */
    @Override
    public void toggleExpandPanel(boolean expand) {
        if (!expand) {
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
     * The accepted state shows all three markers and the accept button, and routes from the driver
     * through the pickup point.
     */
    @Override
    public void showAcceptedState() {
        showStartMarker = true;
        showDriverMarker = true;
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
        // The map is cleared first so that the markers and routes from the previous state do not
        // pile up under the new ones.
        baiduMap.clear();
        OrderMapDrawer.draw(ZXFlowActivity.this, currentOrder, map, showStartMarker, showDriverMarker, showEndMarker);
        drawRouteViaStart();
    }

    /**
     * While heading to pickup, the driver marker is off and only the slider is shown. Finishing
     * the slide calls onSlideFinished, which tells the presenter the driver has arrived.
     */
    @Override
    public void showGoingToPickupState() {
        showStartMarker = true;
        showDriverMarker = false;
        showEndMarker = true;
        changeEnd.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.go_place));
        slideView.setText(getString(R.string.huadongdaoda));
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.VISIBLE);
        timeberLayout.setVisibility(View.GONE);//布局隐藏
        settleLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        baiduMap.clear();
        OrderMapDrawer.draw(ZXFlowActivity.this, currentOrder, map, showStartMarker, showDriverMarker, showEndMarker);
        drawRouteToStart();
    }

    /**
     * The not-on-time state shows its own panel and markers but draws no route.
     */
    @Override
    public void showNotTimeState() {
        showStartMarker = true;
        showDriverMarker = true;
        showEndMarker = true;
        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));
        baiduMap.clear();
        OrderMapDrawer.draw(ZXFlowActivity.this, currentOrder, map, showStartMarker, showDriverMarker, showEndMarker);
    }

    /**
     * handleBackAction belongs to the base activity and is passed 1 here. The pickup marker is
     * dropped, and the route goes from the driver to the destination.
     */
    @Override
    public void showTripStartedState() {
        handleBackAction(1);
        showStartMarker = false;
        showDriverMarker = true;
        showEndMarker = true;
        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        title.setText(getString(R.string.zhi_xing_zhong));
        baiduMap.clear();
        OrderMapDrawer.draw(ZXFlowActivity.this, currentOrder, map, showStartMarker, showDriverMarker, showEndMarker);
        drawRouteToEnd();
    }

    /**
     * The order is reread so the title matches the stored state. When subStatus is 2 the title is
     * wait_user. Any other value gets midway_wait together with handleBackAction(0).
     */
    @Override
    public void showWaitingState() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        showStartMarker = false;
        showDriverMarker = true;
        showEndMarker = true;
        if (dynamicOrder.subStatus == 2) {
            title.setText(getString(R.string.wait_user));
        } else {
            title.setText(getString(R.string.midway_wait));
            handleBackAction(0);
        }

        changeEnd.setVisibility(View.VISIBLE);
        // The wait button is labelled click_go in both cases. startDrive uses the same subStatus
        // test to pick what the button does.
        wait_layout_btn.setText(getString(R.string.click_go));
        beginGO.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        settleLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        baiduMap.clear();
        OrderMapDrawer.draw(ZXFlowActivity.this, currentOrder, map, showStartMarker, showDriverMarker, showEndMarker);
        drawRouteToEnd();
    }


    /**
     * The order is reloaded from storage before the new destination is shown. The map is redrawn
     * without clearing it first.
     */
    @Override
    public void onDestinationChanged() {
        currentOrder = ZXOrder.findByID(orderId);
        to_place.setText(currentOrder.toPlace);
        OrderMapDrawer.draw(this, currentOrder, map, showStartMarker, showDriverMarker, showEndMarker);
        refreshRouteByStatus();
    }


    /**
     * Mileage is stored in metres and shown in km. For example, mileage 12345 plus changedMileage
     * 2000 gives 14.345 km.
     */
    @Override
    public void refreshTripStats() {
        new FeeCalculator(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));//时间
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));//等多久
        go_service_money.setText(String.valueOf(dynamicOrder.shouldCash));//应收多少
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage)/1000.0));//多少马勒
        // The adjustment panel shows the unadjusted values. With shouldCash 120 and changedFee 20,
        // currentFee reads 100.
        if (cheatingLayout.getVisibility() == View.VISIBLE) {
            currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage/1000.0));
            currentFee.setText(String.valueOf(dynamicOrder.shouldCash - dynamicOrder.changedFee));//应收多少
        }
    }

    /**
     * Rereads the stored order and shows its waited time and wait fee as plain numbers.
     */
    @Override
    public void refreshWaitStats() {
        //正在开车的时候 等待时间和费用问题
        new FeeCalculator(orderId, orderType);
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        wait_time.setText(String.valueOf(dynamicOrder.waitedTime));//等待时间
        wait_money.setText(String.valueOf(dynamicOrder.waitFee));//等待费用
    }

    /**
     * Watchers keep the mileage between 0 and 1000 and the fee between 0 and 10000. Every mileage
     * change overwrites the fee field with a value computed from it.
     */
    @Override
    public void initEditors() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        mileageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNotEmpty(s.toString())) {
                    int ori = Integer.parseInt(s.toString());
                    // Leading zeros are dropped by writing back the parsed value, so 007 becomes
                    // 7. setText triggers this watcher again with the new text.
                    if (s.toString().startsWith("0") && s.toString().length() > 1) {
                        mileageEdit.setText(String.valueOf(ori));
                    }
                    if (ori > 1000) {
                        mileageEdit.setText(String.valueOf(1000));
                    }
                    if (ori < 0) {
                        mileageEdit.setText(String.valueOf(0));
                    }
                    try {
                        mileageEdit.setSelection(s.toString().length());
                        // calculateFee comes from the base activity and is given the entered km.
                        // Its result is cut to an int before it lands in feeEdit, which then runs
                        // the fee watcher and its 10000 limit. Any exception here, for example
                        // from setSelection, is caught and dropped.
                        feeEdit.setText(String.valueOf((int)calculateFee(Integer.parseInt(s.toString()))));
                    } catch (Exception e) {
                        //donoting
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
                if (StringUtils.isNotEmpty(s.toString())) {
                    int ori = Integer.parseInt(s.toString());
                    if (s.toString().startsWith("0") && s.toString().length() > 1) {
                        feeEdit.setText(String.valueOf(ori));
                    }
                    // A fee above 10000, such as 12000, is rewritten as 10000.
                    if (ori > 10000) {
                        feeEdit.setText(String.valueOf(10000));
                    }
                    if (ori < 0) {
                        feeEdit.setText(String.valueOf(0));
                    }
                    try {
                        feeEdit.setSelection(s.toString().length());
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }

        });
        // Seeds the panel with the unadjusted mileage and the fee minus any earlier change, as in
        // refreshTripStats.
        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage/1000.0));
        currentFee.setText(String.valueOf(dynamicOrder.shouldCash - dynamicOrder.changedFee));//应收多少
    }

    /**
     * The view changes are posted to the UI thread, so the presenter may call this from any
     * thread. The detail panel is also collapsed.
     */
    @Override
    public void showMileageTop() {
        ZXFlowActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mileageTop.setVisibility(View.VISIBLE);
                toggleExpandPanel(false);
            }
        });
    }

    @Override
    public void showFeeTop() {
        ZXFlowActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feeTop.setVisibility(View.VISIBLE);
                toggleExpandPanel(false);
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
     * Reached only when the slider is fully slid, which is only possible while
     * showGoingToPickupState has it visible.
     */
    @Override
    public void onSlideFinished() {
        presenter.arrive();
    }

    /**
     * The base class handles the fix first. Map updates are skipped until initMap has set
     * baiduMap. The camera follows the driver only when subStatus is 3 or 5. The trip stats
     * refresh on every fix, whatever the state.
     */
    @Override
    protected void handleLocation(BDLocation location) {
        super.handleLocation(location);
        if (baiduMap != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).direction(location.getDirection()).build();
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true,
                    BitmapDescriptorFactory.fromResource(R.mipmap.zhuanche_marker_icon));
            baiduMap.setMyLocationData(locData);
            baiduMap.setMyLocationConfigeration(config);
            if (dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 5) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
        refreshTripStats();
    }

    /**
     * Handles the ManuallyLocateActivity result. The business name is preferred over the detail
     * string, and the coordinates default to 0 if absent. The destination row is made visible, and
     * the presenter is given the new end point.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHANGE_END:
                    double endLat = data.getDoubleExtra("lat", 0);
                    double endLng = data.getDoubleExtra("lng", 0);
                    String business = data.getStringExtra("business");
                    String name = data.getStringExtra("detail");
                    String endName = StringUtils.isNotEmpty(business) ? business : name;
                    to_place.setVisibility(View.VISIBLE);
                    endIcon.setVisibility(View.VISIBLE);
                    currentOrder = ZXOrder.findByID(orderId);
                    presenter.updateDestination(endName, endLat, endLng);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
    }

    /**
     * Returning false leaves marker clicks unconsumed, so the map keeps its default handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Only the numeric stat fields get the bundled font. Other text keeps the default face.
     */
    private void setupTypeface() {
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/ds_digbig.ttf");
        go_run_time.setTypeface(type);
        go_wait_time.setTypeface(type);
        go_service_money.setTypeface(type);
        go_run_mileage.setTypeface(type);
        wait_time.setTypeface(type);
        wait_money.setTypeface(type);
    }

    /**
     * Must run before any state method, because they all call baiduMap.clear and draw on the map.
     */
    private void initMap() {
        baiduMap = map.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setBuildingsEnabled(true);
        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * Draws nothing without a cached driver location. With both end coordinates nonzero, the route
     * goes to the destination and passes by the pickup point. If either coordinate is 0, it goes
     * to pickup only.
     */
    private void drawRouteViaStart() {
        BDLocation location = DriverApp.getInstance().getBdLocation();
        if (location != null) {
            LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(myLatLng));
            if (currentOrder.endLat != 0 && currentOrder.endLng != 0) {
                List<PlanNode> viaNodes = new ArrayList<>();
                viaNodes.add(PlanNode.withLocation(new LatLng(currentOrder.startLat, currentOrder.startLng)));
                option.to(PlanNode.withLocation(new LatLng(currentOrder.endLat, currentOrder.endLng)));
                option.passBy(viaNodes);
            } else {
                option.to(PlanNode.withLocation(new LatLng(currentOrder.startLat, currentOrder.startLng)));
            }
            searchRoute(option, baiduMap);
        }

    }

    /**
     * Plots a route from the driver's cached location straight to the pickup point, and does
     * nothing if no location is cached.
     */
    private void drawRouteToStart() {
        BDLocation location = DriverApp.getInstance().getBdLocation();
        if (location != null) {
            LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(myLatLng));
            option.to(PlanNode.withLocation(new LatLng(currentOrder.startLat, currentOrder.startLng)));
            searchRoute(option, baiduMap);
        }

    }

    /**
     * Without a cached location, or with an end coordinate of 0, nothing is drawn. So an order
     * without a destination shows no route during the trip.
     */
    private void drawRouteToEnd() {
        BDLocation location = DriverApp.getInstance().getBdLocation();
        if (location != null) {
            LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
            option.from(PlanNode.withLocation(myLatLng));
            if (currentOrder.endLat != 0 && currentOrder.endLng != 0) {
                option.to(PlanNode.withLocation(new LatLng(currentOrder.endLat, currentOrder.endLng)));
                List<PlanNode> viaNodes = new ArrayList<>();
                viaNodes.add(PlanNode.withLocation(new LatLng(currentOrder.startLat, currentOrder.startLng)));
                searchRoute(option, baiduMap);
            }
        }
    }

    /**
     * Called after the map loads and after a destination change. Values 2, 7 and any unlisted
     * value draw no route.
     */
    private void refreshRouteByStatus() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.subStatus == 0) {
            drawRouteViaStart();
        } else if (dynamicOrder.subStatus == 1) {
            drawRouteToStart();
        } else if (dynamicOrder.subStatus == 2) {
            //ignore this status
        } else if (dynamicOrder.subStatus == 3) {
            drawRouteToEnd();
        } else if (dynamicOrder.subStatus == 5) {
            drawRouteToEnd();
        } else if (dynamicOrder.subStatus == -1) {
            drawRouteViaStart();
        }
    }

    @OnClick(R.id.call_client)
    void callClient() {
        // Dials the passenger's phone number stored on the current order.
        AppUtils.callPhone(ZXFlowActivity.this, currentOrder.passengerPhone);
    }

    @OnClick(R.id.start_click_go)
    void startGo() {
        presenter.startService();
    }

    @OnClick(R.id.start_click_wait)
    void startWait() {
        presenter.startWait();
    }

    @OnClick(R.id.jiedan_btn)
    void jiedan() {
        presenter.acceptOrder();
    }

    @OnClick(R.id.refuse_btn)
    void refuse() {
        // The reason is read from the dialog's input when OK is pressed, then passed to
        // refuseOrder. Tapping outside the dialog cancels it without refusing.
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

    @OnClick(R.id.expand_btn)//下拉
    void beginXiaLa() {
        toggleExpandPanel(true);
    }

    @OnClick(R.id.collapse_btn)//收起
    void collapse() {
        toggleExpandPanel(false);
    }

    @OnClick(R.id.go_settle)
    void settle() {
        // The settle dialog comes from the base activity and is built around the presenter.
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

    @OnClick(R.id.wait_layout_btn)
    void startDrive() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.subStatus == 2) {
            presenter.startService();
        } else {
            presenter.toggleTravelState(true);
        }
    }

    @OnClick(R.id.modify)
    void changeEnd() {
        Intent intent = new Intent(this, ManuallyLocateActivity.class);
        intent.putExtra("hint", getResources().getString(R.string.please_choice_end));
        startActivityForResult(intent, REQUEST_CHANGE_END);
    }


    @OnClick(R.id.navigation)
    void navigation() {
        WayPoint wayPoint = null;
        if (dynamicOrder.subStatus == 1
                || dynamicOrder.subStatus == 0
                || dynamicOrder.subStatus == -1) {
            wayPoint = new WayPoint();
            wayPoint.address = currentOrder.fromPlace;
            wayPoint.lat = currentOrder.startLat;
            wayPoint.lng = currentOrder.startLng;
        } else if (dynamicOrder.subStatus == 3
                || dynamicOrder.subStatus == 7
                || dynamicOrder.subStatus == 2) {
            wayPoint = new WayPoint();
            wayPoint.address = currentOrder.toPlace;
            wayPoint.lat = currentOrder.endLat;
            wayPoint.lng = currentOrder.endLng;
        }
        if(wayPoint != null){
            SelectDaohangDialog dialog = new SelectDaohangDialog();
            Bundle bundle = new Bundle();
            // Reads the driver's position from the app's cached location, with no null check,
            // unlike the route methods.
            bundle.putDouble("myLat", DriverApp.getInstance().getBdLocation().getLatitude());
            bundle.putDouble("myLng", DriverApp.getInstance().getBdLocation().getLongitude());
            bundle.putDouble("endLat", wayPoint.lat);
            bundle.putDouble("endLng", wayPoint.lng);
            dialog.setAddress(wayPoint.address);
            dialog.setActivity(this);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "snai");
        }else{
            ToastUtils.show(this, getString(R.string.invalid_place));
        }
    }

    @OnLongClick(R.id.to_cheating)
    boolean toCheating() {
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
        int mileage = presenter.readNumber(mileageEdit);
        int fee = presenter.readNumber(feeEdit);
        if (dynamicOrder.mileage + mileage < 0) {
            ToastUtils.show(this, getString(R.string.mileage_too_small));
        } else if (dynamicOrder.shouldCash - dynamicOrder.changedFee + fee < 0) {
            ToastUtils.show(this, getString(R.string.fee_too_small));
        } else {
            // The entered mileage is in km and is stored in metres, replacing any earlier change.
            // For example, 5 becomes 5000.
            dynamicOrder.changedMileage = mileage * 1000;
            dynamicOrder.shouldCash += fee - dynamicOrder.changedFee;
            dynamicOrder.changedFee = fee;
            // Both values are saved before the panel closes and the tips reappear, and travel
            // resumes only after that.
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
        cheatingLayout.setVisibility(View.GONE);
        mileageTop.setVisibility(View.VISIBLE);
        feeTop.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onDestroy() {
        // presenter is null when onCreate finished early because the order was missing.
        if (presenter != null) presenter.destroy();
        super.onDestroy();
    }


}
