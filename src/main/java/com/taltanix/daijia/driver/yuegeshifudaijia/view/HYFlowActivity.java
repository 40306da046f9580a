/*
 * Runs the driver's screen for one freight order, from acceptance through the intermediate stops
 * to settlement. The stored DynamicOrder's subStatus picks the screen state. refreshOrderState,
 * called from onResume, dispatches it to a show…State method that toggles the bottom layouts, sets
 * the title and redraws markers and route on the Baidu map. Button handlers advance subStatus,
 * persist it and call OrderPresenter2 for timing and order steps, while presenter callbacks,
 * location fixes and the adjustment panel refresh the fare readouts through a new FeeCalculator
 * each time. dynamicOrder is re-read from storage at most entry points, and its pointNo indexes
 * wayPoints, whose first entry is the start and whose last is the destination.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import app.ui.OrderMapDrawer;

import contract.FlowListener;

import util.AppUtils;
import util.ErrorMessages;
import util.FeeCalculator;
import util.LocationConverter;
import util.LogUtils;
import util.OrderStore;
import util.StringUtils;
import util.ToastUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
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
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.taltanix.daijia.driver.yuegeshifudaijia.presenter.OrderPresenter2;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.LocService;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ActionMenu;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.BoundsUtil;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ConfirmDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SelectDaohangDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Besides view clicks, it receives map clicks, marker clicks, slider events and the presenter's
 * FlowListener callbacks.
 */
