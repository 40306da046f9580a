/*
 * Holds the app-wide preference file behind a singleton that init() must create before
 * getInstance() returns anything but null; a second init() replaces it.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings. Every preference of the app lives in the one file named by getSpName(), so
 * a value written through getPrefs() is read back by getSharedPreferences(getSpName(), ...).
 */
public class AppConfig {

    private static AppConfig instance;

    /**
     * Wall-clock time (ms) of the last driver status upload.
     */
    public static long lastSyncTime = 0;

    private Context context;

    private AppConfig(Context context) {
        // The application context outlives any screen, so the singleton keeps no screen alive; the
        // given context is kept only when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void init(Context context) {
        instance = new AppConfig(context);
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * The default preference file of the package, so the default SharedPreferences meet it too.
     */
    public String getSpName() {
        return context.getPackageName() + "_preferences";
    }

    public SharedPreferences getPrefs() {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
    }
}
