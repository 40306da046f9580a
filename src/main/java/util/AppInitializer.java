/*
 * Holds one process-wide Context in a static field, which the constructor sets and getContext
 * reads.
 */
package util;

import android.content.Context;

/**
 * Made once by the application at start-up: keeps the application context for the helpers that
 * are called without one (the service factory).
 */
public class AppInitializer {

    private static Context appContext;

    public AppInitializer(Context context) {
        // The application context is kept instead of the argument so that the static field does
        // not hold an Activity. The passed context is the fallback when it has none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