public class HYFlowActivity extends OrderBaseActivity implements View.OnClickListener, FlowListener,

		BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener, SlideView.SlideListener {
	/**
	 * Shows the heading-to-pickup state (subStatus 1, written by toAppoint), where the slider is
	 * the only visible bottom control. showEndMarker is set false, but drawMapMarkers draws
	 * straight from hyOrder and never reads these flags.
	 */
	@Override
	public void showGoToPlaceState() {
		// 更新marker组
		showStartMarker = true;
		showEndMarker = false;
		showWayPointMarkers = true;
		title.setText(getString(R.string.go_place));
		slideView.setText(getString(R.string.huadongdaoda));
		beginGO.setVisibility(View.GONE);
		slideView.setVisibility(View.VISIBLE);
		timeberLayout.setVisibility(View.GONE);
		settleLayout.setVisibility(View.GONE);
		jiedanLayout.setVisibility(View.GONE);
		notTimeLayout.setVisibility(View.GONE);
		baiduMap.clear();
		drawMapMarkers();
	}

	/**
	 * Starts wait timing through the presenter, passing atStartPoint through unchanged. subStatus
	 * 2 with isCheck 1 is written only when the record is not already at 2, so re-entering from
	 * onResume leaves it alone.
	 */
	@Override
	public void showWaitUserState(boolean atStartPoint) {
		// 更新marker组
		showStartMarker = true;
		showEndMarker = true;
		showWayPointMarkers = true;
		presenter.startWaitTiming(orderId, orderType, atStartPoint);

		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		if (dynamicOrder.subStatus != 2) {
			dynamicOrder.subStatus = 2;
			dynamicOrder.isCheck = 1;
			dynamicOrder.updateSubStatusAndCheck();
		}

		title.setText(getString(R.string.wait_user));
		// Setting the button to click_go matters because waitOrSettle chooses its action from this
		// text.
		wait_layout_btn.setText(getString(R.string.click_go));
		beginGO.setVisibility(View.GONE);
		slideView.setVisibility(View.GONE);
		timeberLayout.setVisibility(View.GONE);
		settleLayout.setVisibility(View.VISIBLE);
		jiedanLayout.setVisibility(View.GONE);
		notTimeLayout.setVisibility(View.GONE);
		baiduMap.clear();
		// This state draws through OrderMapDrawer.draw, one of only two places where the three
		// marker flags are passed on.
		OrderMapDrawer.draw(this, hyOrder, map, showStartMarker, showEndMarker, showWayPointMarkers);
	}

	/**
	 * Entered from refreshOrderState when subStatus is already 5. Each call still rewrites
	 * subStatus 5, resets waitTimeStamp to the current time and restarts wait timing with
	 * atStartPoint false.
	 */
	public void showMidwayWaitState() {

		handleBackAction(0);
		// 更新marker组
		showStartMarker = false;
		showEndMarker = true;
		showWayPointMarkers = true;
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		dynamicOrder.subStatus = 5;
		dynamicOrder.isCheck = 1;
		dynamicOrder.updateSubStatusAndCheck();
		dynamicOrder.waitTimeStamp = System.currentTimeMillis();
		dynamicOrder.updateWaitTimestamp();
		presenter.startWaitTiming(orderId, orderType, false);

		title.setText(getString(R.string.midway_wait));

		// The button shows jiesuan once pointNo reaches the last index. With four waypoints,
		// pointNo 3 leads to settling, while pointNo 1 or 2 keeps click_go.
		if (dynamicOrder.pointNo == wayPoints.size() - 1) {
			wait_layout_btn.setText(getResources().getString(R.string.jiesuan));
		} else {
			wait_layout_btn.setText(getResources().getString(R.string.click_go));
		}

		beginGO.setVisibility(View.GONE);
		slideView.setVisibility(View.GONE);
		timeberLayout.setVisibility(View.GONE);
		settleLayout.setVisibility(View.VISIBLE);
		jiedanLayout.setVisibility(View.GONE);
		notTimeLayout.setVisibility(View.GONE);
		baiduMap.clear();
		drawMapMarkers();
	}

	@Override
	public void showTravelState() {
		// Starts travel timing first, then fills the meter readouts, and only then switches the
		// layout through showInTransitState.
		presenter.startTravelTiming(orderId, orderType);

		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		// A zero waitTimeStamp means no wait time was stored. The current time becomes
		// waitTimeStamp, and the same instant is passed to addPauseTime.
		if (dynamicOrder.waitTimeStamp == 0) {
			long now = System.currentTimeMillis();
			dynamicOrder.waitTimeStamp = now;
			dynamicOrder.updateWaitTimestamp();
			dynamicOrder.addPauseTime(now);
		}
		// outsetTime is written only on the first departure; later calls keep the stored value.
		if (0 == dynamicOrder.outsetTime) {
			dynamicOrder.outsetTime = System.currentTimeMillis();
			dynamicOrder.updateOutSetTime();
		}
		feeCalculator = new FeeCalculator(orderId, orderType);
		go_service_money.setText(String.valueOf(feeCalculator.totalFee));
		// currentFee shows the total without the manual changedFee. The mileage readout adds
		// changedMileage to the metres travelled: 12500 and 2000 give 14.5 for formatKm.
		currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
		go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));
		go_wait_time.setText(dynamicOrder.waitedTime + "");
		go_run_time.setText(dynamicOrder.travelTime + "");

		showInTransitState();
	}

	/**
	 * The state after jiedan (subStatus 0): beginGO is the only visible bottom control, and
	 * call_client is shown explicitly.
	 */
	private void showAcceptedState() {
		// 更新marker组
		showStartMarker = true;
		showEndMarker = true;
		showWayPointMarkers = true;
		beginGO.setVisibility(View.VISIBLE);
		settleLayout.setVisibility(View.GONE);
		timeberLayout.setVisibility(View.GONE);
		jiedanLayout.setVisibility(View.GONE);
		slideView.setVisibility(View.GONE);
		notTimeLayout.setVisibility(View.GONE);

		call_client.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.yi_jiedan));
		baiduMap.clear();
		drawMapMarkers();

	}

	@Override
	public void showNotTimeState() {
		// 更新marker组
		showStartMarker = true;
		showEndMarker = true;
		showWayPointMarkers = true;

		// subStatus 7 is written only once; later entries see it already set and skip the write.
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		if (dynamicOrder.subStatus != 7) {
			dynamicOrder.subStatus = 7;
			dynamicOrder.isCheck = 1;
			dynamicOrder.updateSubStatusAndCheck();
		}

		beginGO.setVisibility(View.GONE);
		settleLayout.setVisibility(View.GONE);
		timeberLayout.setVisibility(View.GONE);
		jiedanLayout.setVisibility(View.GONE);
		slideView.setVisibility(View.GONE);
		// notTimeLayout holds the start_click_go and start_click_wait controls that lead on to the
		// trip or the wait.
		notTimeLayout.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.yi_jiedan));
		baiduMap.clear();
		OrderMapDrawer.draw(this, hyOrder, map, showStartMarker, showEndMarker, showWayPointMarkers);
	}

	@Override
	public void onLoadingFinished() {
		dismissLoading();
	}

	@Override
	public void onLoadingStarted() {
		showLoading(false);
	}

	@Override
	public void resetSlider() {
		slideView.reset();
	}

	@Override
	public void onSlideMoved() {

	}

	@Bind(R.id.begin_map)
	MapView map;

	@Bind(R.id.begin_title)
	TextView title;

	/**
	 * timeberLayout is made visible only in the in-transit state.
	 */
	@Bind(R.id.go_layout)
	RelativeLayout timeberLayout;
	@Bind(R.id.begin_menu)
	ImageView menu;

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

	@Bind(R.id.go_run_time)
	TextView go_run_time;

	@Bind(R.id.to_appointment)
	Button beginGO;

	@Bind(R.id.wait_layout_btn)
	Button wait_layout_btn;

	@Bind(R.id.go_wait_time)
	TextView go_wait_time;

	@Bind(R.id.go_service_money)
	TextView go_service_money;

	@Bind(R.id.slider)
	SlideView slideView;

	@Bind(R.id.go_run_mileage)
	TextView go_run_mileage;

	@Bind(R.id.go_wait)
	TextView goWaitTxt;

	@Bind(R.id.go_settle)
	Button taxiGoSettle;

	/**
	 * settleLayout is shown in the waiting states, after arrive and after arriveAtWayPoint.
	 */
	@Bind(R.id.settle_layout)
	RelativeLayout settleLayout;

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

	/**
	 * Holds the order's fixed data, loaded in initOrderView and reloaded after the end point
	 * changes. The changing progress lives in dynamicOrder.
	 */
	public HYOrder hyOrder;

	/**
	 * Each state method sets these flags, but they are read only where OrderMapDrawer.draw is
	 * called.
	 */
	private boolean showStartMarker = true;
	private boolean showEndMarker = true;
	private boolean showWayPointMarkers = true;
	InfoWindow infoWindow;

	private BaiduMap baiduMap;
	/**
	 * The last known position. It adds a bounds point in drawMapMarkers and is the route origin
	 * sent to the navigation dialog. It is updated on each fix once baiduMap exists.
	 */
	private double myLat;
	private double myLng;
	/**
	 * The most recent fix converted from BDLocation. showInTransitState saves it as the order's
	 * first location record when none exists yet.
	 */
	private Location lastLocation;
	private FeeCalculator feeCalculator;
	private OrderPresenter2 presenter;
	/**
	 * The ordered stops from storage, indexed by pointNo. They are reloaded only in initOrderView
	 * and onEndPointChanged.
	 */
	private List<WayPoint> wayPoints;
	private Handler handler;

	private ActionMenu moreMenu;

	@OnClick(R.id.expand_btn)
	void beginXiaLa() {
		// The expand and collapse buttons both flip the same flag, so each acts as a toggle.
		// onResume also calls this method to open the panel.
		panelCollapsed = !panelCollapsed;
		toggleExpandPanel(panelCollapsed);
	}

	@Bind(R.id.expand_btn)
	ImageView xiaLaImv;

	@Bind(R.id.collapse_btn)
	ImageView shouqiImv;

	@Bind(R.id.expandable_layout_0)
	ExpandableLayout expandableLayout;

	/**
	 * Starts true to match the closed panel before the first toggle.
	 */
	private boolean panelCollapsed = true;

	@OnClick(R.id.collapse_btn)
	void collapse() {
		panelCollapsed = !panelCollapsed;
		toggleExpandPanel(panelCollapsed);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the base class reports no order, it toasts, closes the order screens and returns
		// before any view setup. Otherwise the layout has to be set before ButterKnife.bind, which
		// needs every bound id to exist.
		super.onCreate(savedInstanceState);

		if (!orderExists) {
			ToastUtils.show(HYFlowActivity.this, getString(R.string.not_exist_order));
			ActivityStack.getInstance().finishOrderActivities();
			finish();
			return;
		}
		setContentView(R.layout.activity_new_freight_flow);
		ButterKnife.bind(this);
		setTranslucentStatus();
		initOrderView();
		myLat = DriverApp.getInstance().getBdLocation().getLatitude();
		myLng = DriverApp.getInstance().getBdLocation().getLongitude();
	}

	// 初始化order
	protected void initOrderView() {

		// Keeps the screen on for the whole order. hyOrder must be found by orderId, because its
		// fields are read right below without a check.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler = new Handler();
		BDLocation location = DriverApp.getInstance().getBdLocation();
		if (location != null) {
			myLat = location.getLatitude();
			myLng = location.getLongitude();
		}
		hyOrder = HYOrder.findByID(orderId);
		wayPoints = WayPoint.findByOrderId(orderId);
		presenter = new OrderPresenter2(this, this);

		taxiGoSettle.setText(getResources().getString(R.string.click_wait));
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

		// The amount is shown only when receivedPay is set. Otherwise the whole need_huikuan row
		// is hidden instead of being left empty.
		if (hyOrder.receivedPay) {
			huikuanMoney.setText("(" + hyOrder.payMount + "元)");
		} else {
			need_huikuan.setVisibility(View.GONE);
		}

		call_client.setOnClickListener(this);

		slideView.setSlideListener(this);
		map.showZoomControls(false);
		applyDigitalFont();

		initMap();

		// An empty toPlace makes the destination text and icon INVISIBLE, which keeps their space
		// in the layout.
		if (StringUtils.isEmpty(hyOrder.toPlace)) {
			to_place.setVisibility(View.INVISIBLE);
			endIcon.setVisibility(View.INVISIBLE);
		} else {
			to_place.setVisibility(View.VISIBLE);
			endIcon.setVisibility(View.VISIBLE);
		}

		// The menu is rebuilt on every tap, so it is created with the subStatus current at that
		// moment.
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setupMoreMenu();
				moreMenu.show(v);
			}
		});
	}

	/**
	 * 初始化百度地图
	 */
	private void initMap() {
		// Registers this activity for marker and map clicks, which show and hide the address
		// popups.
		baiduMap = map.getMap();
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setOnMapClickListener(this);
		baiduMap.setBuildingsEnabled(true);
		baiduMap.setMyLocationEnabled(true);

	}

	/**
	 * 刷新地图，逻辑部分
	 */
	private void refreshMap() {
		drawMapMarkers();
	}

	private void applyDigitalFont() {
		// One asset typeface is shared by the six numeric readouts; Typeface.createFromAsset fails
		// if the font file is missing.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ds_digbig.ttf");
		go_run_time.setTypeface(typeFace);
		go_wait_time.setTypeface(typeFace);
		go_service_money.setTypeface(typeFace);
		go_run_mileage.setTypeface(typeFace);
		wait_time.setTypeface(typeFace);
		wait_money.setTypeface(typeFace);
	}

	@OnClick(R.id.go_settle)
	void arrive() {
		// Switches to the waiting layout and writes subStatus 5 with a fresh waitTimeStamp. Wait
		// timing starts with atStartPoint true. The button is reset to click_go so the next press
		// continues travel.
		handleBackAction(0);

		beginGO.setVisibility(View.GONE);
		slideView.setVisibility(View.GONE);
		timeberLayout.setVisibility(View.GONE);
		settleLayout.setVisibility(View.VISIBLE);
		jiedanLayout.setVisibility(View.GONE);

		wait_layout_btn.setText(getString(R.string.click_go));
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		dynamicOrder.subStatus = 5;
		dynamicOrder.isCheck = 1;
		dynamicOrder.updateSubStatusAndCheck();
		dynamicOrder.waitTimeStamp = System.currentTimeMillis();
		dynamicOrder.updateWaitTimestamp();
		presenter.startWaitTiming(orderId, orderType, true);
	}

	@OnClick(R.id.go_wait)
	void go_wait() {
		goToNextWayPoint();
	}

	@OnClick(R.id.to_appointment)
	void toAppoint() {
		// Uses the dynamicOrder already loaded instead of re-reading it, then persists subStatus 1
		// before changing the layout.
		dynamicOrder.subStatus = 1;
		dynamicOrder.isCheck = 1;
		dynamicOrder.updateSubStatusAndCheck();
		showGoToPlaceState();
	}

	// 等待、结算
	@OnClick(R.id.wait_layout_btn)
	void waitOrSettle() {
		// The action follows the button's current text, which the state methods set. click_go
		// starts or resumes travel, jiesuan opens settlement, and any other text does nothing.
		String btnText = wait_layout_btn.getText().toString();
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		if (btnText.equals(getString(R.string.click_go))) {
			// The travel timestamp is stored before branching, so it is written even when the
			// location check below fails.
			dynamicOrder.travelTimeStamp = System.currentTimeMillis();
			dynamicOrder.updateTravelTimestamp();

			// From the pickup wait (subStatus 2), travel starts through presenter.startFreight
			// after the location check. From any other status, it resumes locally through
			// showTravelState.
			if (dynamicOrder.subStatus == 2) {
				if (checkLocationSettings()) {
					presenter.startFreight(orderId);
				}
			} else {
				showTravelState();
			}

		} else if (btnText.equals(getString(R.string.jiesuan))) {
			showSettleDialog();
		}
	}

	private void showSettleDialog() {

		// On confirm, one instant closes the current interval: addPauseTime in travel (3) or
		// addOutTime when waiting midway (5). Then subStatus 4 with isCheck 2 is written, timers
		// stop, the order is saved and SettleActivity opens with orderId and orderType before this
		// screen finishes. Cancel only dismisses.
		AlertDialog alertDialog = new AlertDialog.Builder(HYFlowActivity.this)
				.setTitle(getResources().getString(R.string.hint))
				.setMessage(getResources().getString(R.string.settle_hint))
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dynamicOrder.subStatus == 3) {
							long now = System.currentTimeMillis();
							dynamicOrder.addPauseTime(now);
						} else if (dynamicOrder.subStatus == 5) {
							long now = System.currentTimeMillis();
							dynamicOrder.addOutTime(now);
						}
						dynamicOrder.subStatus = 4;
						dynamicOrder.isCheck = 2;
						dynamicOrder.updateSubStatusAndCheck();
						presenter.stopTimers();
						OrderStore.save(dynamicOrder);
						new FeeCalculator(dynamicOrder.orderId, dynamicOrder.orderType);
						Intent intent = new Intent(HYFlowActivity.this, SettleActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderType", orderType);
						startActivity(intent);
						// Speaks a fixed phrase only when voice output is enabled.
						if (AppUtils.isVoiceEnabled()) {
							DriverApp.getInstance().speak("完成服务");
						}
						finish();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * The request code matched in onActivityResult for a picked address that carries lat, lng,
	 * business and detail extras.
	 */
	public static final int ADDRESS_REQUEST_CODE = 1;

	// 显示更多操作
	private void setupMoreMenu() {

		// The ActionMenu is built from the "freight" key and the current subStatus, so
		// dynamicOrder must already be loaded. Each item opens a screen with orderId (plus
		// orderType, except the same-driver list) or dials the company telephone from the driver
		// info.
		moreMenu = new ActionMenu(HYFlowActivity.this, "freight", dynamicOrder.subStatus);
		moreMenu.setOnClickListener(new ActionMenu.OnMenuClickListener() {
			@Override
			public void onMenuClick(View v) {
				switch (v.getId()) {
				case R.id.begin_same_driver:
					// 同类型司机
					Intent same = new Intent(HYFlowActivity.this, SameOrderDriverActivity.class);
					same.putExtra("orderId", orderId);
					startActivity(same);
					break;
				case R.id.begin_cancel_order:
					// 取消订单
					Intent intent = new Intent(HYFlowActivity.this, CancelActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("orderType", orderType);
					startActivity(intent);
					break;
				case R.id.begin_contact:
					// 联系调度
					AppUtils.callPhone(HYFlowActivity.this, DriverApp.getInstance().getDriverInfo().companyTelephone);

					break;
				case R.id.begin_assignment_order:
					// 转单
					Intent turn = new Intent(HYFlowActivity.this, TurnOrderActivity.class);
					turn.putExtra("orderId", orderId);
					turn.putExtra("orderType", orderType);
					startActivity(turn);
					break;
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. Missing lat or lng extras default to 0.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADDRESS_REQUEST_CODE:
				newLat = data.getDoubleExtra("lat", 0);
				newLng = data.getDoubleExtra("lng", 0);
				String business = data.getStringExtra("business");
				String detail = data.getStringExtra("detail");
				newAddress = "";
				// The business name is preferred; detail is used only when business is empty.
				if (StringUtils.isNotEmpty(business)) {
					newAddress = business;
				} else {
					newAddress = detail;
				}
				onEndPointChanged();
				to_place.setVisibility(View.VISIBLE);
				endIcon.setVisibility(View.VISIBLE);
				// hyOrder is reloaded after onEndPointChanged has saved the new end.
				hyOrder = HYOrder.findByID(orderId);
				break;
			}
		}
	}

	/**
	 * Hold the picked end point between onActivityResult and onEndPointChanged.
	 */
	private Double newLat;
	private Double newLng;
	private String newAddress;

	// 修改目的地
	@Override
	public void onEndPointChanged() {
		// Reads newLat, newLng and newAddress, so onActivityResult must set them first. The picked
		// point goes into hyOrder and into the last waypoint, which stands for the destination.
		// Both are persisted, then wayPoints is reloaded and the map redrawn. wayPoints must not
		// be empty.
		hyOrder.endLat = newLat;
		hyOrder.endLng = newLng;
		hyOrder.toPlace = newAddress;
		hyOrder.updateEndAddr();

		WayPoint last = wayPoints.get(wayPoints.size() - 1);
		last.lat = newLat;
		last.lng = newLng;
		last.address = newAddress;
		last.update();
		wayPoints = WayPoint.findByOrderId(orderId);
		drawMapMarkers();
	}

	@Override
	public void onPlaceCleared() {

	}

	@Override
	public void refreshOrder(DynamicOrder order) {
		// Takes the order handed in and rewrites every readout from it and a new FeeCalculator.
		// These are the same figures as showTravelState, plus the wait fee and wait time.
		this.dynamicOrder = order;
		Log.e("orderMsg", "HYFlow adjustComplete");
		feeCalculator = new FeeCalculator(orderId, orderType);
		go_service_money.setText(String.valueOf(feeCalculator.totalFee));
		currentFee.setText(String.valueOf(feeCalculator.totalFee - order.changedFee));
		go_run_mileage.setText(AppUtils.formatKm((order.mileage + order.changedMileage) / 1000.0));
		go_wait_time.setText(String.valueOf(order.waitedTime));
		go_run_time.setText(String.valueOf(order.travelTime));
		wait_money.setText(String.valueOf(feeCalculator.waitFee));
		wait_time.setText(String.valueOf(order.waitedTime));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (map != null) {
			map.onDestroy();
		}
	}

	@Override
	public void onClick(View v) {
		// Chooses whom to call from subStatus. For 0, 1, 2, 7 and -1 it calls the passenger, for 3
		// the next stop (sequence pointNo+1), and for 5 the current stop. In any other status, or
		// when no stop matches, the empty WayPoint has no phone and nothing is dialled. If stops
		// share a sequence, the last one in the list wins.
		switch (v.getId()) {
		case R.id.call_client:
			WayPoint waypoint = new WayPoint();
			dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
			if (dynamicOrder.subStatus == 1
					|| dynamicOrder.subStatus == 2
					|| dynamicOrder.subStatus == 0
					|| dynamicOrder.subStatus == -1
					|| dynamicOrder.subStatus == 7) {
				waypoint.phone = hyOrder.passengerPhone;

			} else if (dynamicOrder.subStatus == 3) {
				List<WayPoint> ways = WayPoint.findByOrderId(orderId);
				for (WayPoint way : ways) {
					if (way.sequence == dynamicOrder.pointNo + 1) {
						waypoint = way;
					}
				}
			} else if (dynamicOrder.subStatus == 5) {
				List<WayPoint> ways = WayPoint.findByOrderId(orderId);
				for (WayPoint way : ways) {
					if (way.sequence == dynamicOrder.pointNo) {
						waypoint = way;
					}
				}
			}
			if (StringUtils.isNotEmpty(waypoint.phone)) {
				AppUtils.callPhone(this, waypoint.phone);
			}
			break;
		}
	}

	/**
	 * The wait time is shown, and the wait fee is recomputed.
	 */
	@Override
	public void updateWaitTime(int waitTime) {
		wait_time.setText(String.valueOf(waitTime));
		Log.e("orderMsg", "HYFlow changeWaitTimeAndFee");
		feeCalculator = new FeeCalculator(orderId, orderType);
		wait_money.setText(String.valueOf(feeCalculator.waitFee));
	}

	@Override
	public void onTimeTick(long seconds) {

	}

	@Override
	public void onArriveCheck() {
		// Acts only in subStatus 1, reporting arrival through presenter.arriveFreight. The check
		// is ignored in every other state.
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		if (dynamicOrder.subStatus == 1) {
			presenter.arriveFreight(orderId);
		}
	}

	@Override
	public void updateTravelTime(int minutes) {
		// The minutes are shown exactly as passed in, while the fee and wait readouts come from
		// the stored order.
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		Log.e("orderMsg", "HYFlow showTravelTimeAndFee");
		feeCalculator = new FeeCalculator(orderId, orderType);
		go_run_time.setText(String.valueOf(minutes));
		go_service_money.setText(String.valueOf(feeCalculator.totalFee));
		currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
		go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Maps the marker's zIndex back to a stop, as drawMapMarkers assigns it. zIndex 1 is the
		// start (sequence 0), 2 is the destination (last sequence), and 3 up to wayPoints.size()
		// is a middle stop at index zIndex-2. For example, zIndex 4 shows wayPoints.get(2).
		// Returning false leaves the map's default marker handling in place.
		baiduMap.hideInfoWindow();
		List<WayPoint> ways = WayPoint.findByOrderId(orderId);
		if (marker.getZIndex() == 1) {

			for (WayPoint way : ways) {
				if (way.sequence == 0) {
					showAddressPopup(way.address, way.contacts, way.lat, way.lng, baiduMap);
				}
			}
		} else if (marker.getZIndex() == 2) {
			for (WayPoint way : ways) {
				if (way.sequence == ways.size() - 1) {
					showAddressPopup(way.address, way.contacts, way.lat, way.lng, baiduMap);
				}
			}
		} else if (marker.getZIndex() <= wayPoints.size()) {
			WayPoint way = wayPoints.get(marker.getZIndex() - 2);
			showAddressPopup(way.address, way.contacts, way.lat, way.lng, baiduMap);
		}
		return false;
	}

	public void showAddressPopup(String address, String name, double lat, double lng, BaiduMap baiduMap) {

		// Renders the popup layout into a bitmap and shows it as an InfoWindow at the stop,
		// shifted by -100 on the y axis. onMapClick hides it again.
		View popup = LayoutInflater.from(HYFlowActivity.this).inflate(R.layout.biger_address_pop, null);
		TextView txtAddress = popup.findViewById(R.id.txt_address);
		TextView txtName = popup.findViewById(R.id.txt_name);
		txtAddress.setText(address);
		txtName.setText(name);
		BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(popup);
		InfoWindow infoWindow = new InfoWindow(descriptor, new LatLng(lat, lng), -100, null);
		LogUtils.debug("datadata", "showInfoWindow");
		baiduMap.showInfoWindow(infoWindow);
	}

	private void showInTransitState() {
		// Shows the meter layout for subStatus 3. The stop button is labelled for the next stop,
		// and the header shows that stop's contact and address.
		handleBackAction(1);
		showStartMarker = false;
		showEndMarker = true;
		showWayPointMarkers = true;
		beginGO.setVisibility(View.GONE);
		settleLayout.setVisibility(View.GONE);
		timeberLayout.setVisibility(View.VISIBLE);
		jiedanLayout.setVisibility(View.GONE);
		slideView.setVisibility(View.GONE);
		notTimeLayout.setVisibility(View.GONE);
		title.setText(getString(R.string.zhi_xing_zhong));
		// With four waypoints, pointNo 0 gives the waypoint label plus 1 and pointNo 1 gives plus
		// 2. pointNo 2, where the next stop is the last, gives arrive_end.
		if (dynamicOrder.pointNo < wayPoints.size() - 2) {
			goWaitTxt.setText(getResources().getString(R.string.arrive_way_point) + (dynamicOrder.pointNo + 1));
		} else {
			goWaitTxt.setText(getResources().getString(R.string.arrive_end));
		}
		cus_name.setText(wayPoints.get(dynamicOrder.pointNo + 1).contacts);
		to_place.setText(wayPoints.get(dynamicOrder.pointNo + 1).address);
		baiduMap.clear();
		drawMapMarkers();

		setupMoreMenu();
		// A first location record is written only when the order has none yet and a fix has
		// already arrived.
		if (null == LocationInfo.findLastByDriverIdAndOrderIdAndOrderType(DriverApp.getInstance().getDriverId(),
				orderId, orderType) && null != lastLocation) {
			LocService.saveLocation(lastLocation, dynamicOrder);
		}
	}

	private void refreshOrderState() {

		// Re-reads the progress record. Both the base class order and dynamicOrder must exist, or
		// the order screens close with a toast.
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		if (order != null && dynamicOrder != null) {
			feeCalculator = new FeeCalculator(orderId, orderType);
			go_service_money.setText(String.valueOf(feeCalculator.totalFee));
			go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));

			go_wait_time.setText(String.valueOf(dynamicOrder.waitedTime));
			go_run_time.setText(String.valueOf(dynamicOrder.travelTime));
			wait_money.setText(String.valueOf(feeCalculator.waitFee));
			wait_time.setText(String.valueOf(dynamicOrder.waitedTime));

			currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
			currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));

			// subStatus 0 is accepted, 1 heading to pickup, 2 waiting at pickup, 3 travelling, 5
			// waiting midway, 7 not yet time, and -1 not accepted. The -1 case draws its route and
			// markers here. Status 4 or any other value leaves the layout untouched.
			if (dynamicOrder.subStatus == 0) {
				showAcceptedState();
			} else if (dynamicOrder.subStatus == 1) {
				showGoToPlaceState();
			} else if (dynamicOrder.subStatus == 2) {
				showWaitUserState(false);
			} else if (dynamicOrder.subStatus == 3) {
				showInTransitState();
			} else if (dynamicOrder.subStatus == 5) {
				showMidwayWaitState();
			} else if (dynamicOrder.subStatus == -1) {
				drawRouteToDestination();
				title.setText(getString(R.string.wei_jie_dan));

				showStartMarker = true;
				showEndMarker = true;
				showWayPointMarkers = true;
				drawMapMarkers();
			} else if (dynamicOrder.subStatus == 7) {
				showNotTimeState();
			}
		} else {
			ToastUtils.show(DriverApp.getInstance(), "当前订单不存在");
			ActivityStack.getInstance().finishOrderActivities();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the presenter's timers while the screen is hidden; onResume restarts travel
		// timing.
		presenter.stopTimers();
		map.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refreshOrderState can finish the activity, so the isFinishing check keeps the map and
		// timers from starting on a closing screen.
		refreshOrderState();
		if (isFinishing()) {
			return;
		}
		map.onResume();
		presenter.resumeTravelTiming(orderId, orderType);
		// Markers and the status route are drawn once the map has loaded, not right away.
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				refreshMap();
				drawRouteByStatus();
			}
		});
		// When the order has a memo or any of the receipt, flitting or receivedPay flags, a closed
		// panel is opened 200 ms later through beginXiaLa.
		if (StringUtils.isNotEmpty(hyOrder.memo) || hyOrder.receipt || hyOrder.flitting || hyOrder.receivedPay) {
			if (panelCollapsed) {

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						beginXiaLa();
					}
				}, 200);
			}
		}
		// Calling is hidden only while the order is not accepted.
		if (dynamicOrder.subStatus == -1) {
			call_client.setVisibility(View.GONE);
		} else {
			call_client.setVisibility(View.VISIBLE);
		}
	}

	private void drawRouteByStatus() {
		// Statuses 0 and -1 route through all stops to the end, 1 routes to the pickup, and 3 and
		// 5 route through the remaining stops. Statuses 2, 4 and 7 draw no route.
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		if (dynamicOrder.subStatus == 0) {
			drawRouteToDestination();
		} else if (dynamicOrder.subStatus == 1) {
			drawRouteToStart();
		} else if (dynamicOrder.subStatus == 2) {
			// 等待用户时不画路线
		} else if (dynamicOrder.subStatus == 3) {
			drawRouteWithWayPoints();
		} else if (dynamicOrder.subStatus == 5) {
			drawRouteWithWayPoints();
		} else if (dynamicOrder.subStatus == -1) {
			drawRouteToDestination();
		}
	}

	/**
	 * 画线连接到终点
	 */
	private void drawRouteToDestination() {
		BDLocation myLocation = DriverApp.getInstance().getBdLocation();
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

		// Without a location fix, nothing is drawn.
		if (null != myLocation) {
			LatLng myBdLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			DrivingRoutePlanOption option = new DrivingRoutePlanOption();
			option.from(PlanNode.withLocation(myBdLatLng));
			// When an end point is set (both coordinates nonzero), every waypoint except the last
			// becomes a pass-by node, index 0 included, and the end is the target. Otherwise the
			// route ends at the pickup.
			if (hyOrder.endLat != 0.0 && hyOrder.endLng != 0.0) {
				List<PlanNode> passNodes = new ArrayList<>();
				for (int i = 0; i < wayPoints.size(); i++) {
					if (i != wayPoints.size() - 1) {
						WayPoint way = wayPoints.get(i);
						passNodes.add(PlanNode.withLocation(new LatLng(way.lat, way.lng)));
					}
				}
				PlanNode endNode = PlanNode.withLocation(new LatLng(hyOrder.endLat, hyOrder.endLng));
				option.to(endNode);
				option.passBy(passNodes);
			} else {
				PlanNode startNode = PlanNode.withLocation(new LatLng(hyOrder.startLat, hyOrder.startLng));
				option.to(startNode);
			}
			searchRoute(option, baiduMap);
		}
	}

	private void drawRouteToStart() {
		BDLocation myLocation = DriverApp.getInstance().getBdLocation();
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

		if (null != myLocation) {
			LatLng myBdLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			DrivingRoutePlanOption option = new DrivingRoutePlanOption();
			option.from(PlanNode.withLocation(myBdLatLng));
			// Routes from the current fix straight to the pickup coordinates, with no pass-by
			// nodes.
			PlanNode endNode = PlanNode.withLocation(new LatLng(hyOrder.startLat, hyOrder.startLng));
			option.to(endNode);
			searchRoute(option, baiduMap);
		}
	}

	private void drawRouteWithWayPoints() {
		BDLocation myLocation = DriverApp.getInstance().getBdLocation();
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

		if (null != myLocation) {
			LatLng myBdLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			DrivingRoutePlanOption option = new DrivingRoutePlanOption();
			option.from(PlanNode.withLocation(myBdLatLng));
			if (hyOrder.endLat != 0.0 && hyOrder.endLng != 0.0) {
				List<PlanNode> passNodes = new ArrayList<>();
				for (int i = 0; i < wayPoints.size(); i++) {
					// Only stops after pointNo and before the last are passed. With five waypoints
					// and pointNo 1, indices 2 and 3 are passed and the route ends at hyOrder's
					// end point.
					if (i > dynamicOrder.pointNo) {
						if (i != wayPoints.size() - 1) {
							LogUtils.debug("tag", i + "-------");
							WayPoint way = wayPoints.get(i);
							passNodes.add(PlanNode.withLocation(new LatLng(way.lat, way.lng)));
						}
					}
				}
				PlanNode endNode = PlanNode.withLocation(new LatLng(hyOrder.endLat, hyOrder.endLng));
				option.to(endNode);
				option.passBy(passNodes);
			} else {
				PlanNode endNode = PlanNode.withLocation(new LatLng(hyOrder.startLat, hyOrder.startLng));
				option.to(endNode);
			}
			searchRoute(option, baiduMap);

		}
	}

	// 在地图上画Marker
	private void drawMapMarkers() {
		// Redraws the whole overlay. It shows the driver's position with a custom icon, then adds
		// the start marker (zIndex 1), the end marker (zIndex 2) when one is set, and the middle
		// stops. After that the camera fits every stop plus myLat and myLng, and the status route
		// is drawn.
		baiduMap.clear();

		BDLocation myLocation = DriverApp.getInstance().getBdLocation();
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(myLocation.getLatitude())
				.longitude(myLocation.getLongitude())
				.direction(myLocation.getDirection()).build();

		MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
				BitmapDescriptorFactory.fromResource(R.mipmap.zhuanche_marker_icon));
		baiduMap.setMyLocationData(locData);
		baiduMap.setMyLocationConfigeration(config);

		BitmapDescriptor startDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.freight_start);
		MarkerOptions startMarker = new MarkerOptions().position(new LatLng(hyOrder.startLat, hyOrder.startLng))
				.icon(startDescriptor).zIndex(1);
		baiduMap.addOverlay(startMarker);

		if (hyOrder.endLat != 0.0 && hyOrder.endLng != 0.0) {
			BitmapDescriptor endDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.freight_end);
			MarkerOptions endMarker = new MarkerOptions().position(new LatLng(hyOrder.endLat, hyOrder.endLng))
					.icon(endDescriptor).zIndex(2);
			baiduMap.addOverlay(endMarker);
		}

		List<LatLng> boundsPoints = new ArrayList<>();

		for (int i = 0; i < wayPoints.size(); i++) {

			// Index 0 and the last index are skipped because the start and end markers cover them.
			// Labels use i, so the first middle stop reads 1 and gets zIndex 3.
			if (i != 0 && i != wayPoints.size() - 1) {
				WayPoint way = wayPoints.get(i);
				View view = LayoutInflater.from(this).inflate(R.layout.freight_jing_layout, null);
				TextView tv = view.findViewById(R.id.jing_number);
				tv.setText("" + i);
				BitmapDescriptor wayDescriptor = BitmapDescriptorFactory.fromView(view);
				MarkerOptions wayMarker = new MarkerOptions().position(new LatLng(way.lat, way.lng))
						.icon(wayDescriptor).zIndex(i + 2);
				baiduMap.addOverlay(wayMarker);
				boundsPoints.add(new LatLng(way.lat, way.lng));
			}
		}

		boundsPoints.add(new LatLng(hyOrder.startLat, hyOrder.startLng));
		if (hyOrder.endLat != 0.0 && hyOrder.endLng != 0.0) {
			boundsPoints.add(new LatLng(hyOrder.endLat, hyOrder.endLng));
		}

		LatLngBounds latLngBounds = BoundsUtil.calculateBounds(boundsPoints, new LatLng(myLat, myLng));
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(latLngBounds));
		drawRouteByStatus();
	}

	@Override
	protected void handleLocation(BDLocation loc) {
		// On each fix, it keeps the converted location and updates the driver icon when the map
		// exists. The camera follows the driver only in states 3 and 5. The mileage and fee
		// readouts are refreshed from storage on every fix.
		super.handleLocation(loc);
		lastLocation = LocationConverter.convert(loc);
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);

		if (baiduMap != null) {
			myLat = loc.getLatitude();
			myLng = loc.getLongitude();
			MyLocationData locData = new MyLocationData.Builder().latitude(loc.getLatitude())
					.longitude(loc.getLongitude()).direction(loc.getDirection()).build();

			MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
					true, BitmapDescriptorFactory.fromResource(R.mipmap.zhuanche_marker_icon));

			baiduMap.setMyLocationData(locData);
			baiduMap.setMyLocationConfigeration(config);
			if (dynamicOrder.subStatus == 3
					|| dynamicOrder.subStatus == 5) {
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(myLat, myLng)));
			}
		}

		Log.e("orderMsg", "HYFlow changeMapLocAndMeterMoney");
		feeCalculator = new FeeCalculator(orderId, orderType);
		go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));
		go_service_money.setText(String.valueOf(feeCalculator.totalFee));
		currentMileage.setText(AppUtils.formatKm(dynamicOrder.mileage / 1000.0));
		currentFee.setText(String.valueOf(feeCalculator.totalFee - dynamicOrder.changedFee));
	}

	private void toggleExpandPanel(boolean collapsed) {
		// On collapse, the icon swap waits until the animation fraction reaches 0, so the expand
		// icon returns only once the panel is fully closed. On expand, the icons swap at once and
		// the listener is replaced by an empty one, so a leftover collapse listener cannot undo
		// the swap mid-animation.
		if (collapsed) {
			expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
				@Override
				public void onExpansionUpdate(float expansionFraction) {

					com.baidu.android.common.logging.Log.e("expansionFraction",
							"expansionFraction 1 -->" + expansionFraction);
					if (expansionFraction == 0) {
						com.baidu.android.common.logging.Log.e("expansionFraction",
								"expansionFraction a -->" + expansionFraction);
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
			expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
				@Override
				public void onExpansionUpdate(float expansionFraction) {
				}
			});
			expandableLayout.expand();
		}
	}

	private void rotateView(View view, int startAngle, int endAngle) {
		if (view != null) {
			// Rotates around the view's centre over 100 ms. setFillAfter keeps the end angle, so
			// the collapse icon stays turned 180 degrees until it is rotated back. A null view is
			// ignored.
			RotateAnimation ra = new RotateAnimation(startAngle, endAngle, RotateAnimation.RELATIVE_TO_SELF,
					0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(100);
			ra.setFillAfter(true);
			view.startAnimation(ra);
		}
	}

	/**
	 * Records arrival at the next stop. waitTimeStamp and a pause entry get the same instant,
	 * pointNo advances, then subStatus 5 is written and wait timing starts with atStartPoint
	 * false.
	 */
	public void arriveAtWayPoint() {

		showStartMarker = false;
		showEndMarker = true;
		showWayPointMarkers = true;

		beginGO.setVisibility(View.GONE);
		slideView.setVisibility(View.GONE);
		timeberLayout.setVisibility(View.GONE);
		settleLayout.setVisibility(View.VISIBLE);

		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		long now = System.currentTimeMillis();
		dynamicOrder.waitTimeStamp = now;
		dynamicOrder.updateWaitTimestamp();
		dynamicOrder.addPauseTime(now);

		// pointNo is capped at the last index, so a repeated arrival at the end keeps it there.
		if (dynamicOrder.pointNo < wayPoints.size() - 1) {
			dynamicOrder.pointNo = dynamicOrder.pointNo + 1;
		}
		dynamicOrder.updatePointNo();

		wait_layout_btn.setText(getString(R.string.click_go));
		// Re-read after updatePointNo, so the status write starts from the record that already
		// holds the new pointNo.
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		dynamicOrder.subStatus = 5;
		dynamicOrder.isCheck = 1;
		dynamicOrder.updateSubStatusAndCheck();

		presenter.startWaitTiming(orderId, orderType, false);

		handleBackAction(0);

		baiduMap.clear();
		drawMapMarkers();
		drawRouteWithWayPoints();

	}

	private void goToNextWayPoint() {

		// When the next stop is the destination (pointNo equals size minus 2), arrival is recorded
		// locally and the button turns to jiesuan. Otherwise the hyReach request for the next
		// waypoint must answer code 0 before arriveAtWayPoint runs. With four waypoints, pointNo 0
		// or 1 sends the request and pointNo 2 stays local.
		if (dynamicOrder.pointNo == wayPoints.size() - 2) {
			arriveAtWayPoint();
			wait_layout_btn.setText(getResources().getString(R.string.jiesuan));
		} else {
			showLoading(false);
			dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
			WayPoint way = wayPoints.get(dynamicOrder.pointNo + 1);
			Map<String, String> info = new HashMap<>();
			info.put("waypointId", String.valueOf(way.id));
			info.put("orderId", String.valueOf(orderId));
			// The sign is built from exactly the waypointId and orderId values sent in the
			// request.
			String sign = AppUtils.getSign(info);
			ErrorMessages
					.createService(ApiService.class)
					.hyReach(way.id, orderId, "YOUR_APP_KEY",
							sign, "YOUR_APP_TOKEN")
					.enqueue(new Callback<NormalBody>() {
						@Override
						public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
							// A non-200 reply is passed to onFailure with nulls, which hides the
							// loading view and shows the network error.
							if (response.code() == 200) {
								dismissLoading();
								NormalBody body = response.body();
								if (body.code == 0) {
									arriveAtWayPoint();
								} else {
									ToastUtils.show(HYFlowActivity.this, ErrorMessages.getMessage(
											HYFlowActivity.this, body.code));
								}
							} else {
								onFailure(null, null);
							}
						}

						@Override
						public void onFailure(Call<NormalBody> call, Throwable t) {
							dismissLoading();
							ToastUtils.show(HYFlowActivity.this, ErrorMessages.getMessage(HYFlowActivity.this, ErrorMessages.NETWORK_ERROR));
						}
					});
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (baiduMap != null) {
			baiduMap.hideInfoWindow();
		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	@OnClick(R.id.mileage_add)
	void mileageAdd() {
		// The typed text is re-read first, so a manual edit is the base for the step; unreadable
		// text counts as 0. For example, "5" becomes 6 kilometres.
		readMileageInput();
		mileageDelta += 1;
		mileageEdit.setText(String.valueOf(mileageDelta));
	}

	@OnClick(R.id.mileage_sub)
	void mileageSub() {
		readMileageInput();
		mileageDelta -= 1;
		mileageEdit.setText(String.valueOf(mileageDelta));
	}

	@OnClick(R.id.fee_add)
	void feeAdd() {
		// Steps by 10 from the typed value, so "25" becomes 35.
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

	@OnClick(R.id.sure_change)
	void sureChange() {
		// mileageDelta is in kilometres and stored in metres, so 3 becomes 3000. changedFee is
		// replaced, while shouldCash moves by the difference from the previous changedFee.
		readFeeInput();
		readMileageInput();
		// Nothing is stored unless both checks pass. Fee example: shouldCash 100, changedFee 20
		// and feeDelta 50 give 130, which is allowed and becomes the new shouldCash with
		// changedFee 50. A feeDelta of -90 gives -10 and is refused.
		if (dynamicOrder.mileage + mileageDelta < 0.0) {
			ToastUtils.show(this, getString(R.string.mileage_too_small));
		} else if (dynamicOrder.shouldCash - dynamicOrder.changedFee + feeDelta < 0.0) {
			ToastUtils.show(this, getString(R.string.fee_too_small));
		} else {
			dynamicOrder.changedMileage = mileageDelta * 1000;
			dynamicOrder.shouldCash += feeDelta - dynamicOrder.changedFee;
			dynamicOrder.changedFee = feeDelta;
			dynamicOrder.updateChangedMileageAndFee();
			dynamicOrder.updateFee();
			// 每次调节完更改两个总数
			cheatingLayout.setVisibility(View.GONE);
			mileageTop.setVisibility(View.VISIBLE);
			feeTop.setVisibility(View.VISIBLE);
			feeCalculator = new FeeCalculator(orderId, orderType);
			go_run_mileage.setText(AppUtils.formatKm((dynamicOrder.mileage + dynamicOrder.changedMileage) / 1000.0));
			go_service_money.setText(String.valueOf(feeCalculator.totalFee));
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
		// The panel opens only when the order is not fixPrice and the stored justPrice setting is
		// on. It is prefilled with the current adjustments, the mileage in kilometres. The
		// watchers are added on the first opening only, so repeated long presses do not stack
		// them. The press is consumed in every case.
		if (!hyOrder.fixPrice) {
			SettingInfo settingInfo = SettingInfo.findOne();
			if (settingInfo.justPrice) {
				mileageEdit.setText(String.valueOf(dynamicOrder.changedMileage / 1000));
				feeEdit.setText(String.valueOf(dynamicOrder.changedFee));
				cheatingLayout.setVisibility(View.VISIBLE);
				if (!watchersAdded) {
					setupInputWatchers();
					watchersAdded = true;
				}
			}
			return true;
		}
		return true;
	}

	@Bind(R.id.current_mileage)
	TextView currentMileage;
	@Bind(R.id.current_fee)
	TextView currentFee;
	@Bind(R.id.cheating_layout)
	LinearLayout cheatingLayout;
	@Bind(R.id.mileage_edit)
	EditText mileageEdit;
	@Bind(R.id.fee_edit)
	EditText feeEdit;

	@Bind(R.id.mileage_top)
	View mileageTop;
	@Bind(R.id.fee_top)
	View feeTop;
	/**
	 * Pending panel values, in kilometres and fee units. They are re-read from the edit fields
	 * before each use.
	 */
	private int mileageDelta;
	private int feeDelta;
	/**
	 * Shared by both top views, so a tap on either one cancels the pending restore of the other.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private boolean watchersAdded; // the edit watchers are added at the first long press only

	private void readMileageInput() {
		try {
			// Empty or non-numeric text gives 0.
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

	private void setupInputWatchers() {

		mileageEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Strips leading zeros ("007" becomes "7") and clamps the value to 0..1000. Each
				// setText re-enters this watcher, which stops once the text is already normalised.
				if (StringUtils.isNotEmpty(editable.toString())) {
					int mileage = Integer.parseInt(editable.toString());
					if (editable.toString().startsWith("0") && editable.toString().length() > 1) {
						mileageEdit.setText(String.valueOf(mileage));
					}

					if (mileage > 1000) {
						mileageEdit.setText(String.valueOf(1000));
					}
					if (mileage < 0) {
						mileageEdit.setText(String.valueOf(0));
					}
					// The cursor length comes from the text before any replacement, so it can
					// exceed the new text; that exception is caught and ignored.
					try {
						mileageEdit.setSelection(editable.toString().length());
					} catch (IndexOutOfBoundsException ie) {

					}
				}
			}
		});

		feeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rules for the fee, with an upper limit of 10000.
				if (StringUtils.isNotEmpty(s.toString())) {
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
						feeEdit.setSelection(s.toString().length());
					} catch (IndexOutOfBoundsException ie) {

					}
				}
			}
		});

		mileageTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A pending restore from an earlier tap is cancelled, so only the latest tap's
				// task runs.
				if (timer != null || timerTask != null) {
					timer.cancel();
					timerTask.cancel();
				}
				// Hides the view now. 500 ms later, it collapses the panel and shows the view
				// again, posted to the UI thread because the Timer runs on its own thread.
				mileageTop.setVisibility(View.GONE);
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toggleExpandPanel(true);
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
								toggleExpandPanel(true);
								feeTop.setVisibility(View.VISIBLE);

							}
						});
					}
				};
				timer.schedule(timerTask, 500);

			}
		});

	}

	@OnClick(R.id.start_click_go)
	void startGo() {
		// presenter.startFreight is called only when checkLocationSettings passes.
		if (checkLocationSettings()) {
			presenter.startFreight(orderId);
		}
	}

	@OnClick(R.id.start_click_wait)
	void startWait() {
		// hyOrder.time is in epoch milliseconds; waiting cannot start before that time.
		if (System.currentTimeMillis() < hyOrder.time) {
			ToastUtils.show(this, getString(R.string.not_time_cant_wait));
		} else {
			// Enters the pickup wait with atStartPoint true.
			showWaitUserState(true);
		}
	}

	@OnClick(R.id.jiedan_btn)
	void jiedan() {
		showLoading(false);
		// On body code 0, subStatus 0 is written locally and the accepted layout is shown. Another
		// body code shows its mapped message, and a non-200 reply goes through onFailure for the
		// network message. Loading is dismissed in every path.
		WorkActivity.acceptOrder(orderId, orderType, new Callback<NormalBody>() {
			@Override
			public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
				dismissLoading();
				if (response.code() == 200) {
					NormalBody body = response.body();
					if (body.code == 0) {
						DynamicOrder acceptedOrder = DynamicOrder.findByIDAndType(orderId, orderType);
						acceptedOrder.subStatus = 0;
						acceptedOrder.isCheck = 1;
						acceptedOrder.updateSubStatusAndCheck();
						showAcceptedState();
					} else {
						ToastUtils.show(HYFlowActivity.this, ErrorMessages.getMessage(HYFlowActivity.this,
								body.code));
					}
				} else {
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(Call<NormalBody> call, Throwable t) {
				dismissLoading();
				ToastUtils.show(HYFlowActivity.this, ErrorMessages.getMessage(HYFlowActivity.this, ErrorMessages.NETWORK_ERROR));
			}
		});
	}

	@OnClick(R.id.refuse_btn)
	void refuse() {
		final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// After confirmation, the text typed in the dialog is sent with the refusal.
				// Success closes all order screens, and errors are reported as in jiedan.
				WorkActivity.refuseOrder(orderId, orderType, builder.getInput(), new Callback<NormalBody>() {
					@Override
					public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
						dismissLoading();
						if (response.code() == 200) {
							NormalBody body = response.body();
							if (body.code == 0) {
								ActivityStack.getInstance().finishOrderActivities();
							} else {
								ToastUtils.show(HYFlowActivity.this, ErrorMessages.getMessage(HYFlowActivity.this,
										body.code));
							}
						} else {
							onFailure(null, null);
						}
					}

					@Override
					public void onFailure(Call<NormalBody> call, Throwable t) {
						dismissLoading();
						ToastUtils.show(HYFlowActivity.this, ErrorMessages.getMessage(HYFlowActivity.this, ErrorMessages.NETWORK_ERROR));
					}
				});
			}
		});
		ConfirmDialog confirmDialog = builder.create();
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.show();

	}

	@OnClick(R.id.navigation)
	void navigation() {
		WayPoint point = null;
		dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
		// The target depends on subStatus. For 0, 1 and -1 it is the pickup from hyOrder, for 2, 3
		// and 7 the stop with sequence pointNo+1, and for 5 the current stop. Any other status, or
		// no matching stop, leaves point null and shows the invalid-place toast.
		if (dynamicOrder.subStatus == 1 || dynamicOrder.subStatus == 0 || dynamicOrder.subStatus == -1) {
			point = new WayPoint();
			point.address = hyOrder.fromPlace;
			point.lat = hyOrder.startLat;
			point.lng = hyOrder.startLng;
		} else if (dynamicOrder.subStatus == 3 || dynamicOrder.subStatus == 7 || dynamicOrder.subStatus == 2) {
			for (WayPoint way : WayPoint.findByOrderId(orderId)) {
				if (way.sequence == dynamicOrder.pointNo + 1) {
					point = way;
				}
			}
		} else if (dynamicOrder.subStatus == 5) {
			for (WayPoint way : WayPoint.findByOrderId(orderId)) {
				if (way.sequence == dynamicOrder.pointNo) {
					point = way;
				}
			}
		}
		if (point != null) {
			SelectDaohangDialog dialog = new SelectDaohangDialog();
			// The dialog receives both coordinate pairs in a Bundle, plus the address and this
			// activity.
			Bundle bundle = new Bundle();
			bundle.putDouble("myLat", myLat);
			bundle.putDouble("myLng", myLng);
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
}
