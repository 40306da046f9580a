/*
 * Runs the driver's home screen against the server, with every reply going through WorkCallback.
 * loadWorkState sets the online flag, income figures, balance and notices. loadOrders stores the
 * server's order list in the device tables, and showOrders then lists whatever the device holds.
 * The order list and the income list share one place on screen, switched by incomePeriod.
 * Receivers registered in onStart and dropped in onStop reload on pushes and update the map and
 * address on each location fix. Static helpers let other code grab, accept, refuse or drop orders
 * by type.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.WorkOrderAdapter;

import util.AppUtils;
import util.ErrorMessages;
import util.OrderCancelNotifier;
import util.StringUtils;
import util.ToastUtils;

import view.OrderView2;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PriceInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj.DJFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy.HYFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt.PTFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc.ZCFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx.ZXFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.push.PushMessageHandler;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.LocService;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.RotateImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's home screen: going on and off work, the orders handed to the driver (accepted on
 * the spot or opened in their flow screen), the income of a period, the map, and the drawer with
 * the driver's data and the other screens.
 */
public class WorkActivity extends BaseActivity implements OrderView2 {

    /**
     * The four period values are sent as-is to queryIncomes and compared by equals to choose what
     * is selected and where the underline sits.
     */
    public static final String PERIOD_TODAY = "today";
    public static final String PERIOD_YESTERDAY = "yesterday";
    public static final String PERIOD_THIS_MONTH = "thisMonth";
    public static final String PERIOD_LAST_MONTH = "lastMonth";

    /** The order types in the order of flowActivity's and orderClass's tables; any other is zhuanxian. */
    private static final List<String> ORDER_TYPES = Arrays.asList("daijia", "zhuanche", "errand", "freight");

    @Bind(R.id.work_order_recyclerView)
    RecyclerView orderRecyclerView;
    @Bind(R.id.work_order_refreshLayout)
    SwipeRefreshLayout orderSwipeRefreshLayout;
    @Bind(R.id.work_income_recyclerView)
    RecyclerView incomeRecyclerView;
    @Bind(R.id.work_income_refreshLayout)
    SwipeRefreshLayout incomeSwipeRefreshLayout;
    @Bind(R.id.work_xiala)
    ImageView workXiaLa;
    @Bind(R.id.work_start)
    Button workStart;
    @Bind(R.id.work_frameLayout)
    FrameLayout frameLayout;
    @Bind(R.id.work_ring)
    RotateImageView workRing;
    @Bind(R.id.id_drawerLayout)
    DrawerLayout myDrawerLayout;
    @Bind(R.id.work_create)
    Button btn_create;
    @Bind(R.id.toCity)
    Button btn_toCity;
    @Bind(R.id.work_map)
    MapView workMap;
    @Bind(R.id.map_show)
    CheckBox on_off_map;
    @Bind(R.id.map_layout)
    RelativeLayout mapLayout;
    @Bind(R.id.work_gps)
    ImageView gpsIcon;
    @Bind(R.id.work_yesterday_money)
    TextView work_yesterday_money;
    @Bind(R.id.work_today_money)
    TextView work_today_money;
    @Bind(R.id.work_msg_layout)
    LinearLayout workMsgLayout;
    @Bind(R.id.work_msg_number)
    TextView workMsgNumber;
    @Bind(R.id.drawer_msg_layout)
    LinearLayout drawer_MsgLayout;
    @Bind(R.id.drawer_msg_number)
    TextView drawerMsgNumber;
    @Bind(R.id.user_name)
    TextView driverName;
    @Bind(R.id.user_company)
    TextView driverCompany;
    @Bind(R.id.drawer_QR)
    ImageView driverQR;
    @Bind(R.id.user_img)
    ImageView driverImg;
    @Bind(R.id.car_name)
    TextView carName;
    @Bind(R.id.car_type)
    TextView cartype;
    @Bind(R.id.car_no)
    TextView carNumber;
    @Bind(R.id.car_container)
    LinearLayout carContainer;
    @Bind(R.id.no_income_or_income)
    TextView noOrderOrIncome;
    @Bind(R.id.drawer_month)
    TextView drawer_month;
    @Bind(R.id.drawer_balance)
    TextView drawer_balance;
    @Bind(R.id.encouraging_word)
    TextView encouragingWord;
    @Bind(R.id.yes_today_line)
    View yes_today_line;
    @Bind(R.id.yesterday_con)
    LinearLayout yesterDayCon;
    @Bind(R.id.today_con)
    LinearLayout todayCon;
    @Bind(R.id.xia_la_con)
    LinearLayout xialaCon;
    @Bind(R.id.guide_layout)
    RelativeLayout guideLayout;
    @Bind(R.id.work_explain)
    ImageView workExplain;
    @Bind(R.id.next_step)
    ImageView nextStep;
    @Bind(R.id.drawer_explain)
    ImageView drawerExplain;
    @Bind(R.id.setting_explain)
    ImageView settingExplain;
    @Bind(R.id.work_msg_text)
    TextView workMsgText;
    @Bind(R.id.drawer_msg_text)
    TextView drawerMsgText;
    @Bind(R.id.work_addr)
    TextView currentAddr;
    @Bind(R.id.gps_number_text)
    TextView gpsNumber;

