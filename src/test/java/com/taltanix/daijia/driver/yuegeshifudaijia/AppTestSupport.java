/*
 * Helpers shared by the Robolectric tests. startServer brings up the stub HTTP server and resets
 * its data. login then gets a token from that server and writes the logged-in state into the
 * database and prefs, so the two must be called in that order. storeOrder and local put orders on
 * the device and read them back. openFlow, tap, click and the dialog and menu helpers drive the
 * screens, and idle or waitUntil let posted work and HTTP callbacks run. The static port and the
 * resumed-screen list outlive a single test, so startServer resets the list each time.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LoginResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PriceInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SettleActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SlideView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import driverapi.DriverApiServer;
import driverapi.Store;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.Response;
import util.ErrorMessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the stub server, waiting for HTTP callbacks, a logged-in driver, orders
 * on the device and their flow screens, and tapping and reading views.
 */
public final class AppTestSupport {

    /**
     * The preferred port. startServer falls back to a free port only when this one is taken.
     */
    public static final int PORT = 18085;
    /** The seeded driver (stubs/server/driver-data.json). */
    public static final long DRIVER_ID = 1L;
    public static final String ACCOUNT = "13800000001";
    public static final String PASSWORD = "123456";
    /** The price rule storeOrder gives: 10 for the first 3 km, then 2 a km; 0.5 a minute; 5 free waiting minutes, then 1 each. */
    public static final String PRICE_RULE = "{\"startPrice\":10,\"startMileage\":3,\"mileagePrice\":2,\"travelTimePrice\":0.5,\"freeWaitTime\":5,\"waitPrice\":1}";

    private AppTestSupport() {
    }

    /**
     * Starts as PORT and is replaced by the fallback port. Later calls in the same JVM then ask
     * for the fallback port first.
     */
    private static int port = PORT;

    /** The screens of the running test that are in front. */
    private static final List<Activity> resumed = new ArrayList<>();

    /**
     * Starts the stub server on PORT once per JVM and puts its data back to the seed (tokens
     * issued earlier are forgotten). When another run holds PORT, the server takes a free port
     * and the app is pointed at it through the prefs api_base_url and weather_url.
     */
    public static Store startServer() {
        DriverApiServer server;
        try {
            // DriverApiServer signals a port that is already in use by throwing
            // IllegalStateException, which the fallback below catches.
            server = DriverApiServer.start(port);
        } catch (IllegalStateException busy) {
            // Port 0 lets the system choose; the port actually bound is read back from the server.
            server = DriverApiServer.start(0);
            port = server.port();
        }
        // The prefs are rewritten only when the app would otherwise call the default port. This
        // needs AppConfig, which exists once DriverApp has been created.
        if (port != PORT && AppConfig.getInstance() != null) {
            Application app = RuntimeEnvironment.getApplication();
            // Every occurrence of the resource base URL inside the weather URL becomes the stub
            // server's base URL. A weather URL that does not contain the base is stored unchanged.
            String weather = app.getString(R.string.weather_url).replace(app.getString(R.string.api_base_url), server.baseUrl());
            AppConfig.getInstance().getPrefs().edit().putString("api_base_url", server.baseUrl())
                    .putString("weather_url", weather).apply();
        }
        Store store = DriverApiServer.store();
        // After the reset, earlier tokens are unknown to the server, so each test must log in
        // again after calling this.
        store.reset();
        // Runs on every start, so a flag left off by the previous test is switched back on before
        // any tap.
        enableButterKnifeClicks();
        trackScreens();
        return store;
    }

