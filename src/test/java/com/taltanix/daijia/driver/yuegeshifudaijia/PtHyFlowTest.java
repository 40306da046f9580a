/*
 * Walks the mvp-package errand and freight flow screens under Robolectric against the stub server.
 * After each tap it checks sub-statuses on the device and fields on the server's JSON. Each test
 * logs in fresh, stores a server order locally at a chosen sub-status through storeLocally and
 * opens the matching screen through open. server returns the stub server's own order object, so
 * edits made through it before or after opening shape what the screen meets. Besides the full
 * flows, tests cover refusing, the menu's extras, missing orders, the adjustment panel, landscape
 * switches, refused waypoints and the minute timer.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy.HYFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt.PTFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.CancelActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.ManuallyLocateActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.OldMiddleWaitActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.OldTaximeterActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SameOrderDriverActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.TurnOrderActivity;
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
import util.ErrorMessages;

import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.click;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.confirmSettle;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.flowIntent;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.local;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.nextStarted;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.openFlow;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.fromMenu;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.slide;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.text;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The errand and freight order flows through their real screens against the stub server: the
 * steps, the menu, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PtHyFlowTest {

    /** Seeded orders: accepted (server status 1) and handed over only (status 0). */
    private static final long ERRAND = 4002L, FREIGHT = 5002L, NEW_ERRAND = 4001L, NEW_FREIGHT = 5001L;

    /**
     * Fresh from setUp for each test.
     */
    private Store store;

    @Before
    public void setUp() {
        store = AppTestSupport.startServer();
        AppTestSupport.login();
    }

    @After
    public void tearDown() {
        AppTestSupport.pauseScreens();
    }

    /** The server's order (and a freight order's waypoints) stored on the device, priced by AppTestSupport.PRICE_RULE. */
    private void storeLocally(String type, long id, int subStatus) {
        // Passes the server's order object as it is, without deepCopy and without moving its
        // appointment.
        AppTestSupport.storeOrder(store.order(id, type), type, id, subStatus);
    }

    private static Class<? extends Activity> screen(String type) {
        // Any type other than errand gets the freight screen.
        return type.equals("errand") ? PTFlowActivity.class : HYFlowActivity.class;
    }

    private Activity open(String type, long id, int subStatus) {
        storeLocally(type, id, subStatus);
        return openFlow(screen(type), type, id).get();
    }

    private JsonObject server(String type, long id) {
        // Edits made through the returned object change the stub server's order, as the
        // refused-waypoint test relies on.
        return store.order(id, type);
    }

    @Test
    public void errandWalksFromSetOffToSettle() {
        String type = "errand";
        long id = ERRAND;
        // Opened at sub-status 0, already accepted, matching ERRAND's accepted state on the
        // server.
        Activity a = open(type, id, 0);
        assertEquals(a.getString(R.string.yi_jiedan), text(a, R.id.begin_title));

        click(a, R.id.to_appointment);                                       // set off
        assertEquals(1, local(type, id).subStatus);
        assertEquals(a.getString(R.string.go_place), text(a, R.id.begin_title));
        slide((SlideView) a.findViewById(R.id.slider));                      // arrive
        // The arrival is asserted without waiting here, and the not_time_layout shows after it.
        assertEquals(7, local(type, id).subStatus);
        assertEquals(View.VISIBLE, a.findViewById(R.id.not_time_layout).getVisibility());

        click(a, R.id.start_click_wait);                                     // wait
        assertEquals(2, local(type, id).subStatus);
        assertEquals(a.getString(R.string.wait_user), text(a, R.id.begin_title));
        click(a, R.id.wait_layout_btn);                                      // start
        // A started errand reports server status 3.
        waitFor(() -> local(type, id).subStatus == 3);
        assertEquals(3, server(type, id).get("status").getAsInt());
        assertEquals(a.getString(R.string.zhi_xing_zhong), text(a, R.id.begin_title));

        click(a, R.id.go_wait);                                              // midway wait
        assertEquals(5, local(type, id).subStatus);
        assertEquals(a.getString(R.string.midway_wait), text(a, R.id.begin_title));
        click(a, R.id.wait_layout_btn);                                      // and on again
        assertEquals(3, local(type, id).subStatus);

        click(a, R.id.modify);                                               // change the destination
        Intent pick = nextStarted(a, ManuallyLocateActivity.class);
        // Returns a picked place to the screen; the destination then shows up on screen, on the
        // server as toPlace and endLng, and in the local PTOrder as toPlace and endLat.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("lat", 30.3)
                .putExtra("lng", 120.4).putExtra("business", "新目的地").putExtra("detail", "某路1号"));
        waitFor(() -> "新目的地".equals(text(a, R.id.to_place)));
        assertEquals("新目的地", server(type, id).get("toPlace").getAsString());
        assertEquals(120.4, server(type, id).get("endLng").getAsDouble(), 1e-9);
        assertEquals("新目的地", PTOrder.findByID(id).toPlace);
        assertEquals(30.3, PTOrder.findByID(id).endLat, 1e-9);

        click(a, R.id.go_settle);                                            // settle
        confirmSettle(a, type, id);
    }

    @Test
    public void freightReachesEachWaypointInTurnThenSettles() {
        String type = "freight";
        long id = FREIGHT;
        // four stops: loading place, two waypoints, end
        JsonArray points = server(type, id).getAsJsonArray("waypoints");
        JsonObject extra = points.get(1).getAsJsonObject().deepCopy();
        extra.addProperty("id", 56L);
        extra.addProperty("address", "丁桥仓库");
        points.get(2).getAsJsonObject().addProperty("sequence", 3);
        extra.addProperty("sequence", 2);
        points.add(extra);
        Activity a = open(type, id, 0);
        assertEquals(a.getString(R.string.yi_jiedan), text(a, R.id.begin_title));

        click(a, R.id.to_appointment);                                       // set off
        assertEquals(1, local(type, id).subStatus);
        slide((SlideView) a.findViewById(R.id.slider));                      // arrive
        waitFor(() -> local(type, id).subStatus == 7);
        // Freight reports server status 3 after arriving and 4 after starting.
        assertEquals(3, server(type, id).get("status").getAsInt());

        click(a, R.id.start_click_wait);                                     // wait
        assertEquals(2, local(type, id).subStatus);
        click(a, R.id.wait_layout_btn);                                      // start
        waitFor(() -> local(type, id).subStatus == 3);
        assertEquals(4, server(type, id).get("status").getAsInt());

        click(a, R.id.go_settle);                                            // midway wait
        assertEquals(5, local(type, id).subStatus);
        assertEquals(a.getString(R.string.midway_wait), text(a, R.id.begin_title));
        click(a, R.id.wait_layout_btn);                                      // and on again
        assertEquals(3, local(type, id).subStatus);

        String arrive = a.getString(R.string.arrive_way_point);
        // go_wait's label names the next waypoint: arrive_way_point followed by 1, then 2.
        for (int n = 1; n <= 2; n++) {                                       // each waypoint
            assertEquals(arrive + n, text(a, R.id.go_wait));
            final int reached = n;
            click(a, R.id.go_wait);
            waitFor(() -> local(type, id).pointNo == reached);
            assertEquals(5, local(type, id).subStatus);
            for (JsonElement p : points) {                                   // confirmed on the server
                JsonObject point = p.getAsJsonObject();
                // After stop n exactly the points with sequence 1 to n carry reachedTime; for n =
                // 1 only the original stop has it, and the loading place and later stops do not.
                assertEquals(point.get("sequence").getAsInt() >= 1 && point.get("sequence").getAsInt() <= n,
                        point.has("reachedTime"));
            }
            click(a, R.id.wait_layout_btn);
            assertEquals(3, local(type, id).subStatus);
        }
        assertEquals(a.getString(R.string.arrive_end), text(a, R.id.go_wait));
        click(a, R.id.go_wait);                                              // the end
        // Reaching the end sets pointNo to 3, past both waypoints, and wait_layout_btn becomes the
        // settle button.
        assertEquals(3, local(type, id).pointNo);
        assertEquals(a.getString(R.string.jiesuan), text(a, R.id.wait_layout_btn));
        click(a, R.id.wait_layout_btn);                                      // settle
        confirmSettle(a, type, id);
    }

    @Test
    public void refusingSendsTheReasonAndClosesTheScreen() {
        for (Object[] o : new Object[][]{{"errand", NEW_ERRAND}, {"freight", NEW_FREIGHT}}) {
            String type = (String) o[0];
            long id = (Long) o[1];
            // The never-accepted NEW_ orders are opened at sub-status -1, where refuse_btn is
            // offered.
            Activity a = open(type, id, -1);
            assertEquals(a.getString(R.string.wei_jie_dan), text(a, R.id.begin_title));
            click(a, R.id.refuse_btn);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.confirm_input)).setText("车辆故障");
            ((Button) dialog.findViewById(R.id.confirm_ok)).performClick();
            // Once the screen finishes, the server holds the typed reason and driverId 0.
            waitFor(a::isFinishing);
            assertEquals("车辆故障", server(type, id).get("refuseReason").getAsString());
            assertEquals(0, server(type, id).get("driverId").getAsLong());
        }
    }

    /** The menu hands the cancel and transfer screens the order's own type, same-order drivers its id. */
    @Test
    public void theMenuHandsOnTheOrdersTypeAndId() {
        for (Object[] o : new Object[][]{{"errand", ERRAND}, {"freight", FREIGHT}}) {
            String type = (String) o[0];
            long id = (Long) o[1];
            Activity a = open(type, id, 1);
            // Cancel and transfer must receive the screen's own orderType, errand or freight, and
            // same-order drivers its orderId.
            Intent cancel = fromMenu(a, R.id.begin_cancel_order, CancelActivity.class);
            assertEquals(type, cancel.getStringExtra("orderType"));
            Intent turn = fromMenu(a, R.id.begin_assignment_order, TurnOrderActivity.class);
            assertEquals(type, turn.getStringExtra("orderType"));
            Intent same = fromMenu(a, R.id.begin_same_driver, SameOrderDriverActivity.class);
            assertEquals(id, same.getLongExtra("orderId", 0));
        }
    }

    @Test
    public void aMissingOrderClosesTheScreenWithItsMessage() {
        for (String type : new String[]{"errand", "freight"}) {
            // Order 999 is never stored, so create alone makes each screen finish with the
            // not_exist_order toast.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen(type), flowIntent(screen(type), type, 999L)).create();
            assertTrue(c.get().isFinishing());
            assertEquals(c.get().getString(R.string.not_exist_order), ShadowToast.getTextOfLatestToast());
            c.destroy();
        }
    }

    /** The adjustment panel takes a typed minus sign, the start of a negative number. */
    @Test
    public void theAdjustmentPanelTakesAMinusSign() {
        SettingInfo settings = SettingInfo.findOne();
        settings.justPrice = true;
        settings.save();
        for (Object[] o : new Object[][]{{"errand", ERRAND}, {"freight", NEW_FREIGHT}}) {
            // Both orders are opened under way at sub-status 3, with justPrice set so the long
            // press opens the panel.
            Activity a = open((String) o[0], (Long) o[1], 3);
            a.findViewById(R.id.to_cheating).performLongClick();
            ((EditText) a.findViewById(R.id.mileage_edit)).setText("-");
            ((EditText) a.findViewById(R.id.fee_edit)).setText("-");
            // Only mileage_edit is checked to keep the lone minus; fee_edit is given the same text
            // and must merely not fail.
            assertEquals("-", text(a, R.id.mileage_edit));
        }
    }

    @Test
    public void turningToLandscapeOpensTheMeterOrTheWaitScreenAndBack() {
        // An errand under way (3) turns into OldTaximeterActivity, and a freight order in a midway
        // wait (5) into OldMiddleWaitActivity.
        Object[][] cases = {{"errand", ERRAND, 3, OldTaximeterActivity.class}, {"freight", FREIGHT, 5, OldMiddleWaitActivity.class}};
        for (Object[] o : cases) {
            String type = (String) o[0];
            long id = (Long) o[1];
            Class<? extends Activity> expected = (Class<? extends Activity>) o[3];
            storeLocally(type, id, (Integer) o[2]);
            // Built in portrait so that switching to land is a real configuration change.
            RuntimeEnvironment.setQualifiers("port");
            ActivityController<? extends Activity> flow = openFlow(screen(type), type, id);
            RuntimeEnvironment.setQualifiers("land");
            flow.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            Intent landscape = nextStarted(flow.get(), expected);
            // The flow screen finishes once it hands over; the landscape screen, built from that
            // intent, starts the flow screen again when turned back.
            assertTrue(flow.get().isFinishing());

            ActivityController<? extends Activity> old = Robolectric.buildActivity(expected, landscape).setup();
            RuntimeEnvironment.setQualifiers("port");
            old.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            nextStarted(old.get(), screen(type));
            // The landscape screen is torn down fully before the next case.
            old.pause().stop().destroy();
        }
    }

    /**
     * A waypoint counts only once the server confirms it: a refusal (here the goods are not yet
     * on the way) leaves the counter and the trip as they were.
     */
    @Test
    public void aWaypointCountsOnlyOnceConfirmed() {
        Activity a = open("freight", FREIGHT, 3);
        // The server drops to 3 after the screen opened, so the stop request is refused with the
        // message for code -10.
        server("freight", FREIGHT).addProperty("status", 3);
        click(a, R.id.go_wait);
        waitFor(() -> ErrorMessages.getMessage(a, -10).equals(ShadowToast.getTextOfLatestToast()));
        // A refused stop leaves pointNo at 0, sub-status 3 and the waypoint without reachedTime.
        assertEquals(0, local("freight", FREIGHT).pointNo);
        assertEquals(3, local("freight", FREIGHT).subStatus);
        assertFalse(server("freight", FREIGHT).getAsJsonArray("waypoints").get(1).getAsJsonObject().has("reachedTime"));
    }

    /** A minute of the running timer brings the stored minutes up to date and shows them. */
    @Test
    public void theMinuteTickAddsTheElapsedMinutes() {
        for (Object[] o : new Object[][]{{"errand", ERRAND, 2, R.id.wait_time}, {"freight", FREIGHT, 3, R.id.go_run_time}}) {
            String type = (String) o[0];
            long id = (Long) o[1];
            int subStatus = (Integer) o[2];
            storeLocally(type, id, subStatus);
            // 61 s since the leg's stamp, and 59 s of its current minute already counted
            DynamicOrder d = local(type, id);
            // Sub-status 2 times the wait from waitTimeStamp; 3 times travel from travelTimeStamp.
            if (subStatus == 2) {
                d.waitTimeStamp = System.currentTimeMillis() - 61000;
                d.adjustRemainingWait = 59;
            } else {
                d.travelTimeStamp = System.currentTimeMillis() - 61000;
                d.adjustRemainingTravel = 59;
            }
            d.save();
            Activity a = openFlow(screen(type), type, id).get();
            int shown = (Integer) o[3];
            // 0 shows at first; 59 s already counted plus 61 s since the stamp makes 120 s, two
            // minutes, which the screen shows after the tick and waitedTime or travelTime stores.
            assertEquals("0", text(a, shown));
            waitFor(() -> "2".equals(text(a, shown)));
            DynamicOrder after = local(type, id);
            assertEquals(2, subStatus == 2 ? after.waitedTime : after.travelTime);
        }
    }
}
