/*
 * Runs a driver's order screen through the stages recorded in DynamicOrder.subStatus. onCreate
 * checks that the order exists, binds the views and loads the ZCOrder. onResume reads subStatus
 * and either shows a state directly or asks ZCFlowPresenter to enter one, and the presenter then
 * calls back into the show and update methods of the ZCFlowView interface. Each show method picks
 * the visible panels, sets three map flags, redraws the map with OrderMapDrawer and plans a Baidu
 * driving route for that stage. Location fixes refresh the trip figures. A long press on
 * to_cheating opens a panel that stores manual mileage and fee adjustments on the DynamicOrder.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc;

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
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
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
 * 网约车流程
 */

public class ZCFlowActivity extends OrderBaseActivity implements BaiduMap.OnMarkerClickListener, ZCFlowContract.ZCFlowView, SlideView.SlideListener {

    /**
     * Request code used when starting ManuallyLocateActivity. onActivityResult matches on it to
     * read the destination the driver picked.
     */
    public static final int REQUEST_CHANGE_END = 1;

    /**
     * Created in loadOrder. It stays null when onCreate returns early for a missing order, which
     * is why onDestroy checks it before calling destroy.
     */
    private ZCFlowPresenter presenter;

    /**
     * Set only in initMap, which runs inside initViews. handleLocation checks it for null because
     * a fix can arrive while this field is still unset.
     */
    private BaiduMap baiduMap;
    private ActionMenu actionMenu;

    // 地图显示控制
    private boolean showDriverMarker;
    /**
     * These flags hold whatever the last state method set. Every OrderMapDrawer.draw call reads
     * them, including the deferred draw in the map-loaded callback and the redraw in refreshOrder.
     */
    private boolean showRouteLine;
    private boolean showOrderMarkers;
    /**
     * Becomes true after the first initCheatingInputs call. Later long presses therefore add no
     * further text watchers, which would otherwise pile up and each react to every edit.
     */
    private boolean cheatingWatched;

    @Bind(R.id.b_location)
    ImageView endIcon;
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
    LinearLayout jiedanLayout;
    @Bind(R.id.order_remark)
    TextView order_remark;
    @Bind(R.id.order_company)
    TextView order_company;
    @Bind(R.id.order_name)
    TextView orderName;
    @Bind(R.id.order_number)
    TextView order_number;
    @Bind(R.id.not_time_layout)
    LinearLayout notTimeLayout;
    @Bind(R.id.expandable_layout_0)
    ExpandableLayout expandableLayout;
    @Bind(R.id.begin_map)
    MapView map;
    @Bind(R.id.modify)
    ImageView changeEnd;
    @Bind(R.id.f_container)
    LinearLayout f_container;
    @Bind(R.id.flight_no_txt)
    TextView flight_txt;
    @Bind(R.id.flight_no)
    TextView flight_no;
    @Bind(R.id.cheating_layout)
    LinearLayout cheatingLayout;
    @Bind(R.id.mileage_edit)
    EditText mileageEdit;
    @Bind(R.id.fee_edit)
    EditText feeEdit;
    @Bind(R.id.current_mileage)
    TextView currentMileage;
    @Bind(R.id.current_fee)
    TextView currentFee;
    @Bind(R.id.mileage_top)
    View mileageTop;
    @Bind(R.id.fee_top)
    View feeTop;

    /**
     * Static details of the order, such as places, coordinates, service type and flight number. It
     * is reloaded with findByID in loadOrder, refreshOrder and onActivityResult. Changing figures
     * like status, mileage and fees live in the inherited dynamicOrder instead.
     */
    private ZCOrder zcOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the order is absent, the screen shows a toast, closes every order activity through
        // ActivityStack and returns before setContentView. No views, map or presenter are created
        // in that case.
        if (!orderExists) {
            ToastUtils.show(this, getString(R.string.not_exist_order));
            ActivityStack.getInstance().finishOrderActivities();
            finish();
            return;
        }
        setContentView(R.layout.activity_new_flow);
        // Binding has to follow setContentView, since the views are looked up in the content
        // layout set just above.
        ButterKnife.bind(this);

