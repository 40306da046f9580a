/*
 * Drives the view-package daijia, zhuanche, errand and freight flow screens under Robolectric
 * against the stub server that AppTestSupport.startServer returns. After each tap it checks the
 * order stored on the device through local, and the server's copy through serverStatus or store.
 * Each test logs in with GPS on. It then seeds an order through open, which copies the server
 * order, moves its appointment a minute into the past unless keepAppointment is set, stores it at
 * a chosen sub-status and opens the screen. acceptToStart and settles are shared step sequences
 * that the flow tests build on, and the screens are paused after every test.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.CancelActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.DJFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.HYFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.PTFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SameOrderDriverActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.TurnOrderActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.ZCFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SlideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import driverapi.Store;

import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.click;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.confirmLatestDialog;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.confirmSettle;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.flowIntent;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.fromMenu;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.local;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.nextStarted;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.openFlow;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.openMenu;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.serverStatus;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.slide;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.text;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.waitFor;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other versions of the four order-flow screens (view.*FlowActivity) through their real
 * screens against the stub server: the steps from accepting to settling, and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherFlowVersionsTest {

    /** The four screens of this version with an order of each type (stubs/server/driver-data.json). */
    private static final Object[][] FLOWS = {
            {DJFlowActivity.class, "daijia", 1001L},
            {ZCFlowActivity.class, "zhuanche", 2001L},
            {PTFlowActivity.class, "errand", 4001L},
            {HYFlowActivity.class, "freight", 5001L},
    };

    /**
     * The stub server's data, fresh from setUp for each test; tests edit its JSON orders and
     * drivers directly to set up server-side conditions before opening a screen.
     */
    private Store store;
    /**
     * Read by open and false by default, so seeded appointments lie in the past and waiting is
     * allowed; only the no-wait test sets it, and since JUnit builds a new instance per test it
     * never carries over.
     */
    private boolean keepAppointment;

    @Before
    public void setUp() {
        store = AppTestSupport.startServer();
        AppTestSupport.login();
        // GPS starts enabled in every test; the no-wait test turns it off later to see starting
        // refused.
        gps(true);
    }

    @After
    public void tearDown() {
        AppTestSupport.pauseScreens();
    }

    private static void gps(boolean on) {
        // Flips the GPS provider flag on the Robolectric shadow of the system LocationManager,
        // which the start step checks, as the no-wait test shows.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * The server's order (and a freight order's waypoints) stored on the device at subStatus,
     * priced by AppTestSupport.PRICE_RULE, its appointment a minute ago unless the server's is to
     * be kept, and the screen opened for it.
     */
    private Activity open(Class<? extends Activity> screen, String type, long id, int subStatus) {
        // deepCopy keeps the appointment change below off the server's own order, so the server
        // still holds its seeded time.
        JsonObject json = store.order(id, type).deepCopy();
        if (!keepAppointment) {
            // A minute before now, so the appointment has passed and waiting at sub-status 7 is
            // accepted; with keepAppointment the seeded time stays and the wait tap gives the
            // not_time_cant_wait toast instead.
            json.addProperty("time", System.currentTimeMillis() - 60000);
        }
        // subStatus -1 leaves the order unaccepted; the tests also seed 0, 1, 2, 3 and 7 to open
        // the screen part way through the flow.
        AppTestSupport.storeOrder(json, type, id, subStatus);
        return openFlow(screen, type, id).get();
    }

    /** Accept, set off, arrive, wait, start; the server's status after arriving and after starting. */
    private Activity acceptToStart(Class<? extends Activity> screen, String type, long id, int arrived, int started) {
        // Sub-statuses stepped through: -1 unaccepted, 0 accepted, 1 set off, 7 arrived, 2 waiting
        // for the customer, 3 under way.
        Activity a = open(screen, type, id, -1);
        assertEquals(a.getString(R.string.wei_jie_dan), text(a, R.id.begin_title));
        click(a, R.id.jiedan_btn);                                           // accept
        // Accepting, arriving and starting reach the server, so their local result is awaited with
        // waitFor; setting off and waiting change only the device and are asserted at once.
        waitFor(() -> local(type, id).subStatus == 0);
        assertEquals(1, serverStatus(type, id));
        click(a, R.id.to_appointment);                                       // set off
        assertEquals(1, local(type, id).subStatus);
        slide((SlideView) a.findViewById(R.id.slider));                      // arrive
        waitFor(() -> local(type, id).subStatus == 7);
        // arrived and started are the server statuses each type reports after those steps, 2 and 3
        // for daijia, so each caller passes its own pair.
        assertEquals(arrived, serverStatus(type, id));
        click(a, R.id.start_click_wait);                                     // wait for the customer
        assertEquals(2, local(type, id).subStatus);
        click(a, R.id.wait_layout_btn);                                      // start
        waitFor(() -> local(type, id).subStatus == 3);
        assertEquals(started, serverStatus(type, id));
        return a;
    }

    /**
     * isCheck 2 is the local mark these tests expect once confirmSettle has gone through.
     */
    private static void settles(Activity a, String type, long id) {
        confirmSettle(a, type, id);
        assertEquals(2, local(type, id).isCheck);
    }

    @Test
    public void daijiaZhuancheAndErrandWalkFromAcceptToSettle() {
        // Columns: screen, order type, order id, server status after arriving, server status after
        // starting.
        Object[][] flows = {
                {DJFlowActivity.class, "daijia", 1001L, 2, 3},
                {ZCFlowActivity.class, "zhuanche", 2001L, 2, 3},
                {PTFlowActivity.class, "errand", 4001L, 1, 3},       // an errand has no arrival step on the server
        };
        for (Object[] f : flows) {
            String type = (String) f[1];
            long id = (Long) f[2];
            Activity a = acceptToStart((Class<? extends Activity>) f[0], type, id, (Integer) f[3], (Integer) f[4]);
            // All three flows take a midway wait, sub-status 5, before settling from that state.
            click(a, R.id.go_wait);                                          // midway wait
            assertEquals(5, local(type, id).subStatus);
            click(a, R.id.go_settle);                                        // settle
            settles(a, type, id);
        }
    }

    @Test
    public void freightWalksFromAcceptThroughItsEndToSettle() {
        String type = "freight";
        long id = 5001L;
        // Freight reports 3 after arriving and 4 after starting, one step above daijia, and its
        // buttons differ: go_settle opens the midway wait and wait_layout_btn drives on, back to
        // 3.
        Activity a = acceptToStart(HYFlowActivity.class, type, id, 3, 4);
        click(a, R.id.go_settle);                                            // midway wait
        assertEquals(5, local(type, id).subStatus);
        click(a, R.id.wait_layout_btn);                                      // drive on
        assertEquals(3, local(type, id).subStatus);
        click(a, R.id.go_wait);                                              // at the end
        // This order's go_wait at the end leaves pointNo at 1, and wait_layout_btn then settles.
        assertEquals(1, local(type, id).pointNo);
        click(a, R.id.wait_layout_btn);                                      // settle
        settles(a, type, id);
    }

    @Test
    public void theMenuCancelsTransfersAndListsSameOrderDrivers() {
        // Order 1002 at sub-status 1 serves the same-driver and cancel paths; the cancel removes
        // it, so the transfer below uses order 1001.
        Activity a = open(DJFlowActivity.class, "daijia", 1002L, 1);
        openMenu(a).getContentView().findViewById(R.id.begin_same_driver).performClick();
        Intent same = nextStarted(a, SameOrderDriverActivity.class);
        assertEquals(1002L, same.getLongExtra("orderId", 0));

        openMenu(a).getContentView().findViewById(R.id.begin_cancel_order).performClick();
        // The started intent is fed to a real CancelActivity so its submit path runs against the
        // stub server.
        Activity cancel = Robolectric.buildActivity(CancelActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((RadioButton) cancel.findViewById(R.id.cancel_reason_2)).setChecked(true);
        click(cancel, R.id.cancel_submit);
        // A cancelled order is deleted from the device while the server marks it -1.
        waitFor(() -> local("daijia", 1002L) == null);
        assertEquals(-1, serverStatus("daijia", 1002L));

        // Makes driver 2 a daijia driver so the transfer list has a row to pick; row 0 is chosen
        // and the dialog confirmed.
        store.driverById(2).addProperty("driverJobType", "daijia");
        Activity b = open(DJFlowActivity.class, "daijia", 1001L, 0);
        openMenu(b).getContentView().findViewById(R.id.begin_assignment_order).performClick();
        Activity turn = Robolectric.buildActivity(TurnOrderActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
        ListView list = turn.findViewById(R.id.turn_driver_list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        confirmLatestDialog();
        waitFor(() -> local("daijia", 1001L) == null);
        // The transfer is complete once the local order is gone and the server's order carries
        // driverId 2.
        assertEquals(2, store.order(1001L, "daijia").get("driverId").getAsLong());
    }

    @Test
    public void zhuancheAndErrandMenusOpenSameOrderDriversAndTheComputedTransferList() {
        // Driver 2's job types name both zhuanche and paotui, so it appears in the zhuanche and
        // the errand transfer lists.
        store.driverById(2).addProperty("driverJobType", "zhuanche,paotui");
        Activity z = open(ZCFlowActivity.class, "zhuanche", 2002L, 1);
        assertEquals(2002L, fromMenu(z, R.id.begin_same_driver, SameOrderDriverActivity.class).getLongExtra("orderId", 0));
        // With no location stored for driver 2 the distance column of the row reads 未知.
        assertEquals("李卫东  空闲  未知", turnRow(z));
        // 0.01° of longitude at latitude 30.25 is about 111.32 km × cos 30.25° × 0.01 ≈ 0.96 km,
        // which the row shows as 1.0公里.
        store.driverById(2).addProperty("lastLatitude", 30.25);              // 0.01° east of the errand's start
        store.driverById(2).addProperty("lastLongitude", 120.222);
        // Giving driver 2 order 1001 at status 3 turns the row's state from 空闲 to 忙碌.
        store.order(1001L, "daijia").addProperty("driverId", 2);             // and under way with an order
        store.order(1001L, "daijia").addProperty("status", 3);
        assertEquals("李卫东  忙碌  1.0公里", turnRow(open(PTFlowActivity.class, "errand", 4002L, 1)));
    }

    /** The first row of the transfer list that the screen's menu opens. */
    private static String turnRow(Activity a) {
        Intent turn = fromMenu(a, R.id.begin_assignment_order, TurnOrderActivity.class);
        ListView list = Robolectric.buildActivity(TurnOrderActivity.class, turn).setup().get().findViewById(R.id.turn_driver_list);
        // The list is filled after an asynchronous load, so the adapter is awaited before row 0's
        // toString is read.
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter().getItem(0).toString();
    }

    @Test
    public void noWaitBeforeTheAppointmentAndARefusedArrivalKeepsTheLocalOrder() {
        // Kept appointments make the wait tap at sub-status 7 show the toast and leave 7 in place
        // for every screen.
        keepAppointment = true;
        for (Object[] f : FLOWS) {
            String type = (String) f[1];
            long id = (Long) f[2];
            Activity a = open((Class<? extends Activity>) f[0], type, id, 7);
            click(a, R.id.start_click_wait);
            assertTrue(ShadowToast.showedToast(a.getString(R.string.not_time_cant_wait)));
            assertEquals(7, local(type, id).subStatus);
        }
        // with location off the service does not start
        gps(false);
        // At sub-status 2 with GPS off, the start tap leaves the device at 2 and the server at 1,
        // and shows a dialog.
        Activity z = open(ZCFlowActivity.class, "zhuanche", 2002L, 2);
        click(z, R.id.wait_layout_btn);
        assertEquals(2, local("zhuanche", 2002L).subStatus);
        assertEquals(1, serverStatus("zhuanche", 2002L));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the order was cancelled meanwhile: the server refuses the arrival, the slide bar goes back
        store.order(1002L, "daijia").addProperty("status", -1);
        Activity a = open(DJFlowActivity.class, "daijia", 1002L, 1);
        // Counting toasts first lets the wait below notice the refusal's new toast whatever
        // earlier steps left behind.
        int toasts = ShadowToast.shownToastCount();
        slide((SlideView) a.findViewById(R.id.slider));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The slide bar falls back: the device stays at 1 and the server keeps -1.
        assertEquals(1, local("daijia", 1002L).subStatus);
        assertEquals(-1, serverStatus("daijia", 1002L));
    }

    @Test
    public void aMissingOrderClosesEachScreenAndTheErrandMenuNamesItsOrder() {
        for (Class<? extends Activity> screen : new Class[]{DJFlowActivity.class, ZCFlowActivity.class, PTFlowActivity.class, HYFlowActivity.class}) {
            // Order 999 is never stored, so create alone makes each screen finish; all four are
            // opened with type daijia.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, flowIntent(screen, "daijia", 999L)).create();
            assertTrue(c.get().isFinishing());
            assertEquals(c.get().getString(R.string.not_exist_order), ShadowToast.getTextOfLatestToast());
            // Each controller is destroyed before the next screen is built.
            c.destroy();
        }
        store.order(4002L, "errand").addProperty("images", ",big.jpg-thumb.jpg");   // a blank first entry: no thumbnails
        Activity a = open(PTFlowActivity.class, "errand", 4002L, 1);
        assertEquals(View.GONE, a.findViewById(R.id.detail_img_1).getVisibility());
        openMenu(a).getContentView().findViewById(R.id.begin_same_driver).performClick();
        // The errand screen hands its own id, 4002, to the same-order drivers screen.
        assertEquals(4002L, shadowOf(a).getNextStartedActivity().getLongExtra("orderId", 0));
    }

    @Test
    public void anOrderRemovedWhileAwayClosesEachScreenOnResume() {
        for (Object[] f : FLOWS) {
            String type = (String) f[1];
            long id = (Long) f[2];
            // Stored at sub-status 1 with the server's appointment as it is, since only the resume
            // check is tested.
            AppTestSupport.storeOrder(store.order(id, type).deepCopy(), type, id, 1);
            // Paused before the delete and resumed after, so the screen re-reads the order on
            // resume and finishes when it is gone.
            ActivityController<? extends Activity> c = openFlow((Class<? extends Activity>) f[0], type, id).pause();
            local(type, id).delete();                                        // e.g. a cancel push meanwhile
            c.resume();
            assertTrue(c.get().isFinishing());
        }
    }

    /**
     * Daijia travelling at the start price (10), in this version and in the one OrderBaseActivity
     * starts: the fee is lowered by 10, and the panel, prefilled with that change, is confirmed again.
     */
    @Test
    public void aFeeAdjustmentConfirmedAgainCountsOnce() {
        SettingInfo settings = SettingInfo.findOne();
        // justPrice is set before every test that long-presses to_cheating to reach the adjustment
        // panel.
        settings.justPrice = true;
        settings.save();
        Object[][] screens = {
                {DJFlowActivity.class, 1001L},
                {com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj.DJFlowActivity.class, 1002L},
        };
        for (Object[] screen : screens) {
            long id = (Long) screen[1];
            AppTestSupport.storeOrder(store.order(id, "daijia").deepCopy(), "daijia", id, 3);
            DynamicOrder d = local("daijia", id);
            // With shouldCash 10 saved through updateFee, lowering the fee by 10 brings it to 0
            // without the fee_too_small toast.
            d.shouldCash = 10;                                               // as priced while under way
            d.updateFee();
            Activity a = openFlow((Class<? extends Activity>) screen[0], "daijia", id).get();
            // Two rounds: the first lowers by 10 with fee_sub and confirms, and the second reopens
            // the prefilled panel and confirms unchanged. changedFee must stay -10 and shouldCash
            // 0, not -20 and -10.
            for (int i = 0; i < 2; i++) {
                assertTrue(a.findViewById(R.id.to_cheating).performLongClick());
                if (i == 0) {
                    click(a, R.id.fee_sub);
                }
                click(a, R.id.sure_change);
                assertEquals(View.GONE, a.findViewById(R.id.cheating_layout).getVisibility());
            }
            assertFalse(ShadowToast.showedToast(a.getString(R.string.fee_too_small)));
            assertEquals(-10, local("daijia", id).changedFee);
            assertEquals(0, local("daijia", id).shouldCash, 0.001);
        }
    }

    @Test
    public void theZhuancheFeeTopCollapsesThePanelOnTheMainThread() {
        SettingInfo settings = SettingInfo.findOne();
        settings.justPrice = true;
        settings.save();
        Activity a = open(ZCFlowActivity.class, "zhuanche", 2001L, 3);
        a.findViewById(R.id.to_cheating).performLongClick();
        click(a, R.id.cancel_change);
        // After cancel_change, a tap on fee_top hides it at once; it becomes visible again later,
        // which waitUntil awaits.
        click(a, R.id.fee_top);
        assertEquals(View.GONE, a.findViewById(R.id.fee_top).getVisibility());
        waitUntil("the fee top back", () -> a.findViewById(R.id.fee_top).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFreightStopCountsOnceTheServerHasIt() {
        // Server status 4 is what lets the stop be accepted; PtHyFlowTest sees a stop refused at
        // status 3.
        store.order(5002L, "freight").addProperty("status", 4);             // the goods are on the way
        Activity a = open(HYFlowActivity.class, "freight", 5002L, 3);
        click(a, R.id.go_wait);                                              // at the stop between start and end
        waitFor(() -> local("freight", 5002L).pointNo == 1);
        assertEquals(5, local("freight", 5002L).subStatus);
        // Waypoint index 1 is the stop between start and end, and its reachedTime shows the server
        // recorded it.
        assertTrue(store.order(5002L, "freight").getAsJsonArray("waypoints").get(1).getAsJsonObject().has("reachedTime"));
    }
}
