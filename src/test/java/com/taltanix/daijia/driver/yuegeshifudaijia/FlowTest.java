/*
 * Drives the daijia, zhuanche and zhuanxian order screens in Robolectric against the stub server
 * that setUp starts. After each user action it checks the device's DynamicOrder record, read with
 * local, and the server's copy, read from store or serverStatus. Each test seeds an order on the
 * device at a chosen subStatus through open, then clicks, slides or rotates the real screen and
 * uses waitFor wherever the answer is asynchronous. The subStatus values the tests rely on are 0
 * accepted, 1 set off, 7 arrived, 2 waiting at the pickup, 3 driving, 5 midway wait and 4
 * settling. tearDown calls AppTestSupport.pauseScreens after every test.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj.DJFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc.ZCFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx.ZXFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.CancelActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.ManuallyLocateActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.OldMiddleWaitActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.OldTaximeterActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SameOrderDriverActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SettleActivity;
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
import org.robolectric.shadows.ShadowToast;

import driverapi.Store;

import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.click;
import static com.taltanix.daijia.driver.yuegeshifudaijia.AppTestSupport.confirmLatestDialog;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daijia, zhuanche and zhuanxian order flows through their real screens against the stub
 * server: the steps, the menu, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    /** type, seeded server order (accepted, status 1), screen */
    private static final Object[][] FLOWS = {
            {"daijia", 1002L, DJFlowActivity.class},
            {"zhuanche", 2002L, ZCFlowActivity.class},
            {"zhuanxian", 3002L, ZXFlowActivity.class},
    };

    /**
     * Set from AppTestSupport.startServer before each test; tests read and change server-side
     * orders and drivers through it.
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

    /** The flow's order stored on the device at subStatus (priced by AppTestSupport.PRICE_RULE), and its screen opened. */
    private ActivityController<? extends Activity> open(Object[] flow, int subStatus) {
        // Copies the server's seeded order into the device store at the requested subStatus, so
        // the screen opens mid-flow without replaying the earlier steps. flow[0] is the type,
        // flow[1] the order id and flow[2] the screen class, as laid out in FLOWS; note that
        // store.order takes the id before the type.
        AppTestSupport.storeOrder(store.order((Long) flow[1], (String) flow[0]), (String) flow[0], (Long) flow[1], subStatus);
        return openFlow((Class<? extends Activity>) flow[2], (String) flow[0], (Long) flow[1]);
    }

    @Test
    public void eachFlowWalksFromSetOffToSettle() {
        // All three flows run the same step sequence in one method, so the first flow that fails
        // stops the loop and later flows do not run.
        for (Object[] flow : FLOWS) {
            final String type = (String) flow[0];
            final long id = (Long) flow[1];
            // At subStatus 0 the order is accepted but the driver has not set off, so the title
            // shows the accepted text.
            Activity a = open(flow, 0).get();
            assertEquals(a.getString(R.string.yi_jiedan), text(a, R.id.begin_title));

            click(a, R.id.to_appointment);                                   // set off
            // Setting off changes the local subStatus at once: it is asserted with no wait.
            assertEquals(1, local(type, id).subStatus);
            slide((SlideView) a.findViewById(R.id.slider));                  // arrive
            // Arrival goes through the server, so the test waits for subStatus 7 before checking
            // that the server now holds status 2.
            waitFor(() -> local(type, id).subStatus == 7);
            assertEquals(2, serverStatus(type, id));
            assertEquals(View.VISIBLE, a.findViewById(R.id.not_time_layout).getVisibility());

            click(a, R.id.start_click_wait);                                 // wait at the pickup
            // Starting the wait is checked without waiting, and it must record a nonzero
            // waitTimeStamp that the timer counts from.
            assertEquals(2, local(type, id).subStatus);
            assertTrue(local(type, id).waitTimeStamp > 0);
            assertEquals(View.VISIBLE, a.findViewById(R.id.settle_layout).getVisibility());
            // three minutes pass while the timer runs
            DynamicOrder d = local(type, id);
            // Shifting the stamp back by 180,500 ms stands in for elapsed time without sleeping.
            // Counted in whole minutes, 180,500 ms floors to 3, and the extra 500 ms keeps it from
            // dropping to 2 if a few milliseconds are lost.
            d.waitTimeStamp -= 3 * 60000 + 500;
            d.updateWaitTimestamp();

            click(a, R.id.wait_layout_btn);                                  // start the trip
            // Starting the trip goes through the server: once subStatus is 3, both copies must
            // carry 3 waited minutes from the shifted stamp.
            waitFor(() -> local(type, id).subStatus == 3);
            assertEquals(3, serverStatus(type, id));
            assertEquals(3, store.order(id, type).get("waitedTime").getAsInt());
            assertEquals(3, local(type, id).waitedTime);
            assertEquals(View.VISIBLE, a.findViewById(R.id.go_layout).getVisibility());

            click(a, R.id.go_wait);                                          // midway wait
            // Midway wait and resume only flip the local subStatus from 3 to 5 and back. The same
            // wait_layout_btn that started the trip ends the midway wait.
            assertEquals(5, local(type, id).subStatus);
            assertEquals(a.getString(R.string.midway_wait), text(a, R.id.begin_title));
            click(a, R.id.wait_layout_btn);                                  // and drive on
            assertEquals(3, local(type, id).subStatus);

            click(a, R.id.modify);                                           // change the destination
            Intent pick = nextStarted(a, ManuallyLocateActivity.class);
            // ManuallyLocateActivity is not run. Its result is faked with receiveResult, carrying
            // the lat, lng, business and detail extras.
            Intent picked = new Intent().putExtra("lat", 30.3).putExtra("lng", 120.4)
                    .putExtra("business", "新目的地").putExtra("detail", "某路1号");
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
            // The new place must show on screen, and the server copy must hold business as toPlace
            // and the lng extra as endLng.
            waitFor(() -> "新目的地".equals(text(a, R.id.to_place)));
            assertEquals("新目的地", store.order(id, type).get("toPlace").getAsString());
            assertEquals(120.4, store.order(id, type).get("endLng").getAsDouble(), 1e-9);

            click(a, R.id.go_settle);                                        // settle
            // Settling needs a confirmation. Once it is confirmed, subStatus is 4, SettleActivity
            // starts with this order id and the flow screen finishes.
            confirmLatestDialog();
            assertEquals(4, local(type, id).subStatus);
            Intent settle = nextStarted(a, SettleActivity.class);
            assertEquals(id, settle.getLongExtra("orderId", 0));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void aRefusedArrivalTakesUpTheServersArrival() {
        // Setting server status 2 before the arrive call mimics an arrival whose answer never
        // reached the device. The screen must still reach subStatus 7 and show the not_time
        // layout.
        store.order(2002L, "zhuanche").addProperty("status", 2);              // the arrive answer was lost
        // FLOWS[1] is zhuanche, opened at subStatus 1 (set off).
        Activity a = open(FLOWS[1], 1).get();
        slide((SlideView) a.findViewById(R.id.slider));
        waitFor(() -> local("zhuanche", 2002L).subStatus == 7);
        assertEquals(View.VISIBLE, a.findViewById(R.id.not_time_layout).getVisibility());
    }

    @Test
    public void aDaijiaFlowHasNoEmptyFlightOrPeopleRow() {
        Activity a = open(FLOWS[0], 0).get();
        // For daijia both the flight row and the passenger row are GONE from the start, at
        // subStatus 0.
        assertEquals(View.GONE, a.findViewById(R.id.f_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.p_container).getVisibility());
    }

    @Test
    public void cancelFromTheMenuSendsTheChosenReason() {
        for (Object[] flow : FLOWS) {
            String type = (String) flow[0];
            long id = (Long) flow[1];
            // Opened at subStatus 1, where the menu still offers cancelling; at subStatus 3
            // (menuOpensSameOrderDriversAndCallsTheCompany) the item is gone.
            Activity a = open(flow, 1).get();
            Intent intent = fromMenu(a, R.id.begin_cancel_order, CancelActivity.class);

            // CancelActivity is built from the intent the menu produced, so it gets whatever
            // extras the flow screen put there.
            Activity cancel = Robolectric.buildActivity(CancelActivity.class, intent).setup().get();
            ((RadioButton) cancel.findViewById(R.id.cancel_reason_2)).setChecked(true);
            click(cancel, R.id.cancel_submit);
            // A successful cancel removes the local order entirely, so local returns null. The
            // server order gets status -1 and the chosen reason's text, and both screens finish.
            waitFor(() -> local(type, id) == null);
            assertEquals(-1, serverStatus(type, id));
            assertEquals(cancel.getString(R.string.cancel_reason_2), store.order(id, type).get("cancelReason").getAsString());
            assertTrue(cancel.isFinishing() && a.isFinishing());
        }
    }

    @Test
    public void transferListsTheServersDriversAndHandsTheOrderOver() {
        // Driver 2 is given all three job types, so the same single candidate can appear for every
        // flow; the list must hold exactly that driver.
        store.driverById(2).addProperty("driverJobType", "daijia,zhuanche,zhuanxian");
        for (Object[] flow : FLOWS) {
            String type = (String) flow[0];
            long id = (Long) flow[1];
            Activity a = open(flow, 0).get();
            Intent intent = fromMenu(a, R.id.begin_assignment_order, TurnOrderActivity.class);

            Activity turn = Robolectric.buildActivity(TurnOrderActivity.class, intent).setup().get();
            ListView list = turn.findViewById(R.id.turn_driver_list);
            // The candidate list loads asynchronously, and its adapter is only checked once it has
            // been set.
            waitFor(() -> list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getCount());
            assertTrue(list.getAdapter().getItem(0).toString().startsWith("李卫东"));
            shadowOf(list).performItemClick(0);
            confirmLatestDialog();
            // Confirming the hand-over removes the order from the device. The server order gets
            // driverId 2 and goes back to status 0.
            waitFor(() -> local(type, id) == null);
            assertEquals(2, store.order(id, type).get("driverId").getAsLong());
            assertEquals(0, serverStatus(type, id));
        }
    }

    @Test
    public void menuOpensSameOrderDriversAndCallsTheCompany() {
        for (Object[] flow : FLOWS) {
            String type = (String) flow[0];
            long id = (Long) flow[1];
            // At subStatus 3 the trip is under way.
            Activity a = open(flow, 3).get();
            PopupWindow menu = openMenu(a);
            // the trip is under way: no cancelling or transferring any more
            assertEquals(View.GONE, menu.getContentView().findViewById(R.id.begin_cancel_order).getVisibility());
            menu.getContentView().findViewById(R.id.begin_same_driver).performClick();
            Intent same = nextStarted(a, SameOrderDriverActivity.class);
            assertEquals(id, same.getLongExtra("orderId", 0));

            openMenu(a).getContentView().findViewById(R.id.begin_contact).performClick();
            // The company contact dials a fixed number, while call_client dials the passengerPhone
            // held on the server order.
            assertEquals("tel:057188880000", shadowOf(a).getNextStartedActivity().getData().toString());
            click(a, R.id.call_client);
            assertEquals("tel:" + store.order(id, type).get("passengerPhone").getAsString(),
                    shadowOf(a).getNextStartedActivity().getData().toString());
        }
    }

    @Test
    public void aMissingOrderClosesTheScreenWithItsMessage() {
        for (Object[] flow : FLOWS) {
            Class<? extends Activity> screen = (Class<? extends Activity>) flow[2];
            // a screen finished in onCreate goes straight to onDestroy
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, flowIntent(screen, (String) flow[0], 999L)).create();
            assertTrue(c.get().isFinishing());
            assertEquals(c.get().getString(R.string.not_exist_order), ShadowToast.getTextOfLatestToast());
            c.destroy();
        }
    }

    @Test
    public void theFeeShownFollowsTheFeeCalculator() {
        for (Object[] flow : FLOWS) {
            String type = (String) flow[0];
            long id = (Long) flow[1];
            // The order is stored at subStatus 3 and then its mileage, times and waited minutes
            // are overwritten. mileage is in metres, so 12500 is 12.5 km, which leaves 9.5 km
            // beyond the first 3.
            AppTestSupport.storeOrder(store.order(id, type), type, id, 3);
            DynamicOrder d = local(type, id);
            // Of the 8 waited minutes only 3 are charged in the expected total. That gives 10 + 19
            // + 10 + 3 = 42.
            d.mileage = 12500;
            d.travelTime = 20;
            d.waitedTime = 8;
            d.save();
            Activity a = openFlow((Class<? extends Activity>) flow[2], type, id).get();
            // 10 for the first 3 km, 9.5 km at 2, 20 min at 0.5, 3 paid waiting minutes at 1
            assertEquals(42.0, local(type, id).shouldCash, 1e-9);
            // The shown fee is shouldCash in plain double form, "42.0", with no rounding to two
            // places.
            assertEquals("42.0", text(a, R.id.go_service_money));
        }
    }

    /**
     * The adjustment panel takes a typed minus sign, the start of a negative number, and refuses a
     * cut of more kilometres than the trip has (2.5 km); the zhuanche panel counts from 0 km up.
     */
    @Test
    public void theAdjustmentPanelTakesAMinusAndRefusesACutBeyondTheTrip() {
        // justPrice is switched on in the stored settings before either screen opens; the panel is
        // then reached by long-pressing to_cheating.
        SettingInfo settings = SettingInfo.findOne();
        settings.justPrice = true;
        settings.save();
        // Only daijia and zhuanche are checked here; zhuanxian is left out.
        for (Object[] flow : new Object[][]{FLOWS[0], FLOWS[1]}) {
            String type = (String) flow[0];
            long id = (Long) flow[1];
            AppTestSupport.storeOrder(store.order(id, type), type, id, 3);
            DynamicOrder d = local(type, id);
            // 2500 m is 2.5 km, so a cut of 3 km is beyond the trip.
            d.mileage = 2500;
            d.save();
            Activity a = openFlow((Class<? extends Activity>) flow[2], type, id).get();
            a.findViewById(R.id.to_cheating).performLongClick();
            ((EditText) a.findViewById(R.id.fee_edit)).setText("-");
            // "-" alone in both fields must not break parsing. The mileage field then goes from
            // "-" to "-3" as if typed key by key.
            EditText mileage = a.findViewById(R.id.mileage_edit);
            mileage.setText("-");
            mileage.setText("-3");
            click(a, R.id.sure_change);
            if (type.equals("daijia")) {
                assertEquals(a.getString(R.string.mileage_too_small), ShadowToast.getTextOfLatestToast());
            }
            // In both flows the refused cut leaves changedMileage at 0; only the daijia flow is
            // also checked for the mileage_too_small toast.
            assertEquals(0, local(type, id).changedMileage);
        }
    }

    @Test
    public void turningToLandscapeOpensTheMeterOrTheWaitScreenAndBack() {
        for (Object[] flow : FLOWS) {
            for (int subStatus : new int[]{3, 5}) {
                // Each round starts in portrait so the flow screen opens normally. Switching to
                // land makes it start OldTaximeterActivity while driving (3) or
                // OldMiddleWaitActivity in a midway wait (5), and then finish.
                RuntimeEnvironment.setQualifiers("port");
                ActivityController<? extends Activity> flowScreen = open(flow, subStatus);
                RuntimeEnvironment.setQualifiers("land");
                flowScreen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
                Class<?> expected = subStatus == 3 ? OldTaximeterActivity.class : OldMiddleWaitActivity.class;
                Intent landscape = nextStarted(flowScreen.get(), expected);
                assertTrue(flowScreen.get().isFinishing());

                // The landscape screen is built from the intent the flow screen sent. Turning back
                // to portrait must start the flow screen again, and the old screen is then torn
                // down so it does not carry into the next round.
                ActivityController<? extends Activity> old = Robolectric.buildActivity((Class<? extends Activity>) expected, landscape).setup();
                RuntimeEnvironment.setQualifiers("port");
                old.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
                nextStarted(old.get(), (Class<?>) flow[2]);
                old.pause().stop().destroy();
            }
        }
    }
}