        loadOrder();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The callback runs once the map has loaded and reads the flags at that moment, not at
        // registration. So it draws with whatever state the dispatch below selects.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                OrderMapDrawer.draw(ZCFlowActivity.this, zcOrder, map, showDriverMarker, showRouteLine, showOrderMarkers);

                refreshRoute();
            }
        });
        // The status is read again on every resume, because it may have changed while the screen
        // was paused.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

        setExpanded(true);

        // Dispatch on subStatus. 0, 1 and 7 show a state directly, 2 and 5 both go through
        // presenter.enterWaitState, 3 goes through enterTravelState, and -1 is drawn inline below.
        // Any other value leaves the views unchanged.
        if (dynamicOrder.subStatus == 0) {
            showAcceptedState();
        } else if (dynamicOrder.subStatus == 1) {
            showGoToPlaceState();
        } else if (dynamicOrder.subStatus == 2) {
            presenter.enterWaitState();
        } else if (dynamicOrder.subStatus == 3) {
            presenter.enterTravelState();
        } else if (dynamicOrder.subStatus == 5) {
            presenter.enterWaitState();
        } else if (dynamicOrder.subStatus == -1) {
            // For subStatus -1, the destination and call buttons are hidden. The full route is
            // planned, and all three map layers are drawn under the wei_jie_dan title.
            changeEnd.setVisibility(View.GONE);
            call_client.setVisibility(View.GONE);
            planFullRoute();
            title.setText(getString(R.string.wei_jie_dan));
            showDriverMarker = true;
            showRouteLine = true;
            showOrderMarkers = true;
            OrderMapDrawer.draw(ZCFlowActivity.this, zcOrder, map, showDriverMarker, showRouteLine, showOrderMarkers);
        } else if (dynamicOrder.subStatus == 7) {
            showNotTimeState();
        }

    }

    /**
     * zcOrder has to be loaded before initViews, because initViews reads its fields. The presenter
     * is attached with a ZCFlowCallback and this activity as its view.
     */
    private void loadOrder() {
        zcOrder = ZCOrder.findByID(orderId);

        presenter = new ZCFlowPresenter(this, orderId);
        presenter.attach(new ZCFlowCallback(this), this);

        initViews();
    }


    /**
     * functions for init views
     */
    @Override
    public void initViews() {
        // Keeps the screen on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appoint_time.setText(AppUtils.DateFormatter.format(zcOrder.getTime(), "yyyy-MM-dd HH:mm"));
        from_place.setText(zcOrder.fromPlace);
        to_place.setText(zcOrder.toPlace);

        appoint_time.setText(AppUtils.DateFormatter.format(zcOrder.getTime(), "yyyy-MM-dd HH:mm"));
        from_place.setText(zcOrder.fromPlace);
        to_place.setText(zcOrder.toPlace);

        // 服务类型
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

        // 航班列车信息
        if (!StringUtils.isNotEmpty(zcOrder.flightNo) && !StringUtils.isNotEmpty(zcOrder.trainNo)) {
            f_container.setVisibility(View.GONE);
        } else {
            f_container.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(zcOrder.flightNo)) {
                flight_txt.setText(getString(R.string.flight_no_txt));
                flight_no.setText(zcOrder.flightNo);
            } else {
                flight_txt.setText(getString(R.string.train_no_txt));
                flight_no.setText(zcOrder.trainNo);
            }
        }

        //行程备注
        order_remark.setText(zcOrder.memo);
        // 来源
        order_company.setText(zcOrder.companyAbbreviation);
        // 订单号
        order_number.setText(zcOrder.orderNumber);
        // 乘客姓名
        orderName.setText(zcOrder.passengerName);


        // With no destination, the label and its icon become INVISIBLE rather than GONE, so the
        // layout keeps their space.
        if (StringUtils.isEmpty(zcOrder.toPlace)) {
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);
        }


        // The slider reports to this activity, and reaching its end calls onSlideFinished.
        slideView.setSlideListener(this);

        // 设置地图显示方式
        map.showZoomControls(false);

        //设置数字的字体
        applyDigitalFont();
        // 构建地图
        initMap();

        if (StringUtils.isEmpty(zcOrder.toPlace)) {
            to_place.setVisibility(View.INVISIBLE);
            endIcon.setVisibility(View.INVISIBLE);
        } else {
            to_place.setVisibility(View.VISIBLE);
            endIcon.setVisibility(View.VISIBLE);
        }

        // Each tap builds a new ActionMenu for the "zhuanche" panel and shows it anchored to the
        // menu icon.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu = createActionPanel("zhuanche");
                actionMenu.show(v);
            }
        });


    }

    @Override
    public void setExpanded(boolean expanded) {
        if (!expanded) {
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansion) {
                    if (expansion == 0) {
                        xiaLaImv.setVisibility(View.VISIBLE);
                        shouqiImv.setVisibility(View.GONE);
                    }
                }
            });

            // shouqiImv turns from 180 back to 0 degrees on collapse, the reverse of the 0-to-180
            // turn on expand.
            AnimationUtil.rotate(shouqiImv, 180, 0);
            expandableLayout.collapse();
        } else {
            xiaLaImv.setVisibility(View.GONE);
            shouqiImv.setVisibility(View.VISIBLE);
            AnimationUtil.rotate(shouqiImv, 0, 180);

            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansion) {
                }
            });
            expandableLayout.expand();
        }

    }

    /**
     * Accepted state: all three layers are drawn, and the beginGO button is shown. The route runs
     * from the driver through the pickup to the destination when one is set.
     */
    @Override
    public void showAcceptedState() {
        // 前往预约地点
        showDriverMarker = true;
        showRouteLine = true;
        showOrderMarkers = true;

        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.VISIBLE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        call_client.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));


        // The map is cleared first so that markers and lines from the previous state do not stay
        // under the new drawing.
        baiduMap.clear();
        OrderMapDrawer.draw(this, zcOrder, map, showDriverMarker, showRouteLine, showOrderMarkers);

        planFullRoute();
    }

    @Override
    public void showGoToPlaceState() {
        showDriverMarker = true;
        showRouteLine = false;
        showOrderMarkers = true;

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
        OrderMapDrawer.draw(this, zcOrder, map, showDriverMarker, showRouteLine, showOrderMarkers);

        planRouteToStart();
    }

    @Override
    public void showNotTimeState() {
        showDriverMarker = true;
        showRouteLine = true;
        showOrderMarkers = true;
        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.GONE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.yi_jiedan));

        baiduMap.clear();
        OrderMapDrawer.draw(this, zcOrder, map, showDriverMarker, showRouteLine, showOrderMarkers);
    }

    @Override
    public void showServingState() {
        handleBackAction(1);

        showDriverMarker = false;
        showRouteLine = true;
        showOrderMarkers = true;

        changeEnd.setVisibility(View.VISIBLE);
        beginGO.setVisibility(View.GONE);
        settleLayout.setVisibility(View.GONE);
        timeberLayout.setVisibility(View.VISIBLE);
        jiedanLayout.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);
        notTimeLayout.setVisibility(View.GONE);
        title.setText(getString(R.string.zhi_xing_zhong));

        baiduMap.clear();
        OrderMapDrawer.draw(this, zcOrder, map, showDriverMarker, showRouteLine, showOrderMarkers);
        planRouteToEnd();
    }

    @Override
    public void showWaitState() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        showDriverMarker = false;
        showRouteLine = true;
        showOrderMarkers = true;


        if (dynamicOrder.subStatus == 2) {
            title.setText(getString(R.string.wait_user));
        } else {
            // 中途等待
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
        OrderMapDrawer.draw(this, zcOrder, map, showDriverMarker, showRouteLine, showOrderMarkers);
        planRouteToEnd();
    }

    @Override
    public void refreshOrder() {
        zcOrder = ZCOrder.findByID(orderId);
        to_place.setText(zcOrder.toPlace);
        OrderMapDrawer.draw(this, zcOrder, map, showDriverMarker, showRouteLine, showOrderMarkers);

        refreshRoute();
    }

    @Override
    public void updateTripInfo() {
        // FeeCalculator is constructed only for what its constructor does. dynamicOrder is re-read
        // after it, so the figures shown are the ones stored after that step.
        new FeeCalculator(orderId, orderType);

        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

        go_run_time.setText(String.valueOf(dynamicOrder.travelTime));
        go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        go_service_money.setText(String.valueOf(dynamicOrder.shouldCash));
        // Mileage is stored in metres, and the displayed distance includes the manual adjustment.
        // For example, 12345 + 2000 gives 14.345 before formatKm.
        go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));

        // While the adjustment panel is open, it shows the values without adjustment. For example,
        // shouldCash 150 with changedFee 20 shows 130.
        if (cheatingLayout.getVisibility() == View.VISIBLE) {
            currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
            currentFee.setText(String.valueOf(dynamicOrder.shouldCash - dynamicOrder.changedFee));
        }
    }

    @Override
    public void updateWaitInfo() {
        // Same recalculate-then-read order as updateTripInfo, so the wait time and wait fee come
        // from the refreshed record.
        new FeeCalculator(orderId, orderType);

        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

        wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
        wait_money.setText(String.valueOf(dynamicOrder.waitFee));
    }

    @Override
    public void initCheatingInputs() {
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
                // An empty field or a lone "-" is left as is, so it can be cleared or signed while typing.
                if (StringUtils.isNotEmpty(s.toString()) && !s.toString().equals("-")) {
                    // A leading zero is stripped, for example "05" becomes "5". setText calls this
                    // watcher again with the new text, and that nested call finishes the work.
                    int temp = Integer.parseInt(s.toString());

                    if (s.toString().startsWith("0") && s.toString().length() > 1) {
                        mileageEdit.setText(String.valueOf(temp));
                    }
                    //里程0-1000
                    if (temp > 1000) {
                        mileageEdit.setText(String.valueOf(1000));
                        return;
                    }
                    if (temp < 0) {
                        mileageEdit.setText(String.valueOf(0));
                        return;
                    }
                    try {
                        mileageEdit.setSelection(s.toString().length());

                        // The fee field is filled from calculateFee for the entered mileage,
                        // truncated to int. That setText runs the fee watcher in turn.
                        int mil = Integer.parseInt(s.toString());
                        feeEdit.setText(String.valueOf((int) calculateFee(mil)));
                    } catch (Exception ex) {
                        Log.e("exception", ex.toString());
                    }
                }
            }
        });

        // The fee is kept within 0 to 10000. There is no return after a clamp, so the outer call
        // still runs setSelection with the old length.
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
                    int temp = Integer.parseInt(s.toString());
                    if (s.toString().startsWith("0") && s.toString().length() > 1) {
                        feeEdit.setText(String.valueOf(temp));
                    }
                    //金额0-10000
                    if (temp > 10000) {
                        feeEdit.setText(String.valueOf(10000));
                    }
                    if (temp < 0) {
                        feeEdit.setText(String.valueOf(0));
                    }
                    try {
                        // After "005" becomes "5", the outer call asks for position 3 in a
                        // one-character field. The IndexOutOfBoundsException this raises is
                        // swallowed here.
                        feeEdit.setSelection(s.toString().length());
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }
            }
        });
        cheatingWatched = true;

        // When the panel opens, it shows the current values without adjustment, the same way
        // updateTripInfo does while the panel is visible.
        currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000));
        currentFee.setText(String.valueOf(dynamicOrder.shouldCash - dynamicOrder.changedFee));
    }

    @Override
    public void showMileageTip() {
        // The work is posted to the UI thread, so the presenter can call this from any thread. The
        // detail panel is collapsed to make room for the tip.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mileageTop.setVisibility(View.VISIBLE);
                setExpanded(false);
            }
        });
    }

    @Override
    public void showFeeTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feeTop.setVisibility(View.VISIBLE);
                setExpanded(false);
            }
        });
    }

    @Override
    public void onSlideProgress(int pos) {
    }

    @Override
    public void onSlideReset() {

    }

    /**
     * The slider reaching its end reports the arrival at the pickup.
     */
    @Override
    public void onSlideFinished() {
        presenter.arrive();
    }

    /**
     * Each fix updates the my-location dot with the car icon. In subStatus 3 or 5 the map also
     * recentres on the fix. updateTripInfo runs on every fix, even when baiduMap is still null.
     */
    @Override
    protected void handleLocation(BDLocation bdLocation) {
        super.handleLocation(bdLocation);
        if (baiduMap != null) {
            MyLocationData data = new MyLocationData.Builder()
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .direction(bdLocation.getDirection()).build();
            MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory
                    .fromResource(R.mipmap.zhuanche_marker_icon));
            baiduMap.setMyLocationData(data);
            baiduMap.setMyLocationConfigeration(configuration);

            if (dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 5) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
            }
        }

        updateTripInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. A missing lat or lng defaults to 0. A non-empty
        // business name replaces the detail address; for example, business "X" with detail "Y"
        // sends "X".
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHANGE_END:
                    double toLat = data.getDoubleExtra("lat", 0);
                    double toLng = data.getDoubleExtra("lng", 0);
                    String business = data.getStringExtra("business");
                    String address = data.getStringExtra("detail");
                    if (StringUtils.isNotEmpty(business)) {
                        address = business;
                    }
                    to_place.setVisibility(View.VISIBLE);
                    endIcon.setVisibility(View.VISIBLE);

                    // zcOrder is reloaded before presenter.updateDestination receives the new
                    // address and coordinates.
                    zcOrder = ZCOrder.findByID(orderId);

                    presenter.updateDestination(address, toLat, toLng);
                    break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // The presenter's timers stop while the screen is not in front. onResume dispatches the
        // state again when the screen returns.
        presenter.stopTimers();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker taps to the map's default handling.
        return false;
    }

    @OnClick(R.id.call_client)
    void callClient() {
        AppUtils.callPhone(this, zcOrder.passengerPhone);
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
        // The builder is final so the button handler can read the reason the driver typed. The
        // dialog is dismissed before that text is passed to refuseOrder.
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
        setExpanded(true);
    }

    @OnClick(R.id.collapse_btn)
    void collapse() {
        setExpanded(false);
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

    @OnClick(R.id.wait_layout_btn)
    void startDrive() {
        // The status is re-read on each tap. subStatus 2 starts the service, and any other value
        // resumes travel after a midway wait.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        if (dynamicOrder.subStatus == 2) {
            presenter.startService();
        } else {
            // 中途等待后继续行程
            presenter.toggleTravelState(true);
        }
    }

    @OnClick(R.id.modify)
    void changeEnd() {
        // The hint text is passed to the picker. The chosen place comes back through
        // onActivityResult under REQUEST_CHANGE_END.
        Intent intent = new Intent(this, ManuallyLocateActivity.class);
        intent.putExtra("hint", getResources().getString(R.string.please_choice_end));
        startActivityForResult(intent, REQUEST_CHANGE_END);
    }

    @OnClick(R.id.navigation)
    void navigation() {

        WayPoint wayPoint = null;
        // For subStatus 0, 1 or -1 the target is the pickup, and for 3, 7 or 2 it is the
        // destination. For 5 or any other value wayPoint stays null, and a toast is shown instead.
        if (dynamicOrder.subStatus == 1 || dynamicOrder.subStatus == 0 ||
                dynamicOrder.subStatus == -1) {
            wayPoint = new WayPoint();
            wayPoint.address = zcOrder.fromPlace;
            wayPoint.lat = zcOrder.startLat;
            wayPoint.lng = zcOrder.startLng;
        } else if (dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 7 ||
                dynamicOrder.subStatus == 2) {
            wayPoint = new WayPoint();
            wayPoint.address = zcOrder.toPlace;
            wayPoint.lat = zcOrder.endLat;
            wayPoint.lng = zcOrder.endLng;
        }

        if (wayPoint != null) {
            SelectDaohangDialog dialog = new SelectDaohangDialog();
            Bundle bundle = new Bundle();
            // The dialog gets the driver's current position from DriverApp and the target
            // coordinates, and the address goes in through setAddress.
            bundle.putDouble("myLat", DriverApp.getInstance().getBdLocation().getLatitude());
            bundle.putDouble("myLng", DriverApp.getInstance().getBdLocation().getLongitude());
            bundle.putDouble("endLat", wayPoint.lat);
            bundle.putDouble("endLng", wayPoint.lng);
            dialog.setAddress(wayPoint.address);
            dialog.setActivity(this);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "snai");
        } else {
            ToastUtils.show(this, getString(R.string.invalid_place));
        }

    }

    @OnLongClick(R.id.to_cheating)
    boolean toCheating() {
        // The panel opens only for an order without a fixed price, and only when the justPrice
        // setting is on. The stored metres are shown as whole kilometres, for example 2500 becomes
        // 2.
        if (!(zcOrder.fixPrice) && SettingInfo.findOne().justPrice) {
            mileageEdit.setText(String.valueOf(dynamicOrder.changedMileage / 1000));
            feeEdit.setText(String.valueOf(dynamicOrder.changedFee));
            cheatingLayout.setVisibility(View.VISIBLE);
            initCheatingInputs();
        }

        return true;
    }

    @OnClick(R.id.mileage_top)
    void mileageTop() {
        // Hides the mileage tip and asks the presenter to schedule a tip update.
        mileageTop.setVisibility(View.GONE);
        presenter.scheduleTipUpdate();
    }

    @OnClick(R.id.fee_top)
    void feeTop() {
        feeTop.setVisibility(View.GONE);
        presenter.scheduleTipHide();
    }

    @OnClick(R.id.mileage_sub)
    void mileageSub() {
        // Mileage steps by 1 and fee by 10. Each setText runs that field's watcher, which applies
        // the clamps.
        int mileage = presenter.readNumber(mileageEdit);
        mileageEdit.setText(String.valueOf(mileage - 1));
    }

    @OnClick(R.id.mileage_add)
    void mileageAdd() {
        int mileage = presenter.readNumber(mileageEdit);
        mileageEdit.setText(String.valueOf(mileage + 1));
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

        // Rejects an adjustment that would make the totals negative. For the fee check, shouldCash
        // 150, changedFee 20 and fee 30 give 160, which is accepted.
        if (dynamicOrder.mileage + mileage < 0) {
            ToastUtils.show(this, getString(R.string.mileage_too_small));
        } else if (dynamicOrder.shouldCash - dynamicOrder.changedFee + fee < 0) {
            ToastUtils.show(this, getString(R.string.fee_too_small));
        } else {
            // Kilometres entered are stored as metres, for example 3 becomes 3000.
            dynamicOrder.changedMileage = mileage * 1000;
            // changedFee holds this adjustment, and shouldCash moves by the change from the previous
            // one. Both are saved before the panel closes.
            dynamicOrder.shouldCash += fee - dynamicOrder.changedFee;
            dynamicOrder.changedFee = fee;
            dynamicOrder.updateChangedMileageAndFee();
            dynamicOrder.updateFee();

            cheatingLayout.setVisibility(View.GONE);

            mileageTop.setVisibility(View.VISIBLE);
            feeTop.setVisibility(View.VISIBLE);

            // After saving, the travel state is entered again, so the screen and figures reflect
            // the new totals.
            presenter.enterTravelState();
        }
    }

    @OnClick(R.id.cancel_change)
    void cancelChange() {
        // Cancelling closes the panel and shows both tips again, with nothing saved.
        cheatingLayout.setVisibility(View.GONE);

        mileageTop.setVisibility(View.VISIBLE);
        feeTop.setVisibility(View.VISIBLE);
    }

    private void applyDigitalFont() {
        // The digital font is loaded from assets and applied only to the trip and wait counters.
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
        // The my-location layer has to be enabled for the setMyLocationData calls in
        // handleLocation to show the driver.
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setBuildingsEnabled(true);
        baiduMap.setMyLocationEnabled(true);
    }

    private void planFullRoute() {
        // Nothing is planned until DriverApp has a location. With both destination coordinates
        // non-zero, the route passes the pickup on its way to the destination; otherwise it ends
        // at the pickup.
        BDLocation bdLocation = DriverApp.getInstance().getBdLocation();
        if (bdLocation != null) {
            LatLng myLoc = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            DrivingRoutePlanOption planOption = new DrivingRoutePlanOption();
            planOption.from(PlanNode.withLocation(myLoc));

            if (zcOrder.endLat != 0.0 && zcOrder.endLng != 0.0) {
                List<PlanNode> passNodes = new ArrayList<>();
                passNodes.add(PlanNode.withLocation(new LatLng(zcOrder.startLat, zcOrder.startLng)));

                planOption.to(PlanNode.withLocation(new LatLng(zcOrder.endLat, zcOrder.endLng)));
                planOption.passBy(passNodes);

            } else {
                planOption.to(PlanNode.withLocation(new LatLng(zcOrder.startLat, zcOrder.startLng)));
            }

            searchRoute(planOption, baiduMap);
        }
    }

    private void planRouteToStart() {
        BDLocation bdLocation = DriverApp.getInstance().getBdLocation();
        if (bdLocation != null) {
            LatLng myLoc = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            DrivingRoutePlanOption planOption = new DrivingRoutePlanOption();
            planOption.from(PlanNode.withLocation(myLoc));
            planOption.to(PlanNode.withLocation(new LatLng(zcOrder.startLat, zcOrder.startLng)));
            searchRoute(planOption, baiduMap);
        }
    }

    private void planRouteToEnd() {
        BDLocation bdLocation = DriverApp.getInstance().getBdLocation();
        if (bdLocation != null) {
            LatLng myLoc = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            DrivingRoutePlanOption planOption = new DrivingRoutePlanOption();
            planOption.from(PlanNode.withLocation(myLoc));

            // The search runs only when both destination coordinates are non-zero. Otherwise no
            // route is requested.
            if (zcOrder.endLat != 0.0 && zcOrder.endLng != 0.0) {
                planOption.to(PlanNode.withLocation(new LatLng(zcOrder.endLat, zcOrder.endLng)));
                List<PlanNode> passNode = new ArrayList<>();
                passNode.add(PlanNode.withLocation(new LatLng(zcOrder.startLat, zcOrder.startLng)));

                searchRoute(planOption, baiduMap);
            }
        }
    }

    private void refreshRoute() {
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

        // Follows the same subStatus mapping as onResume. Values 2, 7 and any others plan no
        // route.
        if (dynamicOrder.subStatus == 0) {
            planFullRoute();
        } else if (dynamicOrder.subStatus == 1) {
            planRouteToStart();
        } else if (dynamicOrder.subStatus == 2) {
            // no route refresh
        } else if (dynamicOrder.subStatus == 3) {
            planRouteToEnd();
        } else if (dynamicOrder.subStatus == 5) {
            planRouteToEnd();
        } else if (dynamicOrder.subStatus == -1) {
            planFullRoute();
        }
    }


    @Override
    protected void onDestroy() {
        // presenter is null when onCreate returned early for a missing order.
        if (presenter != null) presenter.destroy();
        super.onDestroy();
    }
}
