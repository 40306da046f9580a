package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PriceInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import driverapi.Store;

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
    private static final String RULE = "{\"startPrice\":10,\"startMileage\":3,\"mileagePrice\":2,\"travelTimePrice\":0.5,\"freeWaitTime\":5,\"waitPrice\":1}";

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

    /** The server's order stored on the device, accepted (subStatus 0), priced by RULE. */
    private void storeLocally(String type, long id, int subStatus) {
        JsonObject json = store.order(id, type);
        Class<? extends BaseOrder> cls = type.equals("daijia") ? DJOrder.class : type.equals("zhuanche") ? ZCOrder.class : ZXOrder.class;
        new Gson().fromJson(json, cls).saveOrder();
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

    private ActivityController<? extends Activity> open(Class<? extends Activity> screen, String type, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("orderId", id);
        intent.putExtra("orderType", type);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void waitFor(BooleanSupplier done) {
        AppTestSupport.waitUntil("the server's answer", done);
    }

    private static DynamicOrder local(String type, long id) {
        return DynamicOrder.findByIDAndType(id, type);
    }

    private static int serverStatus(Store store, String type, long id) {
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

    @Test
    public void eachFlowWalksFromSetOffToSettle() {
        for (Object[] flow : FLOWS) {
            final String type = (String) flow[0];
            final long id = (Long) flow[1];
            storeLocally(type, id, 0);
            Activity a = open((Class<? extends Activity>) flow[2], type, id).get();
            assertEquals(a.getString(R.string.yi_jiedan), ((TextView) a.findViewById(R.id.begin_title)).getText().toString());

            click(a, R.id.to_appointment);                                   // set off
            assertEquals(1, local(type, id).subStatus);
            slide((SlideView) a.findViewById(R.id.slider));                  // arrive
            waitFor(() -> local(type, id).subStatus == 7);
            assertEquals(2, serverStatus(store, type, id));
            assertEquals(View.VISIBLE, a.findViewById(R.id.not_time_layout).getVisibility());

            click(a, R.id.start_click_wait);                                 // wait at the pickup
            assertEquals(2, local(type, id).subStatus);
            assertTrue(local(type, id).waitTimeStamp > 0);
            assertEquals(View.VISIBLE, a.findViewById(R.id.settle_layout).getVisibility());
            // three minutes pass while the timer runs
            DynamicOrder d = local(type, id);
            d.waitTimeStamp -= 3 * 60000 + 500;
            d.updateWaitTimestamp();

            click(a, R.id.wait_layout_btn);                                  // start the trip
            waitFor(() -> local(type, id).subStatus == 3);
            assertEquals(3, serverStatus(store, type, id));
            assertEquals(3, store.order(id, type).get("waitedTime").getAsInt());
            assertEquals(3, local(type, id).waitedTime);
            assertEquals(View.VISIBLE, a.findViewById(R.id.go_layout).getVisibility());

            click(a, R.id.go_wait);                                          // midway wait
            assertEquals(5, local(type, id).subStatus);
            assertEquals(a.getString(R.string.midway_wait), ((TextView) a.findViewById(R.id.begin_title)).getText().toString());
            click(a, R.id.wait_layout_btn);                                  // and drive on
            assertEquals(3, local(type, id).subStatus);

            click(a, R.id.modify);                                           // change the destination
            Intent pick = shadowOf(a).getNextStartedActivity();
            assertEquals(ManuallyLocateActivity.class.getName(), pick.getComponent().getClassName());
            Intent picked = new Intent().putExtra("lat", 30.3).putExtra("lng", 120.4)
                    .putExtra("business", "新目的地").putExtra("detail", "某路1号");
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
            // the daijia screen keeps the place name only when it is all digits
            String place = type.equals("daijia") ? "某路1号" : "新目的地";
            TextView toPlace = a.findViewById(R.id.to_place);
            waitFor(() -> place.equals(toPlace.getText().toString()));
            assertEquals(place, store.order(id, type).get("toPlace").getAsString());
            assertEquals(120.4, store.order(id, type).get("endLng").getAsDouble(), 1e-9);

            click(a, R.id.go_settle);                                        // settle
            confirmLatestDialog();
            assertEquals(4, local(type, id).subStatus);
            Intent settle = shadowOf(a).getNextStartedActivity();
            assertEquals(SettleActivity.class.getName(), settle.getComponent().getClassName());
            assertEquals(id, settle.getLongExtra("orderId", 0));
            assertTrue(a.isFinishing());
        }
    }

    private PopupWindow openMenu(Activity a) {
        click(a, R.id.begin_menu);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void cancelFromTheMenuSendsTheChosenReason() {
        for (Object[] flow : FLOWS) {
            String type = (String) flow[0];
            long id = (Long) flow[1];
            storeLocally(type, id, 1);
            Activity a = open((Class<? extends Activity>) flow[2], type, id).get();
            openMenu(a).getContentView().findViewById(R.id.begin_cancel_order).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(CancelActivity.class.getName(), intent.getComponent().getClassName());

            Activity cancel = Robolectric.buildActivity(CancelActivity.class, intent).setup().get();
            ((RadioButton) cancel.findViewById(R.id.cancel_reason_2)).setChecked(true);
            click(cancel, R.id.cancel_submit);
            waitFor(() -> local(type, id) == null);
            assertEquals(-1, serverStatus(store, type, id));
            assertEquals(cancel.getString(R.string.cancel_reason_2), store.order(id, type).get("cancelReason").getAsString());
            assertTrue(cancel.isFinishing() && a.isFinishing());
        }
    }

    @Test
    public void transferListsTheServersDriversAndHandsTheOrderOver() {
        store.driverById(2).addProperty("driverJobType", "daijia,zhuanche,zhuanxian");
        for (Object[] flow : FLOWS) {
            String type = (String) flow[0];
            long id = (Long) flow[1];
            storeLocally(type, id, 0);
            Activity a = open((Class<? extends Activity>) flow[2], type, id).get();
            openMenu(a).getContentView().findViewById(R.id.begin_assignment_order).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(TurnOrderActivity.class.getName(), intent.getComponent().getClassName());

            Activity turn = Robolectric.buildActivity(TurnOrderActivity.class, intent).setup().get();
            ListView list = turn.findViewById(R.id.turn_driver_list);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getCount());
            assertTrue(list.getAdapter().getItem(0).toString().startsWith("李卫东"));
            shadowOf(list).performItemClick(0);
            confirmLatestDialog();
            waitFor(() -> local(type, id) == null);
            assertEquals(2, store.order(id, type).get("driverId").getAsLong());
            assertEquals(0, serverStatus(store, type, id));
        }
    }

    @Test
    public void menuOpensSameOrderDriversAndCallsTheCompany() {
        for (Object[] flow : FLOWS) {
            String type = (String) flow[0];
            long id = (Long) flow[1];
            storeLocally(type, id, 3);
            Activity a = open((Class<? extends Activity>) flow[2], type, id).get();
            PopupWindow menu = openMenu(a);
            // the trip is under way: no cancelling or transferring any more
            assertEquals(View.GONE, menu.getContentView().findViewById(R.id.begin_cancel_order).getVisibility());
            menu.getContentView().findViewById(R.id.begin_same_driver).performClick();
            Intent same = shadowOf(a).getNextStartedActivity();
            assertEquals(SameOrderDriverActivity.class.getName(), same.getComponent().getClassName());
            assertEquals(id, same.getLongExtra("orderId", 0));

            openMenu(a).getContentView().findViewById(R.id.begin_contact).performClick();
            assertEquals("tel:057188880000", shadowOf(a).getNextStartedActivity().getData().toString());
            click(a, R.id.call_client);
            assertEquals("tel:" + store.order(id, type).get("passengerPhone").getAsString(),
                    shadowOf(a).getNextStartedActivity().getData().toString());
        }
    }

    @Test
    public void aMissingOrderClosesTheScreenWithItsMessage() {
        for (Object[] flow : FLOWS) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<? extends Activity>) flow[2])
                    .putExtra("orderId", 999L).putExtra("orderType", (String) flow[0]);
            // a screen finished in onCreate goes straight to onDestroy
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) flow[2], intent).create();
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
            storeLocally(type, id, 3);
            DynamicOrder d = local(type, id);
            d.mileage = 12500;
            d.travelTime = 20;
            d.waitedTime = 8;
            d.save();
            Activity a = open((Class<? extends Activity>) flow[2], type, id).get();
            // 10 for the first 3 km, 9.5 km at 2, 20 min at 0.5, 3 paid waiting minutes at 1
            assertEquals(42.0, local(type, id).shouldCash, 1e-9);
            assertEquals("42.0", ((TextView) a.findViewById(R.id.go_service_money)).getText().toString());
        }
    }

    @Test
    public void turningToLandscapeOpensTheMeterOrTheWaitScreenAndBack() {
        for (Object[] flow : FLOWS) {
            String type = (String) flow[0];
            long id = (Long) flow[1];
            for (int subStatus : new int[]{3, 5}) {
                storeLocally(type, id, subStatus);
                RuntimeEnvironment.setQualifiers("port");
                ActivityController<? extends Activity> flowScreen = open((Class<? extends Activity>) flow[2], type, id);
                RuntimeEnvironment.setQualifiers("land");
                flowScreen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
                Intent landscape = shadowOf(flowScreen.get()).getNextStartedActivity();
                Class<?> expected = subStatus == 3 ? OldTaximeterActivity.class : OldMiddleWaitActivity.class;
                assertEquals(expected.getName(), landscape.getComponent().getClassName());
                assertTrue(flowScreen.get().isFinishing());

                ActivityController<? extends Activity> old = Robolectric.buildActivity((Class<? extends Activity>) expected, landscape).setup();
                RuntimeEnvironment.setQualifiers("port");
                old.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
                Intent back = shadowOf(old.get()).getNextStartedActivity();
                assertEquals(((Class<?>) flow[2]).getName(), back.getComponent().getClassName());
                old.pause().stop().destroy();
            }
        }
    }
}