    /** Keeps the list of the screens in front for pauseScreens. */
    private static void trackScreens() {
        // The list is static, so screens from an earlier test are dropped before the new callback
        // starts adding.
        resumed.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume and pause are tracked. The list then holds the activities that are
                // resumed and not yet paused, which is the set pauseScreens acts on.
                resumed.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Pauses the screens the test left in front, as leaving them does on a device. For the @After
     * of tests that open order-flow screens: their wait and travel timers stop, instead of ticking
     * on into later tests, where the orders they count are gone.
     */
    public static void pauseScreens() {
        // Iterates over a copy, because each pause fires onActivityPaused, which removes the
        // activity from resumed while the loop is running.
        for (Activity activity : new ArrayList<>(resumed)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
    }

    /**
     * ButterKnife's click debounce is one static flag, set back by a post to the main looper; a
     * test that ended before that post ran would leave every bound click off for the next one.
     */
    private static void enableButterKnifeClicks() {
        try {
            // The flag is read by reflection because it is not public. A missing field makes
            // startServer fail with an AssertionError.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // The field is static, so the target object passed is null.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Runs only tasks that are already due on the main looper; delayed tasks that are not yet
        // due stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits as waitUntil does, for the server's answer to bring the condition about. */
    public static void waitFor(BooleanSupplier done) {
        waitUntil("the server's answer", done);
    }

    /**
     * Idles the main looper until the condition holds (HTTP callbacks arrive from other threads),
     * failing after 10 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, because the HTTP threads run in real time and not on
        // the paused looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets callbacks that were posted from HTTP threads run on
            // the main looper.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline test, so one last check happens even
            // after the 10 s have passed.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The 10 ms sleep gives the network threads time to work, which comes to roughly a
                // thousand rounds before the timeout.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs the seeded driver in through the server's login, getEmploy and getSettings, and stores
     * what LoginActivity stores: isLogin, the DriverInfo row, driverID and the settings.
     */
    public static DriverInfo login() {
        try {
            ApiService api = ErrorMessages.createService(ApiService.class);
            Gson gson = new Gson();
            // Each call goes through ok, so a refused login fails the test here instead of
            // surfacing later as a null token.
            NormalBody body = ok(api.login("test-device", ACCOUNT, PASSWORD, "3", "robolectric", "", "", "1.0").execute());
            LoginResult result = gson.fromJson(body.data, LoginResult.class);

            DriverInfo info = gson.fromJson(ok(api.getEmploy(result.employToken).execute()).data, DriverInfo.class);
            // The employ response does not set the token fields, so they are copied from the login
            // result before saving.
            info.employToken = result.employToken;
            info.refreshTokenTime = result.refreshTokenTime;
            info.updateTime = System.currentTimeMillis();
            info.saveOrUpdate();

            // The two trailing parameters are sent as null.
            SettingInfo settings = gson.fromJson(ok(api.getSettings(result.employToken, null, null).execute()).data, SettingInfo.class);
            settings.save();
            // workCar and driverJobType live in the settings, so they are copied onto the driver
            // row and written back with updateWorkTypeWorkCar.
            info.workCar = settings.workCar;
            info.driverJobType = settings.driverJobType;
            info.updateWorkTypeWorkCar();

            SharedPreferences.Editor edit = AppConfig.getInstance().getPrefs().edit();
            edit.putBoolean("isLogin", true);
            // The stored driverID is the id the server returned. The tests compare it with
            // DRIVER_ID.
            edit.putLong("driverID", info.id);
            edit.apply();
            // Returns the row as read back from the database, not the object that was built here.
            return DriverInfo.findByID(info.id);
        } catch (IOException e) {
            // Any network failure becomes a test failure, so callers never have to handle
            // IOException.
            throw new AssertionError("stub server unreachable", e);
        }
    }

    /**
     * The server's order (JSON as the server keeps it) stored on the device as the app keeps an
     * order it holds: the order (a freight order with its waypoints), its state at subStatus and
     * PRICE_RULE as its price rule.
     */
    public static void storeOrder(JsonObject json, String type, long id, int subStatus) {
        Gson gson = new Gson();
        // Picks the order class from the type: daijia, zhuanche, zhuanxian and errand map to their
        // own classes, and any other type, freight included, maps to HYOrder.
        Class<? extends BaseOrder> cls = type.equals("daijia") ? DJOrder.class : type.equals("zhuanche") ? ZCOrder.class
                : type.equals("zhuanxian") ? ZXOrder.class : type.equals("errand") ? PTOrder.class : HYOrder.class;
        gson.fromJson(json, cls).saveOrder();
        if (type.equals("freight")) {
            // A freight JSON must carry a waypoints array, because each element is saved as its
            // own WayPoint row.
            for (JsonElement p : json.getAsJsonArray("waypoints")) {
                gson.fromJson(p, WayPoint.class).save();
            }
        }
        DynamicOrder d = new DynamicOrder();
        d.orderId = id;
        d.orderType = type;
        // This row holds the state on the device that the flow screens and local() read.
        d.subStatus = subStatus;
        d.save();
        PriceInfo rule = new PriceInfo();
        rule.orderId = id;
        rule.orderType = type;
        // Every stored order gets the same PRICE_RULE, so the fares expected in tests can be
        // worked out from it.
        rule.content = PRICE_RULE;
        rule.save();
    }

    /** The order's state on the device, or null. */
    public static DynamicOrder local(String type, long id) {
        // Returns null when there is no row for that id and type.
        return DynamicOrder.findByIDAndType(id, type);
    }

    /** The order's status on the stub server. */
    public static int serverStatus(String type, long id) {
        // Reads from the same Store that startServer returned, so it reflects what the app's
        // requests changed.
        return DriverApiServer.store().order(id, type).get("status").getAsInt();
    }

    /** The intent that opens an order-flow screen for the order. */
    public static Intent flowIntent(Class<? extends Activity> screen, String type, long id) {
        // orderId is put as a long, so screens have to read it with getLongExtra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orderId", id).putExtra("orderType", type);
    }

    /** The order-flow screen opened (created, started, resumed) for the order. */
    public static ActivityController<? extends Activity> openFlow(Class<? extends Activity> screen, String type, long id) {
        // setup() creates, starts and resumes the screen, so the screen also joins the resumed
        // list that pauseScreens uses.
        return Robolectric.buildActivity(screen, flowIntent(screen, type, id)).setup();
    }

    /** Taps the order-flow screen's menu button and returns the menu. */
    public static PopupWindow openMenu(Activity a) {
        click(a, R.id.begin_menu);
        // The popup is read from the application's shadow. That gives the latest popup window
        // shown, whichever screen showed it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the item of the order-flow screen's menu; the screen it starts must be the expected one. */
    public static Intent fromMenu(Activity a, int item, Class<?> expected) {
        // The item is clicked without idling afterwards, so only a screen started directly by the
        // click is seen.
        openMenu(a).getContentView().findViewById(item).performClick();
        return nextStarted(a, expected);
    }

    /** Confirms the order-flow screen's settle dialog and checks that settlement opens for the order. */
    public static void confirmSettle(Activity a, String type, long id) {
        // Confirms the dialog before the checks, because the tap and the idle inside it are what
        // move the order to subStatus 4.
        confirmLatestDialog();
        assertEquals(4, local(type, id).subStatus);
        Intent settle = nextStarted(a, SettleActivity.class);
        assertEquals(id, settle.getLongExtra("orderId", 0));
        assertEquals(type, settle.getStringExtra("orderType"));
        assertTrue(a.isFinishing());
    }

    /** The screen the activity started last, which must be the expected one. */
    public static Intent nextStarted(Activity a, Class<?> expected) {
        // getNextStartedActivity consumes the intent and returns null when nothing was started, so
        // the next line fails in that case.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A tap, then what it posts (ButterKnife's click debounce, dialog buttons) runs. */
    public static void tap(View v) {
        v.performClick();
        // Without this idle, work that the click posts would not have run when the test checks its
        // results.
        idle();
    }

    public static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** A tap as a user makes it: on a view that is shown (VISIBLE). */
    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails when the view is GONE or INVISIBLE, which performClick alone would ignore.
        assertEquals(View.VISIBLE, v.getVisibility());
        tap(v);
    }

    /** Taps the positive button of the latest AlertDialog. */
    public static void confirmLatestDialog() {
        // The latest dialog must be a support AlertDialog that is already shown, otherwise the
        // cast or getButton fails.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Drags the slider from its left end to its right end. */
    public static void slide(SlideView slider) {
        // All three events share one down time. Their event times are 50 ms apart, like a short
        // real drag.
        long t = SystemClock.uptimeMillis();
        // getHeight and getWidth are 0 until the slider has been laid out, so call layout first.
        // With a width of 0 the drag would end to the left of where it began.
        float y = slider.getHeight() / 2f;
        // The drag starts 5 px in from the left edge, inside the slider's bounds.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }

    /** The text of the TextView of this id below the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Measures and lays the view out at a phone's 1080 x 1920. */
    public static void layout(View v) {
        // EXACTLY forces the view to the full 1080 x 1920 size, whatever it asks for.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static NormalBody ok(Response<NormalBody> response) {
        // Treats an HTTP error, a body that could not be parsed, and any body code other than 0 as
        // a refusal. The message shows the code and the body.
        if (response.code() != 200 || response.body() == null || response.body().code != 0) {
            throw new AssertionError("server refused: HTTP " + response.code() + " " + response.body());
        }
        return response.body();
    }
}