    /**
     * Built in onCreate with this activity passed three times; its item clicks open the order
     * through startOrderActivity.
     */
    private WorkOrderAdapter orderAdapter;
    private IncomeAdapter incomeAdapter;
    /**
     * Both receivers are new instances on each onStart and are unregistered in onStop, so they
     * deliver only while the screen is started.
     */
    private OrderRefreshReceiver orderRefreshReceiver;
    private WorkLocationReceiver locationReceiver;

    /** Whether the server has the driver online. */
    private boolean online;
    /** The income period shown, or null while the order list is shown. */
    private String incomePeriod;
    /** Counts the order list loads; only the latest one's answer is shown. */
    private int ordersLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        // Binding must come before any of the @Bind fields are used below.
        ButterKnife.bind(this);

        orderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderAdapter = new WorkOrderAdapter(this, this, this);
        // The position indexes the adapter's current list, which showOrders has sorted by time, so
        // it matches the row that was tapped.
        orderAdapter.setItemClickListener(new WorkOrderAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                BaseOrder order = orderAdapter.getOrders().get(position);
                startOrderActivity(order.orderId, order.orderType);
            }
        });
        orderRecyclerView.setAdapter(orderAdapter);
        // Pulling either list down also reloads the work state, so the on/off flag and income
        // figures refresh along with it.
        orderSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWorkState();
                loadOrders();
            }
        });

        incomeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        incomeAdapter = new IncomeAdapter();
        incomeRecyclerView.setAdapter(incomeAdapter);
        incomeSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWorkState();
                loadIncomes();
            }
        });

        // The map's location layer is turned on here so that setMyLocationData in showLocation has
        // a layer to draw on.
        workMap.getMap().setMyLocationEnabled(true);
        showDriverInfo();
        showWorkState();
        // Shows the last known fix straight away; showLocation does nothing if there is none yet.
        showLocation(DriverApp.getInstance().getBdLocation());
    }

    @Override
    protected void onStart() {
        super.onStart();
        orderRefreshReceiver = new OrderRefreshReceiver();
        IntentFilter refresh = new IntentFilter(PushMessageHandler.ACTION_ORDER_REFRESH);
        refresh.addAction(PushMessageHandler.ACTION_ORDER_CANCEL);
        // Only senders holding the named permission can deliver these two actions. With a null
        // scheduler, onReceive runs on the main thread, where it changes views and the device
        // tables.
        registerReceiver(orderRefreshReceiver, refresh, "com.taltanix.daijia.driver.yuegeshifudaijia.permission.ORDER_CANCEL", null);
        locationReceiver = new WorkLocationReceiver();
        registerReceiver(locationReceiver, new IntentFilter(LocService.ACTION_ON_GET_LOCATION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view has to be told about resume, pause and destroy; the same calls appear in
        // onPause and onDestroy.
        workMap.onResume();
        loadWorkState();
        // Reloads only the list that is showing; the other one is loaded when showIncome switches
        // to it.
        if (incomePeriod == null) {
            loadOrders();
        } else {
            loadIncomes();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        workMap.onPause();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(orderRefreshReceiver);
        unregisterReceiver(locationReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        workMap.onDestroy();
        super.onDestroy();
        // Unbinding comes last, after the map has been destroyed through its bound field.
        ButterKnife.unbind(this);
    }

    /**
     * Read again on every call, so a new token after signing in is used without restarting the
     * screen.
     */
    private static String token() {
        return DriverApp.getInstance().getDriverInfo().employToken;
    }

    /** Takes an order from the ones on offer. */
    public static void grabOrder(long orderId, String orderType, Callback<NormalBody> callback) {
        // These three helpers only enqueue the request; the caller's callback gets the reply as it
        // came, and nothing local is changed here.
        ErrorMessages.createService(ApiService.class).grabOrder(token(), orderId, orderType).enqueue(callback);
    }

    /** Accepts an order handed to the driver. */
    public static void acceptOrder(long orderId, String orderType, Callback<NormalBody> callback) {
        ErrorMessages.createService(ApiService.class).acceptOrder(token(), orderId, orderType).enqueue(callback);
    }

    /** Gives back an order handed to the driver, with the reason. */
    public static void refuseOrder(long orderId, String orderType, String reason, Callback<NormalBody> callback) {
        ErrorMessages.createService(ApiService.class).refuseOrder(token(), orderId, orderType, reason).enqueue(callback);
    }

    /** Where the type stands in ORDER_TYPES; any other type stands last (4, zhuanxian). */
    private static int typeIndex(String orderType) {
        // For example, "errand" gives 2, while "zhuanxian" or a null type gives -1 from indexOf
        // and so 4. Index 4 is the fifth entry in each table below.
        int i = ORDER_TYPES.indexOf(orderType);
        return i < 0 ? ORDER_TYPES.size() : i;
    }

    /** The flow screen of each order type, as OrderBaseActivity.startFlowActivity opens them. */
    static Class<?> flowActivity(String orderType) {
        // The array order must match ORDER_TYPES plus the trailing zhuanxian entry. A reordering
        // here would open the wrong flow screen for a type.
        Class<?>[] screens = {DJFlowActivity.class, ZCFlowActivity.class, PTFlowActivity.class, HYFlowActivity.class,
                ZXFlowActivity.class};
        return screens[typeIndex(orderType)];
    }

    private static Class<? extends BaseOrder> orderClass(String orderType) {
        // The list has the same order as ORDER_TYPES plus the zhuanxian class last. saveOrders
        // relies on it to parse each server entry into its own class.
        List<Class<? extends BaseOrder>> classes = Arrays.asList(DJOrder.class, ZCOrder.class, PTOrder.class,
                HYOrder.class, ZXOrder.class);
        return classes.get(typeIndex(orderType));
    }

    /**
     * The lookup is chosen by the same index, so any type not in ORDER_TYPES is looked up among
     * ZXOrder rows.
     */
    private static BaseOrder findLocalOrder(long orderId, String orderType) {
        switch (typeIndex(orderType)) {
            case 0:
                return DJOrder.findByID(orderId);
            case 1:
                return ZCOrder.findByID(orderId);
            case 2:
                return PTOrder.findByID(orderId);
            case 3:
                return HYOrder.findByID(orderId);
            default:
                return ZXOrder.findByID(orderId);
        }
    }

    /** Drops the order and its progress from the device. */
    public static void removeLocalOrder(long orderId, String orderType) {
        // The progress row is deleted first and is optional. The typed row is then deleted by id
        // whether or not a progress row existed.
        DynamicOrder d = DynamicOrder.findByIDAndType(orderId, orderType);
        if (d != null) {
            d.delete();
        }
        switch (typeIndex(orderType)) {
            case 0:
                DJOrder.deleteById(orderId);
                break;
            case 1:
                ZCOrder.deleteById(orderId);
                break;
            case 2:
                PTOrder.deleteById(orderId);
                break;
            case 3:
                HYOrder.deleteById(orderId);
                break;
            default:
                ZXOrder.deleteById(orderId);
        }
    }

    /** The settlement for an order being settled or unpaid (4, 6), else its flow screen. */
    private void startOrderActivity(long orderId, String orderType) {
        // With no progress row the flow screen is opened. For example, a row at subStatus 6 opens
        // SettleActivity and one at 3 opens the flow screen.
        DynamicOrder d = DynamicOrder.findByIDAndType(orderId, orderType);
        Intent intent = new Intent();
        if (d != null && (d.subStatus == 4 || d.subStatus == 6)) {
            intent.setClass(this, SettleActivity.class);
        } else {
            intent.setClass(this, flowActivity(orderType));
        }
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        startActivity(intent);
    }

    private void showDriverInfo() {
        DriverInfo info = DriverApp.getInstance().getDriverInfo();
        // With no driver info on the device, the drawer keeps whatever the layout shows.
        if (info == null) {
            return;
        }
        driverName.setText(info.name);
        driverCompany.setText(info.companyName);
        carName.setText(info.carName);
        cartype.setText(info.carType);
        carNumber.setText(info.carNumber);
        // The car block shows only when the car number is non-empty by StringUtils.isNotEmpty.
        carContainer.setVisibility(StringUtils.isNotEmpty(info.carNumber) ? View.VISIBLE : View.GONE);
        drawer_balance.setText(money(info.virtual));
        // The city button shows only if the job type string contains "zhuanxian"; a null job type
        // hides it.
        btn_toCity.setVisibility(info.driverJobType != null && info.driverJobType.contains("zhuanxian") ? View.VISIBLE : View.GONE);
        if (StringUtils.isNotEmpty(info.photo)) {
            Glide.with(this).load(info.photo).into(driverImg);
        }
    }

    /**
     * The value is parsed as a double and formatted with AppUtils.formatKm. A null or unparsable
     * value throws inside the try and is shown as formatKm(0).
     */
    private static String money(String value) {
        try {
            return AppUtils.formatKm(Double.parseDouble(value));
        } catch (Exception e) {
            return AppUtils.formatKm(0);
        }
    }

    private void showWorkState() {
        // The button text, and whether the ring spins, depend only on the online field. Every
        // place that changes online calls this method afterwards.
        workStart.setText(getString(online ? R.string.work_stop : R.string.work_start));
        if (online) {
            workRing.startRotate();
        } else {
            workRing.stopRotate();
        }
    }

    /** The on/off state, the income figures, the balance and the unread notices from the server. */
    private void loadWorkState() {
        // The reply is expected to carry online, todayIncome, yesterdayIncome, monthIncome,
        // virtual, unreadNotices and lastNotice. The balance is written to the cached DriverInfo
        // and passed to updateBasic, then shown from there.
        ErrorMessages.createService(ApiService.class).getWorkState(token()).enqueue(new WorkCallback() {
            @Override
            void onSuccess(NormalBody body) {
                JsonObject data = body.data.getAsJsonObject();
                online = data.get("online").getAsBoolean();
                showWorkState();
                work_today_money.setText(AppUtils.formatKm(data.get("todayIncome").getAsDouble()));
                work_yesterday_money.setText(AppUtils.formatKm(data.get("yesterdayIncome").getAsDouble()));
                drawer_month.setText(AppUtils.formatKm(data.get("monthIncome").getAsDouble()));
                DriverInfo info = DriverApp.getInstance().getDriverInfo();
                info.virtual = data.get("virtual").getAsString();
                info.updateBasic();
                drawer_balance.setText(money(info.virtual));
                int unread = data.get("unreadNotices").getAsInt();
                // A JSON null notice becomes an empty string, so both notice texts are cleared
                // instead of showing "null".
                String last = data.get("lastNotice").isJsonNull() ? "" : data.get("lastNotice").getAsString();
                showNotices(unread, last);
            }
        });
    }

    private void showNotices(int unread, String last) {
        // The counts and text are always set, but both notice bars show only while something is
        // unread. closeMsg and closeDrawerMsg hide them until the next load.
        int visibility = unread > 0 ? View.VISIBLE : View.GONE;
        workMsgLayout.setVisibility(visibility);
        drawer_MsgLayout.setVisibility(visibility);
        workMsgText.setText(last);
        drawerMsgText.setText(last);
        workMsgNumber.setText(String.valueOf(unread));
        drawerMsgNumber.setText(String.valueOf(unread));
    }

    /** The driver's orders from the server, kept on the device, then listed. */
    private void loadOrders() {
        // For example, if load 1 is still pending when load 2 starts, load 1's reply finds
        // ordersLoad at 2. It is dropped whole: no toast, no save and no list, and the spinner
        // keeps turning until load 2 answers.
        final int load = ++ordersLoad;
        orderSwipeRefreshLayout.setRefreshing(true);
        ErrorMessages.createService(ApiService.class).queryWorkOrders(token()).enqueue(new WorkCallback() {
            @Override
            boolean onReply() {
                if (load != ordersLoad) {
                    return false;
                }
                orderSwipeRefreshLayout.setRefreshing(false);
                return true;
            }

            @Override
            void onSuccess(NormalBody body) {
                // Saving happens only on code 0, but onDone still lists the device's orders after
                // an error. The list then shows what the device held before.
                saveOrders(body.data.getAsJsonArray());
            }

            @Override
            void onDone() {
                showOrders();
            }
        });
    }

    /**
     * Stores each listed order with its price rule and waypoints; one new to the device starts
     * where the server has it (0 handed over → -1, 1 accepted → 0, 2 at the pickup → 7,
     * 3 under way → 3; a freight order's 3 at the loading place → 7, 4 under way → 3). An order
     * not yet accepted that the server no longer lists is dropped.
     */
    private void saveOrders(JsonArray orders) {
        // One Gson is used for the orders and their waypoints. Each order is parsed into the class
        // its orderType picks and saved before its progress row is checked.
        Gson gson = new Gson();
        Set<String> listed = new HashSet<>();
        for (JsonElement e : orders) {
            JsonObject json = e.getAsJsonObject();
            String type = json.get("orderType").getAsString();
            BaseOrder order = gson.fromJson(json, orderClass(type));
            order.saveOrder();
            // The key joins id and type, for example 12 and "daijia" give "12daijia". The same
            // concatenation is used when checking the device rows below.
            listed.add(order.orderId + type);
            // An existing progress row is never touched here, so progress made on the device is
            // kept when the server lists the order again.
            if (DynamicOrder.findByIDAndType(order.orderId, type) == null) {
                DynamicOrder d = new DynamicOrder();
                d.orderId = order.orderId;
                d.orderType = type;
                // Tracing the chain: status 0 gives -1 and 1 gives 0. A freight order at 3 or
                // another order at 2 gives 7. Everything else gives 3, including a freight order
                // at 2 or any order at 5.
                d.subStatus = order.status == 0 ? -1 : order.status == 1 ? 0 : order.status == ("freight".equals(type) ? 3 : 2) ? 7 : 3;
                d.save();
            }
            // The price rule is stored as the raw JSON text of "priceRule", and only the first
            // time that order id and type appear with one.
            if (json.has("priceRule") && PriceInfo.findByOrderIdAndOrderType(order.orderId, type).isEmpty()) {
                PriceInfo rule = new PriceInfo();
                rule.orderId = order.orderId;
                rule.orderType = type;
                rule.content = json.get("priceRule").toString();
                rule.save();
            }
            // Waypoints are checked by order id alone. Once any exist for that id, later lists do
            // not add or replace them.
            if (json.has("waypoints") && WayPoint.findByOrderId(order.orderId).isEmpty()) {
                for (JsonElement p : json.getAsJsonArray("waypoints")) {
                    gson.fromJson(p, WayPoint.class).save();
                }
            }
        }
        for (DynamicOrder d : DynamicOrder.findAll()) {
            // Only rows still at -1, meaning handed over but not accepted, are dropped when they
            // are missing from the list. Accepted orders stay on the device even if the server
            // stops listing them.
            if (d.subStatus == -1 && !listed.contains(d.orderId + d.orderType)) {
                removeLocalOrder(d.orderId, d.orderType);
                OrderCancelNotifier.notifyRemoved(d.orderId, d.orderType);
            }
        }
    }

    /** The orders on the device, soonest first. */
    private void showOrders() {
        List<BaseOrder> orders = new ArrayList<>();
        // The list comes from the progress rows, so an order shows only if it has one. A progress
        // row whose typed order row is missing is skipped.
        for (DynamicOrder d : DynamicOrder.findAll()) {
            BaseOrder order = findLocalOrder(d.orderId, d.orderType);
            if (order != null) {
                orders.add(order);
            }
        }
        Collections.sort(orders, new Comparator<BaseOrder>() {
            @Override
            public int compare(BaseOrder a, BaseOrder b) {
                // Long.compare orders by time ascending without the overflow that subtracting two
                // longs could cause.
                return Long.compare(a.time, b.time);
            }
        });
        orderAdapter.setOrders(orders);
        // The empty text is left alone while an income period is shown, so a late order load does
        // not overwrite the "no income" message.
        if (incomePeriod == null) {
            noOrderOrIncome.setText(getString(R.string.work_no_order));
            noOrderOrIncome.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** The income records of the period shown. */
    private void loadIncomes() {
        // The period is captured when the request is sent, so a reply can be checked against the
        // period shown when it arrives.
        final String period = incomePeriod;
        incomeSwipeRefreshLayout.setRefreshing(true);
        ErrorMessages.createService(ApiService.class).queryIncomes(token(), period).enqueue(new WorkCallback() {
            @Override
            boolean onReply() {
                // The spinner stops on every reply, including one that is later dropped as stale.
                incomeSwipeRefreshLayout.setRefreshing(false);
                return true;
            }

            @Override
            void onSuccess(NormalBody body) {
                // A reply for a period the driver has since left is ignored. This includes
                // switching back to orders, where incomePeriod is null.
                if (!period.equals(incomePeriod)) {
                    return;
                }
                JsonArray content = body.data.getAsJsonObject().getAsJsonArray("content");
                incomeAdapter.setIncomes(content);
                noOrderOrIncome.setText(getString(R.string.work_no_income));
                noOrderOrIncome.setVisibility(content.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** The income list of the period in place of the orders; null brings the orders back. */
    private void showIncome(String period) {
        incomePeriod = period;
        boolean income = period != null;
        // Only one of the two refreshable lists is visible at a time; the period selector row
        // shows only with the income list.
        orderSwipeRefreshLayout.setVisibility(income ? View.GONE : View.VISIBLE);
        incomeSwipeRefreshLayout.setVisibility(income ? View.VISIBLE : View.GONE);
        xialaCon.setVisibility(income ? View.VISIBLE : View.GONE);
        // The underline is INVISIBLE rather than GONE on the order list, so it keeps its space and
        // the layout does not shift when it reappears.
        yes_today_line.setVisibility(income ? View.VISIBLE : View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) yes_today_line.getLayoutParams();
        // The line sits under yesterday for PERIOD_YESTERDAY and under today for every other
        // value, including the two month periods.
        params.addRule(RelativeLayout.ALIGN_LEFT, PERIOD_YESTERDAY.equals(period) ? R.id.yesterday_con : R.id.today_con);
        params.addRule(RelativeLayout.ALIGN_RIGHT, PERIOD_YESTERDAY.equals(period) ? R.id.yesterday_con : R.id.today_con);
        yes_today_line.setLayoutParams(params);
        if (income) {
            // The old period's records are cleared before loading, so they are not shown under the
            // new period while the request is pending.
            incomeAdapter.setIncomes(new JsonArray());
            loadIncomes();
        } else {
            showOrders();
        }
    }

    @OnClick(R.id.work_start)
    void startOrOffWork() {
        if (online) {
            goOffline();
        } else {
            goOnline();
        }
    }

    private void goOnline() {
        // Nothing is sent when checkLocationSettings returns false; the position sent below comes
        // from the app's last fix.
        if (!checkLocationSettings()) {
            return;
        }
        BDLocation location = DriverApp.getInstance().getBdLocation();
        showLoading(false);
        ErrorMessages.createService(ApiService.class).startWork(token(), location.getLongitude(), location.getLatitude())
                .enqueue(new LoadingCallback() {
                    @Override
                    void onSuccess(NormalBody body) {
                        // The flag is set only after the server accepts. The location service then
                        // starts, the widget is updated and the orders are reloaded in that order.
                        online = true;
                        showWorkState();
                        DriverApp.getInstance().startLocationService();
                        DriverApp.getInstance().sendWidgetUpdate();
                        loadOrders();
                    }
                });
    }

    private void goOffline() {
        showLoading(false);
        // A failed stop leaves online true; only a code 0 reply runs applyOfflineState.
        ErrorMessages.createService(ApiService.class).stopWork(token()).enqueue(new LoadingCallback() {
            @Override
            void onSuccess(NormalBody body) {
                applyOfflineState();
            }
        });
    }

    /**
     * Off work: the ring stops, and the location service too unless an order still needs it.
     */
    public void applyOfflineState() {
        online = false;
        showWorkState();
        // The location service keeps running while DriverApp reports dynamic orders, so an order
        // in progress keeps reporting position after going offline.
        if (!DriverApp.getInstance().hasDynamicOrders()) {
            Intent intent = new Intent(LocService.ACTION_STOP_LOCATION);
            // Setting the package makes the service intent explicit to this app, which stopService
            // requires on current Android versions.
            intent.setPackage(getPackageName());
            stopService(intent);
        }
        DriverApp.getInstance().sendWidgetUpdate();
    }

    public void onNetConnected() {
        loadWorkState();
        loadOrders();
    }

    public void onNetDisconnected() {
        ToastUtils.show(this, getString(R.string.no_net));
    }

    public void refreshNotices() {
        loadWorkState();
    }

    @Override
    public void refreshOrder(int position) {
        orderAdapter.notifyItemChanged(position);
    }

    @Override
    public void refreshOrderList() {
        loadOrders();
    }

    @OnClick(R.id.work_xiala)
    void doXiaLa() {
        // The popup opens with the current period selected, or today while the order list is
        // shown.
        IncomeFilterPopup popup = new IncomeFilterPopup(this, R.layout.popup_income_filter,
                incomePeriod == null ? PERIOD_TODAY : incomePeriod);
        popup.setOnClickListener(new IncomeFilterPopup.FilterSelectListener() {
            @Override
            public void onFilterSelected(RadioGroup rg, int checkId) {
                // An id that matches none of the four radio buttons changes nothing.
                if (checkId == R.id.radio_today) {
                    showIncome(PERIOD_TODAY);
                } else if (checkId == R.id.radio_yesterday) {
                    showIncome(PERIOD_YESTERDAY);
                } else if (checkId == R.id.radio_this_month) {
                    showIncome(PERIOD_THIS_MONTH);
                } else if (checkId == R.id.radio_last_month) {
                    showIncome(PERIOD_LAST_MONTH);
                }
            }
        });
        popup.showAtAnchor(workXiaLa);
    }

    @OnClick(R.id.yesterday_con)
    void yesterdayCon() {
        // Tapping the period already shown switches back to the order list; tapping the other one
        // switches to it.
        showIncome(PERIOD_YESTERDAY.equals(incomePeriod) ? null : PERIOD_YESTERDAY);
    }

    @OnClick(R.id.today_con)
    void todayCon() {
        showIncome(PERIOD_TODAY.equals(incomePeriod) ? null : PERIOD_TODAY);
    }

    @OnClick(R.id.map_show)
    void onOrOffMap() {
        // The map is re-centred only when it is shown, on the app's last fix.
        mapLayout.setVisibility(on_off_map.isChecked() ? View.VISIBLE : View.GONE);
        if (on_off_map.isChecked()) {
            rePosition();
        }
    }

    @OnClick(R.id.work_position)
    void rePosition() {
        BDLocation location = DriverApp.getInstance().getBdLocation();
        // LatLng takes latitude first, the reverse of the longitude and latitude order used in
        // startWork.
        workMap.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(
                new LatLng(location.getLatitude(), location.getLongitude())));
    }

    private void showLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        // The full address is shown when it is non-empty, otherwise only the street.
        currentAddr.setText(StringUtils.isNotEmpty(location.getAddrStr()) ? location.getAddrStr() : location.getStreet());
        // The GPS icon is selected only for a satellite fix; network or cached fixes leave it
        // unselected.
        gpsIcon.setSelected(location.getLocType() == BDLocation.TypeGpsLocation);
        // The accuracy radius is printed with no decimals, for example 23.6 shows as "24m".
        gpsNumber.setText(String.format(Locale.CHINA, "%.0fm", location.getRadius()));
        workMap.getMap().setMyLocationData(new MyLocationData.Builder()
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .accuracy(location.getRadius())
                .direction(location.getDirection())
                .build());
    }

    @OnClick(R.id.work_create)
    void startCreate() {
        startActivity(new Intent(this, OrderMakeUpActivity.class));
    }

    @OnClick(R.id.toCity)
    void startToCity() {
        // The city button opens the same order make-up screen as the create button.
        startCreate();
    }

    @OnClick(R.id.drawer_QR)
    void startQR() {
        startActivity(new Intent(this, MyQRCodeActivity.class));
    }

    @OnClick(R.id.work_msg_text)
    void startMessage() {
        startActivity(new Intent(this, MessageActivity.class));
    }

    @OnClick(R.id.drawer_msg_text)
    void startDrawerMessage() {
        // The drawer is closed first, so it is not left open behind the message screen.
        myDrawerLayout.closeDrawer(GravityCompat.START);
        startMessage();
    }

    @OnClick(R.id.work_msg_close)
    void closeMsg() {
        workMsgLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.drawer_msg_close)
    void closeDrawerMsg() {
        drawer_MsgLayout.setVisibility(View.GONE);
    }

    /** The withdrawals taken from the balance. */
    @OnClick(R.id.my_balance)
    void myBalance() {
        startActivity(new Intent(this, TixianRecordActivity.class));
    }

    @OnClick(R.id.recharge)
    void toRecharge() {
        startActivity(new Intent(this, PayCentreActivity.class));
    }

    @OnClick(R.id.tixian)
    void tixian() {
        startActivity(new Intent(this, ApplyTixian.class));
    }

    /** The driver's account as the device holds it. */
    @OnClick(R.id.drawer_account)
    void startAccount() {
        DriverInfo info = DriverApp.getInstance().getDriverInfo();
        // Bank fields that StringUtils.isEmpty reports as empty are passed as "", so the text
        // shows them blank.
        String message = getString(R.string.work_account_info, info.name, info.phone, info.companyName,
                StringUtils.isEmpty(info.bankName) ? "" : info.bankName, StringUtils.isEmpty(info.bankNo) ? "" : info.bankNo);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.work_drawer_account))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    @OnClick(R.id.drawer_referrer)
    void startReferrer() {
        startActivity(new Intent(this, MyReferrerActivity.class));
    }

    @OnClick(R.id.drawer_rebate)
    void startRebate() {
        startActivity(new Intent(this, RebateActivity.class));
    }

    /** Passwords are changed by the company, as on the login screen. */
    @OnClick(R.id.drawer_password)
    void startPassword() {
        ToastUtils.show(this, getString(R.string.call_houtai));
    }

    /** The app, its version and the company's telephone. */
    @OnClick(R.id.drawer_us)
    void startUs() {
        DriverInfo info = DriverApp.getInstance().getDriverInfo();
        String version = "";
        try {
            // If the package lookup throws, the version is left empty and the dialog still opens.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.work_drawer_us))
                .setMessage(getString(R.string.work_about, getString(R.string.app_name), version,
                        info.companyName, info.companyTelephone))
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    @OnClick(R.id.work_more)
    void startMore() {
        startActivity(new Intent(this, MoreActivity.class));
    }

    @OnClick(R.id.work_user_center)
    void openDrawer() {
        myDrawerLayout.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.drawer_logout)
    void logout() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.work_logout_confirm))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the logout call, so it is not left
                        // attached to this screen.
                        dialog.dismiss();
                        DriverApp.getInstance().logout();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * A reply of the server to this screen: code 0 hands the body to onSuccess; another code or a
     * failed request shows its message. onReply runs first on every reply and may drop it (false);
     * onDone runs last, whatever the outcome.
     */
    abstract class WorkCallback implements Callback<NormalBody> {
        @Override
        public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
            if (!onReply()) {
                return;
            }
            if (response.code() != 200) {
                onFailure(null, null);
                return;
            }
            NormalBody body = response.body();
            if (body.code == 0) {
                onSuccess(body);
            } else {
                ToastUtils.show(WorkActivity.this, ErrorMessages.getMessage(WorkActivity.this, body.code));
            }
            onDone();
        }

        @Override
        public void onFailure(Call<NormalBody> call, Throwable t) {
            // A dropped reply skips the toast and onDone as well.
            if (!onReply()) {
                return;
            }
            ToastUtils.show(WorkActivity.this, ErrorMessages.getMessage(WorkActivity.this, ErrorMessages.NETWORK_ERROR));
            onDone();
        }

        boolean onReply() {
            return true;
        }

        abstract void onSuccess(NormalBody body);

        void onDone() {
        }
    }

    /** A reply to a request made under the loading dialog, which it dismisses. */
    abstract class LoadingCallback extends WorkCallback {
        /**
         * The loading dialog is dismissed before the outcome is checked, so it closes on errors
         * and failures too.
         */
        @Override
        boolean onReply() {
            dismissLoading();
            return true;
        }
    }

    class OrderRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A cancel push removes the order from the device and notifies listeners before the
            // reload. The "orderId" extra defaults to 0 when it is missing.
            if (PushMessageHandler.ACTION_ORDER_CANCEL.equals(intent.getAction())) {
                long id = intent.getLongExtra("orderId", 0);
                removeLocalOrder(id, intent.getStringExtra("orderType"));
                OrderCancelNotifier.notifyRemoved(id, intent.getStringExtra("orderType"));
            }
            // Both the refresh and cancel actions reload the work state and the order list.
            loadWorkState();
            loadOrders();
        }
    }

    class WorkLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fix comes from the "params_location" extra; if it is missing, showLocation gets
            // null and does nothing.
            BDLocation location = intent.getParcelableExtra("params_location");
            showLocation(location);
        }
    }

    /**
     * Income records of a period: day and time, amount, and the order's type and number.
     */
    class IncomeAdapter extends RecyclerView.Adapter<IncomeAdapter.Holder> {
        private JsonArray incomes = new JsonArray();

        void setIncomes(JsonArray incomes) {
            // The whole array is replaced, and notifyDataSetChanged redraws every row.
            this.incomes = incomes;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.detail_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            JsonObject income = incomes.get(position).getAsJsonObject();
            // The "created" value is read as a long and formatted as month-day hour:minute.
            holder.date.setText(AppUtils.DateFormatter.format(income.get("created").getAsLong(), "MM-dd HH:mm"));
            holder.money.setText(AppUtils.formatKm(income.get("money").getAsDouble()) + getString(R.string.yuan));
            // A blank BaseOrder is used only to turn the record's orderType into its label through
            // getOrderType.
            BaseOrder order = new BaseOrder();
            order.orderType = income.get("orderType").getAsString();
            // A missing or JSON null order number becomes "", leaving just the type label and a
            // space.
            String number = income.has("orderNumber") && !income.get("orderNumber").isJsonNull()
                    ? income.get("orderNumber").getAsString() : "";
            holder.type.setText(order.getOrderType(WorkActivity.this) + " " + number);
        }

        @Override
        public int getItemCount() {
            return incomes.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView date;
            TextView money;
            TextView type;

            Holder(View itemView) {
                super(itemView);
                date = itemView.findViewById(R.id.detail_date);
                money = itemView.findViewById(R.id.detail_money);
                type = itemView.findViewById(R.id.detail_type);
            }
        }
    }
}
