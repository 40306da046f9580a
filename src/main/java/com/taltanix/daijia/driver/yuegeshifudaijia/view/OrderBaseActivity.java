/*
 * Base screen for one in-progress order, looked up by the "orderId" and "orderType" intent extras.
 * onCreate loads the order record and its DynamicOrder state, and starts the location service only
 * when both exist. While the screen is started, two receivers pass location fixes to the
 * handleLocation hook and react to cancel, recover or complete broadcasts for this order.
 * Orientation changes swap between the flow, taximeter and middle-wait screens based on
 * dynamicOrder.subStatus. Subclasses also get a driving-route overlay, an action menu, a settle
 * dialog and an incremental fee helper, all of which assume onCreate has already filled orderId,
 * orderType and dynamicOrder.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;

import util.OrderStore;
import util.ToastUtils;
import util.AppUtils;
import util.OrderCancelNotifier;
import util.FeeCalculator;

import base.BasePresenter;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj.DJFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy.HYFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt.PTFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc.ZCFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx.ZXFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ActionMenu;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.RouteOverlay;

import java.util.List;

/**
 * Of the route-plan callbacks, only driving results are acted on; the walking, transit and biking
 * callbacks are empty.
 */
public class OrderBaseActivity extends BaseActivity implements OnGetRoutePlanResultListener {

    /**
     * The receiver for this action is registered with a permission string, so only senders holding
     * that permission reach CancelReceiver.
     */
    public static final String ACTION_ORDER_CANCEL = "com.taltanix.daijia.driver.yuegeshifudaijia.ACTION_ORDER_CANCEL";
    /**
     * Values of the "type" extra in a cancel broadcast; any other value, including the
     * missing-extra default of -1, shows the recover message.
     */
    public static final int ACTION_TYPE_DELETE = 0;//删除
    public static final int ACTION_TYPE_RECOVER = 1;//恢复
    public static final int ACTION_TYPE_COMPLETE = 2;//完成
    protected RoutePlanSearch routeSearch;
    /**
     * Static, so it is shared by every instance and reassigned on each onCreate.
     */
    protected static DriverApp driverApp;
    public static final int FLAG_RESUME = 1;
    public static final int FLAG_NONE = 0;
    /**
     * Marks a screen opened by startFlowActivity; handleBackAction consumes it once and then
     * resets flag to FLAG_NONE.
     */
    public static final int FLAG_FROM_FLOW = 0x99;


    /**
     * Set to false in onCreate when either the order or its dynamic state cannot be found.
     */
    protected boolean orderExists = true;

