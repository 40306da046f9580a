// Stand-in for the Baidu map SDK's SDKInitializer; a plain stand-in, not the vendor SDK.
// It only keeps the application context (BitmapDescriptorFactory.fromResource reads resources with it).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /** Stand-in only: the context given to initialize (or to the first MapView). */
    public static Context getContext() {
        return context;
    }
}
