/*
 * Drives the work activity under Robolectric against the store that AppTestSupport starts. Each
 * test reshapes the store's seeded records, logs in and opens the screen, then acts on it by taps,
 * by JPush message broadcasts that play the server's pushes, and by direct edits to the
 * DynamicOrder records kept on the device. The helpers share the store and app fields set in
 * setUp, and they find rows through the adapter's order list. Store edits the first load should
 * see, such as keepOrders or a changed status, go before open(). Assertions check both sides: the
 * screen's views and adapter, and the store's JSON records or serverStatus.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj.DJFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy.HYFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt.PTFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc.ZCFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx.ZXFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.push.PushMessageHandler;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.LocService;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.ApplyTixian;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.BaseActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.LoginActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.MessageActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.MoreActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.MyQRCodeActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.MyReferrerActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.OrderMakeUpActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.PayCentreActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.RebateActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SettleActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.TixianRecordActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.WorkActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.RotateImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import app.ui.WorkOrderAdapter;
import cn.jpush.android.api.JPushInterface;
import driverapi.Store;
import driverapi.WorkRoutes;
import util.ErrorMessages;

import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.confirmLatestDialog;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.local;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.nextStarted;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.serverStatus;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.tap;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work screen against the stub server: what it shows after login, going on and off work,
 * pushed orders accepted and refused, refreshing, the drawer; and the rules of the order rows.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    /**
     * Id of the logged-in driver; order and income records in the store belong to him through
     * their driverId.
     */
    private static final long DRIVER = AppTestSupport.DRIVER_ID;

    private DriverApp app;
    private Store store;

    @Before
    public void setUp() {
        // Every store edit in the tests below goes through this handle, so changes here are what
        // the screen loads from the server.
        store = AppTestSupport.startServer();
        app = (DriverApp) RuntimeEnvironment.getApplication();
        // Turns the GPS provider on in Robolectric's shadow, so the screen finds location enabled
        // when it checks.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Only the driver's seeded orders of these ids stay his. */
    private void keepOrders(long... ids) {
        // Scans every order in the store, not only this driver's. An order whose id is absent from
        // ids is given driverId 9 and drops out of his lists. With no ids, keep stays false for
        // all, so keepOrders() empties his list.
        for (JsonObject o : store.find("orders", o -> true)) {
            boolean keep = false;
            for (long id : ids) {
                // |= collects a match over all ids; for keepOrders(1001, 1002), order 1002 fails
                // the first test and passes the second, so it is kept.
                keep |= o.get("orderId").getAsLong() == id;
            }
            if (!keep) {
                o.addProperty("driverId", 9);
            }
        }
    }

    private WorkActivity open() {
        AppTestSupport.login();
        WorkActivity a = Robolectric.buildActivity(WorkActivity.class).setup().get();
        // A changed income label is taken as the sign that the first load reached the screen. The
        // order list may still be filling, so tests also wait on listed() or getItemCount().
        AppTestSupport.waitUntil("the work state", () -> !text(a, R.id.work_today_money).equals("0.00"));
        return a;
    }

    private static WorkOrderAdapter adapter(WorkActivity a) {
        return (WorkOrderAdapter) ((RecyclerView) a.findViewById(R.id.work_order_recyclerView)).getAdapter();
    }

    /**
     * Linear scan of the adapter's current orders; an empty list gives false.
     */
    private static boolean listed(WorkActivity a, long orderId) {
        for (int i = 0; i < adapter(a).getOrders().size(); i++) {
            if (adapter(a).getOrders().get(i).orderId == orderId) {
                return true;
            }
        }
        return false;
    }

    /** The bound row of the order, laid out afresh. */
    private static View row(WorkActivity a, long orderId) {
        RecyclerView list = a.findViewById(R.id.work_order_recyclerView);
        for (int i = 0; i < adapter(a).getOrders().size(); i++) {
            if (adapter(a).getOrders().get(i).orderId == orderId) {
                // Scrolling alone binds nothing. The explicit measure and layout at 480x2000 force
                // a layout pass, so a view holder exists at i; without it
                // findViewHolderForAdapterPosition can return null.
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 2000);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Fails with the order id named, rather than with a NullPointerException from a missing
        // holder.
        throw new AssertionError("order " + orderId + " not listed");
    }

    private static void clickRow(WorkActivity a, long orderId, int button) {
        // Re-lays the row out on every click, so the button tapped carries the label the current
        // subStatus gives it.
        tap(row(a, orderId).findViewById(button));
    }

    /** Label of a row button, or "-" when it is hidden. */
    private static String label(View row, int button) {
        Button b = row.findViewById(button);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "-";
    }

    private static void refresh(Activity a, int layout) throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener. The private mListener field
        // is read by reflection and onRefresh is called as a pull gesture would call it. If the
        // support library renames the field, getDeclaredField throws and the test fails.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(layout))).onRefresh();
    }

    /** The server hands the driver a new order and its push reaches the device. */
    private long pushNewOrder(String type) {
        JsonObject order = new JsonObject();
        order.addProperty("orderType", type);
        order.addProperty("timeOffsetMinutes", 30);
        order.addProperty("passengerPhone", "13900000099");
        order.addProperty("fromPlace", "湖滨银泰");
        order.addProperty("toPlace", "杭州东站");
        order.addProperty("budgetPay", 58.0);
        order.addProperty("serviceType", "jieji");
        // dispatch stores the order for DRIVER and returns the message text. The broadcast then
        // delivers that text the way a JPush message would arrive.
        String message = WorkRoutes.dispatch(store, DRIVER, order);
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message).setPackage(app.getPackageName()));
        // The id dispatch just used, on the assumption it took the latest one: if nextId now gives
        // 6003, the new order is 6002.
        return store.nextId("orders", "orderId") - 1;
    }

    @Test
    public void afterLoginTheWorkScreenShowsTheDriverAndTheIncome() {
        WorkActivity a = open();
        assertEquals("268.00", text(a, R.id.work_today_money));
        assertEquals("412.50", text(a, R.id.work_yesterday_money));
        assertEquals("张建国", text(a, R.id.user_name));
        assertEquals("城南代驾服务有限公司", text(a, R.id.user_company));
        assertEquals("大众帕萨特 舒适型 浙A12345", text(a, R.id.car_name) + " " + text(a, R.id.car_type) + " " + text(a, R.id.car_no));
        assertEquals("1280.50", text(a, R.id.drawer_balance));
        // two unread notices, the newest first
        assertEquals(View.VISIBLE, a.findViewById(R.id.work_msg_layout).getVisibility());
        assertEquals("2", text(a, R.id.work_msg_number));
        assertEquals("订单奖励到账", text(a, R.id.work_msg_text));
        // the driver's open orders from the server are listed
        AppTestSupport.waitUntil("the orders", () -> adapter(a).getItemCount() == 10);
    }

    @Test
    public void goingOnAndOffWorkChangesTheServerAndTheLocationService() {
        // An empty order list, so no row depends on seeded orders.
        keepOrders();
        WorkActivity a = open();
        RotateImageView ring = a.findViewById(R.id.work_ring);

        // below the company's lowest balance the server keeps the driver off work
        store.driverById(DRIVER).addProperty("virtual", 10.0);
        tap(a, R.id.work_start);
        // The refusal surfaces as a toast with the app's message for error code -59; the server
        // record must stay offline.
        AppTestSupport.waitUntil("the refusal", () -> ErrorMessages.getMessage(app, -59).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(store.driverById(DRIVER).get("online").getAsBoolean());

        store.driverById(DRIVER).addProperty("virtual", 1280.5);
        // Clears the services started so far, including any from login, so getNextStartedService
        // returns the one this tap started.
        shadowOf(app).clearStartedServices();
        tap(a, R.id.work_start);
        AppTestSupport.waitUntil("on work", () -> text(a, R.id.work_start).equals(app.getString(R.string.work_stop)));
        assertTrue(store.driverById(DRIVER).get("online").getAsBoolean());
        assertEquals("com.taltanix.daijia.driver.yuegeshifudaijia.location.ACTION_START_LOCATION",
                shadowOf(app).getNextStartedService().getAction());
        // The ring animates only while on work; the stop tap below must clear it.
        assertTrue(ring.getAnimation() != null);

        tap(a, R.id.work_start);
        AppTestSupport.waitUntil("off work", () -> text(a, R.id.work_start).equals(app.getString(R.string.work_start)));
        assertFalse(store.driverById(DRIVER).get("online").getAsBoolean());
        assertEquals("com.taltanix.daijia.driver.yuegeshifudaijia.location.ACTION_STOP_LOCATION",
                shadowOf(app).getNextStoppedService().getAction());
        assertNull(ring.getAnimation());
    }

    @Test
    public void aPushedOrderIsListedAndAcceptAndRefuseReachTheServer() {
        keepOrders();
        WorkActivity a = open();
        tap(a, R.id.work_start);
        AppTestSupport.waitUntil("on work", () -> store.driverById(DRIVER).get("online").getAsBoolean());

        // The order is pushed while the driver is online, after the start tap reached the server.
        long accepted = pushNewOrder("daijia");
        AppTestSupport.waitUntil("the new order", () -> listed(a, accepted));
        View row = row(a, accepted);
        assertEquals("湖滨银泰", text(row, R.id.from_place));
        // The budget shows as 58.0, as the double was sent, not as money with two decimals.
        assertEquals("58.0", text(row, R.id.es_money));
        assertEquals(app.getString(R.string.jie_dan), label(row, R.id.first_btn));
        clickRow(a, accepted, R.id.first_btn);
        // Accepting creates the local record with subStatus 0, and the server order moves to
        // status 1.
        AppTestSupport.waitUntil("accepted", () -> local("daijia", accepted) != null && local("daijia", accepted).subStatus == 0);
        assertEquals(1, serverStatus("daijia", accepted));
        // After accepting, the first button changes from accept to phone.
        assertEquals(app.getString(R.string.phone), label(row(a, accepted), R.id.first_btn));

        long refused = pushNewOrder("zhuanche");
        AppTestSupport.waitUntil("the second order", () -> listed(a, refused));
        // On an unaccepted row the second button is refuse. It opens a dialog that asks for a
        // reason before anything is sent.
        clickRow(a, refused, R.id.second_btn);
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.confirm_input)).setText("距离太远");
        reason.findViewById(R.id.confirm_ok).performClick();
        AppTestSupport.waitUntil("refused", () -> !listed(a, refused));
        // Refusing hands the order back on the server (driverId 0), stores the typed reason, and
        // leaves no local record. The accepted order stays listed.
        assertEquals(0, store.order(refused, "zhuanche").get("driverId").getAsLong());
        assertEquals("距离太远", store.order(refused, "zhuanche").get("refuseReason").getAsString());
        assertNull(local("zhuanche", refused));
        assertTrue(listed(a, accepted));

        // the server cancels the accepted order and pushes it
        store.order(accepted, "daijia").addProperty("status", -1);
        // The message the server would push for a cancel: the type cancelOrder and the order's id
        // and type under data.
        String cancel = "{\"type\":\"cancelOrder\",\"data\":{\"orderId\":" + accepted + ",\"orderType\":\"daijia\",\"actionType\":0}}";
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, cancel).setPackage(app.getPackageName()));
        AppTestSupport.waitUntil("the cancelled order gone", () -> !listed(a, accepted));
        // A pushed cancel removes both the row and the device's record.
        assertNull(local("daijia", accepted));
    }

    @Test
    public void afterLoginOnTheLoginScreenTheLocatedPositionGoesOnWork() {
        keepOrders();
        AppTestSupport.login(); // a driver stored, for late answers to an earlier test's work screen
        // Clears any location left from earlier tests. The position asserted at the end comes from
        // these preference values.
        LocationClient.clearStubLocation();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("stub_latitude", "30.25")
                .putString("stub_longitude", "120.17").putString("stub_address", "杭州市上城区湖滨路1号").apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_account)).setText(AppTestSupport.ACCOUNT);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(AppTestSupport.PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkbox_agreement)).setChecked(true);
        tap(login, R.id.login_button);
        AppTestSupport.waitUntil("the work screen", login::isFinishing);
        // Android runs the location service the login started
        Intent location = shadowOf(app).getNextStartedService();
        // The login started the location service, but Robolectric never runs started services by
        // itself.
        assertEquals(LocService.ACTION_START_LOCATION, location.getAction());
        // Builds LocService with the recorded intent and runs its start command by hand; idle then
        // lets the location result reach the app.
        Robolectric.buildService(LocService.class, location).create().startCommand(0, 1);
        AppTestSupport.idle();

        // Opens the work screen with the very intent the login started, as Android would.
        WorkActivity a = Robolectric.buildActivity(WorkActivity.class, nextStarted(login, WorkActivity.class)).setup().get();
        assertEquals("杭州市上城区湖滨路1号", text(a, R.id.work_addr));
        tap(a, R.id.work_start);
        AppTestSupport.waitUntil("on work", () -> store.driverById(DRIVER).get("online").getAsBoolean());
        // Going on work sends the position that came from the preferences to the server.
        assertEquals(30.25, store.driverById(DRIVER).get("latitude").getAsDouble(), 1e-9);
        assertEquals(120.17, store.driverById(DRIVER).get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void pullingAndOrderRefreshReloadTheLists() throws Exception {
        keepOrders(1001);
        WorkActivity a = open();
        AppTestSupport.waitUntil("the order", () -> listed(a, 1001));

        // a new order without a push shows on pulling the list
        store.driverById(DRIVER).addProperty("online", true);
        // A deep copy of seeded order 2001 serves as the template, so 2001 itself is not changed.
        // No broadcast follows, so only the pull can bring the new order in.
        WorkRoutes.dispatch(store, DRIVER, store.order(2001, "zhuanche").deepCopy());
        long id = store.nextId("orders", "orderId") - 1;
        refresh(a, R.id.work_order_refreshLayout);
        AppTestSupport.waitUntil("the pulled order", () -> listed(a, id));

        // the order settled elsewhere leaves on ORDER_REFRESH (as SettleActivity sends it)
        store.order(1001, "daijia").addProperty("status", 5);
        local("daijia", 1001).delete();
        app.sendBroadcast(new Intent(PushMessageHandler.ACTION_ORDER_REFRESH));
        AppTestSupport.waitUntil("the settled order gone", () -> !listed(a, 1001));

        // today's income list, pulled again after a new income
        tap(a, R.id.today_con);
        RecyclerView incomes = a.findViewById(R.id.work_income_recyclerView);
        AppTestSupport.waitUntil("today's incomes", () -> incomes.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.work_order_refreshLayout).getVisibility());
        JsonObject income = new JsonObject();
        income.addProperty("driverId", DRIVER);
        income.addProperty("orderId", 1001);
        income.addProperty("orderType", "daijia");
        income.addProperty("orderNumber", "DJ202401010001");
        income.addProperty("money", 50.0);
        // Created now, so the income counts as today's.
        income.addProperty("created", System.currentTimeMillis());
        store.add("incomes", income);
        refresh(a, R.id.work_income_refreshLayout);
        AppTestSupport.waitUntil("three incomes", () -> incomes.getAdapter().getItemCount() == 3);
        // The total follows the pull: 268.00 + 50.0 gives 318.00.
        AppTestSupport.waitUntil("the new total", () -> text(a, R.id.work_today_money).equals("318.00"));

        // the filter picks another period; the same tab again brings the orders back
        tap(a, R.id.work_xiala);
        // The filter's choices live in a popup window, found through the application shadow's
        // latest popup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.radio_yesterday).performClick();
        AppTestSupport.waitUntil("yesterday's incomes", () -> incomes.getAdapter().getItemCount() == 2);
        tap(a, R.id.yesterday_con);
        assertEquals(View.VISIBLE, a.findViewById(R.id.work_order_refreshLayout).getVisibility());
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        keepOrders();
        WorkActivity a = open();
        Object[][] entries = {
                {R.id.drawer_QR, MyQRCodeActivity.class},
                {R.id.work_msg_text, MessageActivity.class},
                {R.id.drawer_msg_text, MessageActivity.class},
                {R.id.recharge, PayCentreActivity.class},
                {R.id.tixian, ApplyTixian.class},
                {R.id.my_balance, TixianRecordActivity.class},
                {R.id.drawer_referrer, MyReferrerActivity.class},
                {R.id.drawer_rebate, RebateActivity.class},
                {R.id.work_more, MoreActivity.class},
                {R.id.work_create, OrderMakeUpActivity.class},
                {R.id.toCity, OrderMakeUpActivity.class},
        };
        for (Object[] entry : entries) {
            tap(a, (Integer) entry[0]);
            // Checks that the entry's tap started an activity of the listed class.
            nextStarted(a, (Class<?>) entry[1]);
        }

        tap(a, R.id.work_user_center);
        // the drawer slides in over a second of frames
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = a.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        AppTestSupport.idle();
        assertTrue(((DrawerLayout) a.findViewById(R.id.id_drawerLayout)).isDrawerOpen(GravityCompat.START));

        // the map shows where the driver is
        BDLocation here = new BDLocation();
        here.setLatitude(30.25);
        here.setLongitude(120.17);
        // The app keeps this BDLocation object. Changing its latitude below, with no second
        // setBdLocation, shows that the position button reads the current location.
        app.setBdLocation(here);
        tap(a, R.id.map_show);
        assertEquals(View.VISIBLE, a.findViewById(R.id.map_layout).getVisibility());
        MapView map = a.findViewById(R.id.work_map);
        assertEquals(30.25, map.getMap().getMapStatus().target.latitude, 1e-9);
        here.setLatitude(30.3);
        tap(a, R.id.work_position);
        assertEquals(30.3, map.getMap().getMapStatus().target.latitude, 1e-9);

        // logging out asks first
        tap(a, R.id.drawer_logout);
        // Logout happens only after the confirming dialog is accepted.
        confirmLatestDialog();
        // The default of true in getBoolean makes a missing isLogin key fail as well.
        assertFalse(AppConfig.getInstance().getPrefs().getBoolean("isLogin", true));
        assertEquals(0L, app.getDriverId());
    }

    @Test
    public void theRowButtonsFollowTheSubStatus() {
        keepOrders(1002);
        WorkActivity a = open();
        AppTestSupport.waitUntil("the order", () -> listed(a, 1002));
        String phone = app.getString(R.string.phone);
        String nav = app.getString(R.string.daohang);
        String go = app.getString(R.string.click_go_n);
        String wait = app.getString(R.string.click_wait_n);
        String settle = app.getString(R.string.jiesuan);
        // Each line gives a subStatus and the first, second and third button labels expected for
        // it, with "-" for a hidden button. Lines are independent, since each one sets the status
        // afresh.
        Object[][] table = {
                {-1, app.getString(R.string.jie_dan), app.getString(R.string.judan), "-"},
                {0, phone, nav, app.getString(R.string.to_appoint)},
                {1, phone, nav, app.getString(R.string.arrive_appoint)},
                {7, go, wait, phone},
                {2, phone, nav, go},
                {3, wait, nav, settle},
                {5, go, nav, settle},
                {4, app.getString(R.string.not_zhifu), "-", "-"},
        };
        for (Object[] line : table) {
            DynamicOrder d = local("daijia", 1002);
            d.subStatus = (Integer) line[0];
            // The new subStatus is written to the local record before the adapter is told to
            // rebind, since rows read that record.
            d.updateSubstatus();
            adapter(a).notifyDataSetChanged();
            View row = row(a, 1002);
            String shown = label(row, R.id.first_btn) + "|" + label(row, R.id.second_btn) + "|" + label(row, R.id.third_btn);
            assertEquals("subStatus " + line[0], line[1] + "|" + line[2] + "|" + line[3], shown);
        }

        // an order no longer kept on the device: its row shows nothing of an earlier order
        local("daijia", 1002).delete();
        adapter(a).notifyDataSetChanged();
        // With no local record left, the row is hidden instead of showing stale labels from a
        // recycled holder.
        assertEquals(View.GONE, row(a, 1002).getVisibility());
    }

    @Test
    public void theNetworkBroadcastTellsTheWorkScreenLostFromBack() {
        keepOrders();
        WorkActivity a = open();
        String noNet = app.getString(R.string.no_net);
        // back first: no "no network" message
        app.sendBroadcast(new Intent(BaseActivity.actionReconnectedNet).putExtra("flag", 1));
        AppTestSupport.idle();
        assertFalse(noNet.equals(ShadowToast.getTextOfLatestToast()));
        // then lost: the toast and the dialog
        app.sendBroadcast(new Intent(BaseActivity.actionReconnectedNet).putExtra("flag", 0));
        AppTestSupport.idle();
        assertEquals(noNet, ShadowToast.getTextOfLatestToast());
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost != null && lost.isShowing());
        // The lost-network dialog shows the same text in the standard message view of an alert
        // dialog.
        assertEquals(noNet, ((TextView) lost.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theRowButtonsWalkAnOrderFromSetOffToSettlement() {
        keepOrders(1001, 1002);
        WorkActivity a = open();
        AppTestSupport.waitUntil("the orders", () -> listed(a, 1001) && listed(a, 1002));
        // Seeded 1001 is not yet accepted (-1), while 1002 is accepted (0).
        assertEquals(-1, local("daijia", 1001).subStatus);
        assertEquals(0, local("daijia", 1002).subStatus);

        clickRow(a, 1002, R.id.third_btn);                             // set off
        // Setting off changes only the local subStatus to 1; no server wait is needed.
        assertEquals(1, local("daijia", 1002).subStatus);
        clickRow(a, 1002, R.id.third_btn);                             // at the pickup
        // Arriving goes through the server: local 7, server status 2.
        AppTestSupport.waitUntil("arrived", () -> local("daijia", 1002).subStatus == 7);
        assertEquals(2, serverStatus("daijia", 1002));
        clickRow(a, 1002, R.id.second_btn);                            // wait: the time has come
        assertEquals(2, local("daijia", 1002).subStatus);
        DynamicOrder d = local("daijia", 1002);
        // Moves the wait's start back by 3 * 60000 + 500 = 180500 ms. The server then records 3
        // whole minutes, and the extra 500 ms keeps the span above three minutes.
        d.waitTimeStamp -= 3 * 60000 + 500;
        d.updateWaitTimestamp();
        clickRow(a, 1002, R.id.third_btn);                             // set off with the passenger
        AppTestSupport.waitUntil("under way", () -> local("daijia", 1002).subStatus == 3);
        assertEquals(3, serverStatus("daijia", 1002));
        assertEquals(3, store.order(1002, "daijia").get("waitedTime").getAsInt());
        clickRow(a, 1002, R.id.first_btn);                             // wait midway
        // While under way the first button toggles between waiting midway (5) and driving on (3).
        assertEquals(5, local("daijia", 1002).subStatus);
        clickRow(a, 1002, R.id.first_btn);                             // and drive on
        assertEquals(3, local("daijia", 1002).subStatus);
        clickRow(a, 1002, R.id.third_btn);                             // settle
        confirmLatestDialog();
        // Settling asks for confirmation, sets subStatus 4 and opens the settlement screen for
        // this order.
        assertEquals(4, local("daijia", 1002).subStatus);
        Intent settle = nextStarted(a, SettleActivity.class);
        assertEquals(1002L, settle.getLongExtra("orderId", 0));

        // an order whose time has not come cannot start waiting
        clickRow(a, 1001, R.id.first_btn);
        AppTestSupport.waitUntil("accepted", () -> local("daijia", 1001).subStatus == 0);
        d = local("daijia", 1001);
        // Forced to arrived (7) without the order's time having come, so the second button refuses
        // to start the wait.
        d.subStatus = 7;
        d.updateSubstatus();
        adapter(a).notifyDataSetChanged();
        clickRow(a, 1001, R.id.second_btn);
        assertEquals(app.getString(R.string.not_time_cant_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(7, local("daijia", 1001).subStatus);
    }

    @Test
    public void aFreightOrderStartsWhereItsServerStatusSaysAndStaysListedUnderWay() {
        keepOrders(5001, 5002);
        store.order(5001, "freight").addProperty("status", 3);              // at the loading place
        store.order(5002, "freight").addProperty("status", 4);              // under way
        WorkActivity a = open();
        AppTestSupport.waitUntil("the orders", () -> listed(a, 5001) && listed(a, 5002));
        // The first load maps server status to the local subStatus: freight status 3 gives 7
        // (arrived), 4 gives 3 (under way).
        assertEquals(7, local("freight", 5001).subStatus);
        assertEquals(3, local("freight", 5002).subStatus);
    }

    @Test
    public void aRowOpensTheFlowScreenOfItsTypeOrTheSettlement() {
        Object[][] orders = {
                {1002L, "daijia", DJFlowActivity.class},
                {2002L, "zhuanche", ZCFlowActivity.class},
                {3002L, "zhuanxian", ZXFlowActivity.class},
                {4002L, "errand", PTFlowActivity.class},
                {5002L, "freight", HYFlowActivity.class},
        };
        keepOrders(1002, 2002, 3002, 4002, 5002);
        WorkActivity a = open();
        AppTestSupport.waitUntil("the orders", () -> adapter(a).getItemCount() == 5);
        for (Object[] o : orders) {
            long id = (Long) o[0];
            String type = (String) o[1];
            // For each order type, subStatus 0 opens that type's flow screen, while 4 and 6 open
            // the settlement. Either way the intent carries orderId and orderType.
            for (int subStatus : new int[]{0, 4, 6}) {
                DynamicOrder d = local(type, id);
                d.subStatus = subStatus;
                d.updateSubstatus();
                row(a, id).findViewById(R.id.root_view).performClick();
                Intent next = shadowOf(a).getNextStartedActivity();
                Class<?> expected = subStatus == 4 || subStatus == 6 ? SettleActivity.class : (Class<?>) o[2];
                assertEquals(type + " " + subStatus, expected.getName(), next.getComponent().getClassName());
                assertEquals(id, next.getLongExtra("orderId", 0));
                assertEquals(type, next.getStringExtra("orderType"));
            }
        }
    }
}
