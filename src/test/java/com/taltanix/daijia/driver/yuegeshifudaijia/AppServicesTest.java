/*
 * Robolectric tests that run the location service, the upload service and the push receivers
 * against the stub server, with a logged-in driver. Each test begins with setUp, which resets the
 * server data, clears the stubbed location fix and logs in. That order matters because login calls
 * the server that startServer brought up. Orders go on the device as DynamicOrder rows. Results
 * are read back from the local database, the prefs, the application's shadow (started services,
 * broadcasts, alarms) and the server's Store.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.LocService;
import com.taltanix.daijia.driver.yuegeshifudaijia.service.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import driverapi.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location, upload and push parts of the app shell.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    private DriverApp app;
    private Store store;

    @Before
    public void setUp() {
        // Must come before login: it starts the server and clears earlier tokens.
        store = AppTestSupport.startServer();
        app = (DriverApp) RuntimeEnvironment.getApplication();
        // Without this, a fix stubbed by an earlier test in the same JVM would feed this test's
        // location service.
        LocationClient.clearStubLocation();
        AppTestSupport.login();
    }

    /**
     * Saves only the order's local state row, with no order body and no price rule. The type is
     * always "daijia", which the later queries use.
     */
    private static DynamicOrder runningOrder(long orderId, int subStatus) {
        DynamicOrder order = new DynamicOrder();
        order.orderId = orderId;
        order.orderType = "daijia";
        order.subStatus = subStatus;
        order.save();
        return order;
    }

    @Test
    public void locationFixIsStoredBroadcastAndAddsToTheRunningOrdersMileage() {
        // subStatus 3 makes order 7 the running order that the second fix adds mileage to.
        runningOrder(7, 3);
        final List<BDLocation> heard = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Collects every location broadcast, so the size check below proves exactly one
                // broadcast per fix.
                heard.add((BDLocation) intent.getParcelableExtra("params_location"));
            }
        }, new IntentFilter(LocService.ACTION_ON_GET_LOCATION));

        // With no sync on record, the first fix starts an upload at once. The second fix, which
        // comes right after that sync, does not.
        AppConfig.lastSyncTime = 0;
        LocationClient.setStubLocation(30.60, 104.00, "成都市红星路1号");
        Intent start = new Intent(LocService.ACTION_START_LOCATION).putExtra("from", "application");
        // startCommand ids 1 and 2 stand for two separate starts of the same service instance,
        // each of which reads the current stub fix.
        ServiceController<LocService> service = Robolectric.buildService(LocService.class, start).create().startCommand(0, 1);
        AppTestSupport.idle();

        assertEquals(1, heard.size());
        assertEquals(30.60, heard.get(0).getLatitude(), 1e-9);
        assertEquals(30.60, LocationInfo.findOneByDriverId(AppTestSupport.DRIVER_ID).latitude, 1e-9);
        assertEquals("成都市红星路1号", AppConfig.getInstance().getPrefs().getString("lastAddr", null));
        assertEquals(104.00, app.getBdLocation().getLongitude(), 1e-9);
        // getNextStartedService consumes the intent, so the assertNull further down sees only
        // starts made after this point.
        assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // 0.01 degrees of latitude further north: about 1112 m
        LocationClient.setStubLocation(30.61, 104.00, "成都市红星路2号");
        service.startCommand(0, 2);
        AppTestSupport.idle();

        assertEquals(2, LocationInfo.queryOrderLocs(AppTestSupport.DRIVER_ID, 7, "daijia").size());
        // The tolerance of 5 m covers the difference between the distance formula and the rounded
        // figure. It allows 1107 to 1117.
        assertEquals(1112, DynamicOrder.findByIDAndType(7, "daijia").mileage, 5);
        // synced moments ago with an order running: the next upload waits for the 10 s alarm
        assertNull(shadowOf(app).getNextStartedService());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm was set during the second startCommand, so some time has passed since then.
        // The bounds allow up to 1 s for that, and a trigger more than 10 s ahead fails.
        long wait = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(String.valueOf(wait), wait > 9000 && wait <= 10000);
        // Ends the service's lifecycle here, so it takes no further fixes after the test.
        service.destroy();
    }

    @Test
    public void uploadSendsThePositionAndTheRunningOrders() {
        // subStatus 1 is enough for the upload to list order 7 among the running orders.
        runningOrder(7, 1);
        BDLocation here = new BDLocation();
        here.setLatitude(30.65);
        here.setLongitude(104.06);
        app.setBdLocation(here);

        // The upload goes over HTTP off the main thread, so the test polls the server store rather
        // than idling once.
        Robolectric.buildService(UploadService.class).create().startCommand(0, 1);

        AppTestSupport.waitUntil("the upload", () -> !store.find("positions", p -> true).isEmpty());
        JsonObject point = store.find("positions", p -> true).get(0);
        assertEquals(AppTestSupport.DRIVER_ID, point.get("driverId").getAsLong());
        assertEquals(30.65, point.get("latitude").getAsDouble(), 1e-9);
        // With the one order stored, run is 1 and orderIds is its id as text.
        assertEquals(1, point.get("run").getAsInt());
        assertEquals("7", point.get("orderIds").getAsString());
        // Checks that the server also recorded the position on the driver, and not only in its
        // positions list.
        assertEquals(104.06, store.driverById(AppTestSupport.DRIVER_ID).get("lastLongitude").getAsDouble(), 1e-9);
    }

    private List<Intent> broadcastsAfter(Intent push) {
        // The index is taken before sending, because the shadow keeps every broadcast sent during
        // the test.
        int before = shadowOf(app).getBroadcastIntents().size();
        // setPackage limits the push to this app's receivers.
        app.sendBroadcast(push.setPackage(app.getPackageName()));
        AppTestSupport.idle();
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // The +1 skips the push intent itself, which is recorded too. For example, with 3 earlier
        // broadcasts the push is index 3, and the returned list starts at index 4.
        return new ArrayList<>(all.subList(before + 1, all.size()));
    }

    private static Intent jpush(String json) {
        return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, json);
    }

    @Test
    public void pushedMessagesBecomeTheBroadcastsTheScreensListenFor() {
        List<Intent> cancel = broadcastsAfter(jpush(
                "{\"type\":\"cancelOrder\",\"data\":{\"orderId\":7,\"orderType\":\"daijia\",\"actionType\":2}}"));
        // The cancel broadcast comes first and the list refresh second. Both indexes depend on
        // that order.
        assertEquals("com.taltanix.daijia.driver.yuegeshifudaijia.ACTION_ORDER_CANCEL", cancel.get(0).getAction());
        assertEquals(7L, cancel.get(0).getLongExtra("orderId", 0));
        assertEquals("daijia", cancel.get(0).getStringExtra("orderType"));
        // The pushed actionType is passed on under the extra name "type".
        assertEquals(2, cancel.get(0).getIntExtra("type", -1));
        assertEquals("com.taltanix.daijia.driver.yuegeshifudaijia.ORDER_REFRESH", cancel.get(1).getAction());

        // a new order vibrates only while the shake setting is on
        String newOrder = "{\"type\":\"newOrder\",\"data\":{\"orderId\":8,\"orderType\":\"zhuanche\"}}";
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The setting is turned off before the first newOrder push and on before the second, so
        // the vibrator's state after each push shows which setting was in force.
        AppConfig.getInstance().getPrefs().edit().putBoolean("shake", false).apply();
        assertEquals("com.taltanix.daijia.driver.yuegeshifudaijia.ORDER_REFRESH", broadcastsAfter(jpush(newOrder)).get(0).getAction());
        assertFalse(shadowOf(vibrator).isVibrating());
        AppConfig.getInstance().getPrefs().edit().putBoolean("shake", true).apply();
        broadcastsAfter(jpush(newOrder));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals("com.taltanix.daijia.driver.yuegeshifudaijia.view.FORCE_OFFLINE",
                broadcastsAfter(jpush("{\"type\":\"forceOffline\"}")).get(0).getAction());

        // the same message through Getui
        Bundle getui = new Bundle();
        // The payload travels as UTF-8 bytes in the bundle rather than under the JPush message
        // extra.
        getui.putInt("action", 10001);
        getui.putByteArray("payload", "{\"type\":\"notice\"}".getBytes(StandardCharsets.UTF_8));
        Intent notice = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtras(getui);
        assertEquals("com.taltanix.daijia.driver.yuegeshifudaijia.view.NEW_NOTICE", broadcastsAfter(notice).get(0).getAction());

        // nobody logged in: nothing is passed on
        AppConfig.getInstance().getPrefs().edit().putLong("driverID", 0L).apply();
        assertTrue(broadcastsAfter(jpush("{\"type\":\"notice\"}")).isEmpty());
    }
}