    protected BaseOrder order;
    protected DynamicOrder dynamicOrder;
    protected String orderType;//订单类型
    protected long orderId;
    /**
     * Set by searchRoute before the asynchronous search runs, so the result callback knows which
     * map to draw on; null until searchRoute is first called.
     */
    private BaiduMap baiduMap;
    protected boolean forceLand;
    public LocationReceiver locationReceiver;
    public CancelReceiver cancelReceiver;
    /**
     * The initial 2 never survives, because onCreate overwrites it with the "flag" extra, which
     * defaults to FLAG_NONE.
     */
    protected int flag = 2;


    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // Draws only when the search succeeds and returns at least one line, and then only the
        // first line; a failed search leaves the map unchanged.
        if (drivingRouteResult != null && drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<DrivingRouteLine> linesList = drivingRouteResult.getRouteLines();
            if (linesList != null && linesList.size() != 0) {
                DrivingRouteLine drivingRouteLine = linesList.get(0);
                if (baiduMap != null) {
                    // Each successful result adds a new overlay; nothing here removes overlays
                    // left by earlier searches.
                    RouteOverlay routeOverlay = new RouteOverlay(baiduMap);
                    routeOverlay.setData(drivingRouteLine);
                    routeOverlay.addToMap();
                }
            }
        }
    }


    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * The map must be stored before drivingSearch, because the result arrives later through
     * onGetDrivingRouteResult.
     */
    protected void searchRoute(DrivingRoutePlanOption routePlanOption, BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
        routeSearch.drivingSearch(routePlanOption);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives orderId 0.
        orderId = getIntent().getLongExtra("orderId", 0);
        orderType = getIntent().getStringExtra("orderType");
        Log.e("orderMsg", "orderId:" + orderId + "\n" + "orderType:" + orderType);
        driverApp = DriverApp.getInstance();
        routeSearch = RoutePlanSearch.newInstance();
        // Route results come back to this activity through the OnGetRoutePlanResultListener
        // callbacks above.
        routeSearch.setOnGetRoutePlanResultListener(this);
        forceLand = AppConfig.getInstance().getPrefs().getBoolean("forceLand", false);
        flag = getIntent().getIntExtra("flag", FLAG_NONE);
        // Selects the order table from the type string; an unrecognised type leaves order null,
        // which then marks the order as missing.
        if (orderType.equals("daijia")) {
            order = DJOrder.findByID(orderId);
        } else if (orderType.equals("zhuanche")) {
            order = ZCOrder.findByID(orderId);
        } else if (orderType.equals("freight")) {
            order = HYOrder.findByID(orderId);
        } else if (orderType.equals("errand")) {
            order = PTOrder.findByID(orderId);
        } else if (orderType.equals("zhuanxian")) {
            order = ZXOrder.findByID(orderId);
        }
        // The dynamic state is looked up by both id and type, independently of the order record.
        dynamicOrder = DynamicOrder.findByIDAndType(orderId, orderType);
        // Both records must exist before location tracking starts; otherwise the driver sees a
        // "order does not exist" toast.
        if (order != null && dynamicOrder != null) {
            DriverApp.getInstance().startLocationService();
        } else {
            orderExists = false;
            ToastUtils.show(DriverApp.getInstance(), "当前订单不存在");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("lifecycle", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // Landscape is detected by comparing the display's pixel width and height rather than by
        // reading newConfig.
        DisplayMetrics dm = new DisplayMetrics();
        OrderBaseActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels > dm.heightPixels) {
            if (!(OrderBaseActivity.this instanceof OldTaximeterActivity) && !(OrderBaseActivity.this instanceof OldMiddleWaitActivity)) {
                // In landscape, subStatus 3 opens the taximeter screen and 5 opens the middle-wait
                // screen; any other status stays on the current screen.
                if (dynamicOrder.subStatus == 3) {
                    startTaximeterActivity();
                } else if (dynamicOrder.subStatus == 5) {
                    //跳转MiddleWaitActivity
                    startMiddleWaitActivity();
                }
            }
        } else {
            // Turning back to portrait on a taximeter or middle-wait screen returns to the order
            // type's flow screen.
            if (OrderBaseActivity.this instanceof OldTaximeterActivity || OrderBaseActivity.this instanceof OldMiddleWaitActivity) {
                //跳转到flowActivity
                startFlowActivity();
            }
        }
    }

    /**
     * Each screen switch passes the same id and type and finishes this activity, so the new screen
     * replaces it.
     */
    protected void startTaximeterActivity() {
        Intent intent = new Intent();
        intent.setClass(this, OldTaximeterActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        startActivity(intent);
        finish();
    }

    protected void startMiddleWaitActivity() {
        Intent intent = new Intent();
        intent.setClass(this, OldMiddleWaitActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        startActivity(intent);
        finish();
    }

    protected void startFlowActivity() {
        Intent intent = new Intent();
        // Picks the same type-to-screen mapping that onCreate uses for loading the order.
        if (orderType.equals("daijia")) {
            intent.setClass(this, DJFlowActivity.class);
        } else if (orderType.equals("zhuanche")) {
            intent.setClass(this, ZCFlowActivity.class);
        } else if (orderType.equals("errand")) {
            intent.setClass(this, PTFlowActivity.class);
        } else if (orderType.equals("freight")) {
            intent.setClass(this, HYFlowActivity.class);
        } else if (orderType.equals("zhuanxian")) {
            intent.setClass(this, ZXFlowActivity.class);
        }
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        // FLAG_FROM_FLOW lets the new flow screen's handleBackAction skip one redirect, so it does
        // not immediately bounce back to a landscape screen.
        intent.putExtra("flag", FLAG_FROM_FLOW);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // New receivers are registered in every onStart and unregistered in onStop, so broadcasts
        // are handled only while the screen is started.
        locationReceiver = new LocationReceiver();
        IntentFilter locationFilter = new IntentFilter("com.taltanix.daijia.driver.yuegeshifudaijia.location.ON_GET_LOCATION");
        registerReceiver(locationReceiver, locationFilter);
        cancelReceiver = new CancelReceiver();
        IntentFilter cancelFilter = new IntentFilter(ACTION_ORDER_CANCEL);
        registerReceiver(cancelReceiver, cancelFilter, "com.taltanix.daijia.driver.yuegeshifudaijia.permission.ORDER_CANCEL", null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(locationReceiver);
        unregisterReceiver(cancelReceiver);
    }

    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // handleLocation runs only while the dynamic order is still stored, so location
            // updates stop reaching the screen once the order is deleted.
            BDLocation location = intent.getParcelableExtra("params_location");
            DynamicOrder d = DynamicOrder.findByIDAndType(orderId, orderType);
            if (d != null) {
                handleLocation(location);
            }
        }
    }

    /**
     * Empty by default; subclasses override it to consume location fixes.
     */
    protected void handleLocation(BDLocation location) {

    }

    protected void applyFullScreen(Window window) {
        // From KitKat on, the immersive sticky flag keeps the bars hidden after a swipe; older
        // versions fall back to the low-profile flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Without forceLand, this only restores sensor orientation. With forceLand, a screen opened
     * from the flow clears its flag once and stays put. Otherwise position 0 opens middle-wait and
     * any other position opens the taximeter; for example, forceLand true, flag FLAG_NONE and
     * position 1 opens the taximeter.
     */
    protected void handleBackAction(int position) {
        if (!forceLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            return;
        }
        if (flag == FLAG_FROM_FLOW) {
            flag = FLAG_NONE;
            return;
        }
        if (position == 0) {
            startMiddleWaitActivity();
        } else {
            startTaximeterActivity();
        }
    }

    protected ActionMenu createActionPanel(final String type) {
        // The menu is built from the current subStatus. The type argument, not the orderType
        // field, is passed to the cancel and transfer screens.
        ActionMenu actionMenu = new ActionMenu(this, type, dynamicOrder.subStatus);
        actionMenu.setOnClickListener(new ActionMenu.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                switch (v.getId()) {
                    case R.id.begin_cancel_order:
                        Intent cancelIntent = new Intent(OrderBaseActivity.this, CancelActivity.class);
                        cancelIntent.putExtra("orderId", orderId);
                        cancelIntent.putExtra("orderType", type);
                        startActivity(cancelIntent);
                        break;
                    case R.id.begin_assignment_order:
                        Intent turnIntent = new Intent(OrderBaseActivity.this, TurnOrderActivity.class);
                        turnIntent.putExtra("orderId", orderId);
                        turnIntent.putExtra("orderType", type);
                        startActivity(turnIntent);
                        break;
                    case R.id.begin_same_driver:
                        Intent sameDriverIntent = new Intent(OrderBaseActivity.this, SameOrderDriverActivity.class);
                        sameDriverIntent.putExtra("orderId", orderId);
                        startActivity(sameDriverIntent);
                        break;
                    case R.id.begin_contact:
                        // Dials the company telephone number from the stored driver info.
                        AppUtils.callPhone(OrderBaseActivity.this, DriverApp.getInstance().getDriverInfo().companyTelephone);
                        break;
                }
            }
        });
        return actionMenu;
    }

    protected AlertDialog createSettleDialog(final BasePresenter presenter) {
        AlertDialog dialog = new AlertDialog.Builder(OrderBaseActivity.this)
                .setTitle(getResources().getString(R.string.hint))//设置标题
                .setMessage(getResources().getString(R.string.settle_hint))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A trip in progress (3) ends its travel state, while a waiting status (2
                        // or 5) ends its wait state; any other status skips both.
                        if (dynamicOrder.subStatus == 3)//行程中
                        {
                            dynamicOrder = OrderStore.updateTravelStatus(dynamicOrder, false);
                        } else if (dynamicOrder.subStatus == 2 || dynamicOrder.subStatus == 5) {
                            dynamicOrder = OrderStore.updateWaitStatus(dynamicOrder, false);
                        }
                        // The presenter is stopped before the status moves to 4 and is persisted,
                        // then the settle screen opens with this order's id and type.
                        presenter.stop();
                        dynamicOrder.subStatus = 4;
                        dynamicOrder.updateSubstatus();
                        new FeeCalculator(dynamicOrder.orderId, dynamicOrder.orderType);
                        Intent intent = new Intent(OrderBaseActivity.this, SettleActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                        if (AppUtils.isVoiceEnabled()) {
                            DriverApp.getInstance().speak("完成服务");
                        }
                        // Finishing after startActivity leaves the settle screen in place of this
                        // one.
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Touching outside the dialog dismisses it, which has the same effect as the cancel
        // button.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    class CancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("CancelReceiver", "has receive cancel BroadcastReceiver");
            // A missing "type" extra gives -1, which is later treated as a recover action.
            final int actionType = intent.getIntExtra("type", -1);
            Log.e("CancelReceiver", "actionType--->" + actionType);
            // The boxed id is unboxed when compared with orderId, so the comparison is by value; a
            // missing extra gives 0.
            Long id = intent.getLongExtra("orderId", 0);
            final String type = intent.getStringExtra("orderType");
            Log.e("aaaa", "orderId--->" + orderId + "----id-->" + id);
            // Broadcasts for other orders are ignored; both the id and the type must match.
            if (orderId == id && orderType.equals(type)) {
                // The message defaults to recover and is replaced for delete or complete.
                String message = getString(R.string.recover_order);
                if (actionType == ACTION_TYPE_DELETE) {//删除
                    message = getString(R.string.delete_order);
                }
                if (actionType == ACTION_TYPE_COMPLETE) {//完成
                    message = getString(R.string.order_complete);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderBaseActivity.this);
                builder.setTitle(getString(R.string.hint));
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The screen finishes first; the stored dynamic order, if still present,
                        // is then deleted and its removal is announced.
                        finish();
                        DynamicOrder d = DynamicOrder.findByIDAndType(orderId, type);
                        if (d != null) {
                            d.delete();
                            OrderCancelNotifier.notifyRemoved(d.orderId, d.orderType);
                        }
                    }
                });
                // The dialog cannot be cancelled, so the driver must press OK, which always closes
                // the screen.
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    /**
     * Returns the fee for the extra distance on top of the mileage already recorded, with distance
     * added as kilometres. Example: mileage 5000 m and distance 3 give allKm 8, so the result is
     * calculate(8) minus calculate(5).
     */
    protected double calculateFee(int distance) {
        double allKm = distance + dynamicOrder.mileage / 1000.0;
        FeeCalculator calculator = new FeeCalculator(orderId, orderType);
        double totalFee = calculator.calculate(allKm);
        double currentFee = calculator.calculate(dynamicOrder.mileage / 1000.0);
        return totalFee - currentFee;
    }
}
