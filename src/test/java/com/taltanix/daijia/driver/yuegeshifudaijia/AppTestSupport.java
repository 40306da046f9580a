package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LoginResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import driverapi.DriverApiServer;
import driverapi.Store;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Response;
import util.ErrorMessages;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the stub server, waiting for HTTP callbacks, a logged-in driver.
 */
public final class AppTestSupport {

    public static final int PORT = 18085;
    /** The seeded driver (stubs/server/driver-data.json). */
    public static final long DRIVER_ID = 1L;
    public static final String ACCOUNT = "13800000001";
    public static final String PASSWORD = "123456";

    private AppTestSupport() {
    }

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
            server = DriverApiServer.start(port);
        } catch (IllegalStateException busy) {
            server = DriverApiServer.start(0);
            port = server.port();
        }
        if (port != PORT && AppConfig.getInstance() != null) {
            Application app = RuntimeEnvironment.getApplication();
            String weather = app.getString(R.string.weather_url).replace(app.getString(R.string.api_base_url), server.baseUrl());
            AppConfig.getInstance().getPrefs().edit().putString("api_base_url", server.baseUrl())
                    .putString("weather_url", weather).apply();
        }
        Store store = DriverApiServer.store();
        store.reset();
        enableButterKnifeClicks();
        trackScreens();
        return store;
    }

    /** Keeps the list of the screens in front for pauseScreens. */
    private static void trackScreens() {
        resumed.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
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
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (HTTP callbacks arrive from other threads),
     * failing after 10 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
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
            NormalBody body = ok(api.login("test-device", ACCOUNT, PASSWORD, "3", "robolectric", "", "", "1.0").execute());
            LoginResult result = gson.fromJson(body.data, LoginResult.class);

            DriverInfo info = gson.fromJson(ok(api.getEmploy(result.employToken).execute()).data, DriverInfo.class);
            info.employToken = result.employToken;
            info.refreshTokenTime = result.refreshTokenTime;
            info.updateTime = System.currentTimeMillis();
            info.saveOrUpdate();

            SettingInfo settings = gson.fromJson(ok(api.getSettings(result.employToken, null, null).execute()).data, SettingInfo.class);
            settings.save();
            info.workCar = settings.workCar;
            info.driverJobType = settings.driverJobType;
            info.updateWorkTypeWorkCar();

            SharedPreferences.Editor edit = AppConfig.getInstance().getPrefs().edit();
            edit.putBoolean("isLogin", true);
            edit.putLong("driverID", info.id);
            edit.apply();
            return DriverInfo.findByID(info.id);
        } catch (IOException e) {
            throw new AssertionError("stub server unreachable", e);
        }
    }

    private static NormalBody ok(Response<NormalBody> response) {
        if (response.code() != 200 || response.body() == null || response.body().code != 0) {
            throw new AssertionError("server refused: HTTP " + response.code() + " " + response.body());
        }
        return response.body();
    }
}
