package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PriceInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.CancelActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.DJFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.HYFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.PTFlowActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SameOrderDriverActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SettleActivity;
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

import java.util.function.BooleanSupplier;

import driverapi.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other versions of the four order-flow screens (view.*FlowActivity) through their real
 * screens against the stub server: the steps from accepting to settling, and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherFlowVersionsTest {

    private static final String RULE = "{\"startPrice\":10,\"startMileage\":3,\"mileagePrice\":2,\"travelTimePrice\":0.5,\"freeWaitTime\":5,\"waitPrice\":1}";

    private Store store;
    private boolean keepAppointment;

    @Before
    public void setUp() {
        store = AppTestSupport.startServer();
        AppTestSupport.login();
        gps(true);
    }

    @After
    public void tearDown() {
        AppTestSupport.pauseScreens();
    }

    private static void gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * The server's order (and a freight order's waypoints) stored on the device, priced by RULE,
     * its appointment a minute ago unless the server's is to be kept.
     */
    private void storeLocally(String type, long id, int subStatus) {
        JsonObject json = store.order(id, type).deepCopy();
        if (!keepAppointment) {
            json.addProperty("time", System.currentTimeMillis() - 60000);
        }
        Gson gson = new Gson();
        Class<? extends BaseOrder> cls = type.equals("daijia") ? DJOrder.class : type.equals("zhuanche") ? ZCOrder.class
                : type.equals("errand") ? PTOrder.class : HYOrder.class;
        gson.fromJson(json, cls).saveOrder();
        if (type.equals("freight")) {
            for (JsonElement p : json.getAsJsonArray("waypoints")) {
                gson.fromJson(p, WayPoint.class).save();
            }
        }
        DynamicOrder d = new DynamicOrder();
        d.orderId = id;
        d.orderType = type;
        d.subStatus = subStatus;
        d.save();
        PriceInfo rule = new PriceInfo();
        rule.orderId = id;
        rule.orderType = type;
        rule.content = RULE;
        rule.save();
    }

    private Activity open(Class<? extends Activity> screen, String type, long id, int subStatus) {
        storeLocally(type, id, subStatus);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("orderId", id);
        intent.putExtra("orderType", type);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) {
        AppTestSupport.waitUntil("the server's answer", done);
    }

    private static DynamicOrder local(String type, long id) {
        return DynamicOrder.findByIDAndType(id, type);
    }

    private int serverStatus(String type, long id) {
        return store.order(id, type).get("status").getAsInt();
    }

    private static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void slide(SlideView slider) {
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Accept, set off, arrive, wait, start; the server's status after arriving and after starting. */
    private Activity acceptToStart(Class<? extends Activity> screen, String type, long id, int arrived, int started) {
        Activity a = open(screen, type, id, -1);
        assertEquals(a.getString(R.string.wei_jie_dan), ((TextView) a.findViewById(R.id.begin_title)).getText().toString());
        click(a, R.id.jiedan_btn);                                           // accept
        waitFor(() -> local(type, id).subStatus == 0);
        assertEquals(1, serverStatus(type, id));
        click(a, R.id.to_appointment);                                       // set off
        assertEquals(1, local(type, id).subStatus);
        slide((SlideView) a.findViewById(R.id.slider));                      // arrive
        waitFor(() -> local(type, id).subStatus == 7);
        assertEquals(arrived, serverStatus(type, id));
        click(a, R.id.start_click_wait);                                     // wait for the customer
        assertEquals(2, local(type, id).subStatus);
        click(a, R.id.wait_layout_btn);                                      // start
        waitFor(() -> local(type, id).subStatus == 3);
        assertEquals(started, serverStatus(type, id));
        return a;
    }

    private static void settles(Activity a, String type, long id) {
        confirmLatestDialog();
        assertEquals(4, local(type, id).subStatus);
        assertEquals(2, local(type, id).isCheck);
        Intent settle = shadowOf(a).getNextStartedActivity();
        assertEquals(SettleActivity.class.getName(), settle.getComponent().getClassName());
        assertEquals(id, settle.getLongExtra("orderId", 0));
        assertEquals(type, settle.getStringExtra("orderType"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void daijiaZhuancheAndErrandWalkFromAcceptToSettle() {
        Object[][] flows = {
                {DJFlowActivity.class, "daijia", 1001L, 2, 3},
                {ZCFlowActivity.class, "zhuanche", 2001L, 2, 3},
                {PTFlowActivity.class, "errand", 4001L, 1, 3},       // an errand has no arrival step on the server
        };
        for (Object[] f : flows) {
            String type = (String) f[1];
            long id = (Long) f[2];
            Activity a = acceptToStart((Class<? extends Activity>) f[0], type, id, (Integer) f[3], (Integer) f[4]);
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
        Activity a = acceptToStart(HYFlowActivity.class, type, id, 3, 4);
        click(a, R.id.go_settle);                                            // midway wait
        assertEquals(5, local(type, id).subStatus);
        click(a, R.id.wait_layout_btn);                                      // drive on
        assertEquals(3, local(type, id).subStatus);
        click(a, R.id.go_wait);                                              // at the end
        assertEquals(1, local(type, id).pointNo);
        click(a, R.id.wait_layout_btn);                                      // settle
        settles(a, type, id);
    }

    private PopupWindow openMenu(Activity a) {
        click(a, R.id.begin_menu);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theMenuCancelsTransfersAndListsSameOrderDrivers() {
        Activity a = open(DJFlowActivity.class, "daijia", 1002L, 1);
        openMenu(a).getContentView().findViewById(R.id.begin_same_driver).performClick();
        Intent same = shadowOf(a).getNextStartedActivity();
        assertEquals(SameOrderDriverActivity.class.getName(), same.getComponent().getClassName());
        assertEquals(1002L, same.getLongExtra("orderId", 0));

        openMenu(a).getContentView().findViewById(R.id.begin_cancel_order).performClick();
        Activity cancel = Robolectric.buildActivity(CancelActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((RadioButton) cancel.findViewById(R.id.cancel_reason_2)).setChecked(true);
        click(cancel, R.id.cancel_submit);
        waitFor(() -> local("daijia", 1002L) == null);
        assertEquals(-1, serverStatus("daijia", 1002L));

        store.driverById(2).addProperty("driverJobType", "daijia");
        Activity b = open(DJFlowActivity.class, "daijia", 1001L, 0);
        openMenu(b).getContentView().findViewById(R.id.begin_assignment_order).performClick();
        Activity turn = Robolectric.buildActivity(TurnOrderActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
        ListView list = turn.findViewById(R.id.turn_driver_list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        confirmLatestDialog();
        waitFor(() -> local("daijia", 1001L) == null);
        assertEquals(2, store.order(1001L, "daijia").get("driverId").getAsLong());
    }

    @Test
    public void noWaitBeforeTheAppointmentAndARefusedArrivalKeepsTheLocalOrder() {
        keepAppointment = true;
        Object[][] flows = {
                {DJFlowActivity.class, "daijia", 1001L},
                {ZCFlowActivity.class, "zhuanche", 2001L},
                {PTFlowActivity.class, "errand", 4001L},
                {HYFlowActivity.class, "freight", 5001L},
        };
        for (Object[] f : flows) {
            String type = (String) f[1];
            long id = (Long) f[2];
            Activity a = open((Class<? extends Activity>) f[0], type, id, 7);
            click(a, R.id.start_click_wait);
            assertTrue(ShadowToast.showedToast(a.getString(R.string.not_time_cant_wait)));
            assertEquals(7, local(type, id).subStatus);
        }
        // with location off the service does not start
        gps(false);
        Activity z = open(ZCFlowActivity.class, "zhuanche", 2002L, 2);
        click(z, R.id.wait_layout_btn);
        assertEquals(2, local("zhuanche", 2002L).subStatus);
        assertEquals(1, serverStatus("zhuanche", 2002L));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the order was cancelled meanwhile: the server refuses the arrival, the slide bar goes back
        store.order(1002L, "daijia").addProperty("status", -1);
        Activity a = open(DJFlowActivity.class, "daijia", 1002L, 1);
        int toasts = ShadowToast.shownToastCount();
        slide((SlideView) a.findViewById(R.id.slider));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(1, local("daijia", 1002L).subStatus);
        assertEquals(-1, serverStatus("daijia", 1002L));
    }

    @Test
    public void aMissingOrderClosesEachScreenAndTheErrandMenuNamesItsOrder() {
        for (Class<? extends Activity> screen : new Class[]{DJFlowActivity.class, ZCFlowActivity.class, PTFlowActivity.class, HYFlowActivity.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("orderId", 999L).putExtra("orderType", "daijia");
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).create();
            assertTrue(c.get().isFinishing());
            assertEquals(c.get().getString(R.string.not_exist_order), ShadowToast.getTextOfLatestToast());
        }
        Activity a = open(PTFlowActivity.class, "errand", 4002L, 1);
        openMenu(a).getContentView().findViewById(R.id.begin_same_driver).performClick();
        assertEquals(4002L, shadowOf(a).getNextStartedActivity().getLongExtra("orderId", 0));
    }

    @Test
    public void aFreightStopCountsOnceTheServerHasIt() {
        store.order(5002L, "freight").addProperty("status", 4);             // the goods are on the way
        Activity a = open(HYFlowActivity.class, "freight", 5002L, 3);
        click(a, R.id.go_wait);                                              // at the stop between start and end
        waitFor(() -> local("freight", 5002L).pointNo == 1);
        assertEquals(5, local("freight", 5002L).subStatus);
        assertTrue(store.order(5002L, "freight").getAsJsonArray("waypoints").get(1).getAsJsonObject().has("reachedTime"));
    }
}
