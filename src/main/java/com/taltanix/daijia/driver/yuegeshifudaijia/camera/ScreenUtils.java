/*
 * Converts dp to pixels with the system display density, e.g. 16 dp at density 3 gives 48 px.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.camera;

import android.content.res.Resources;

/**
 * Screen sizes for the document camera.
 */
public class ScreenUtils {

    /** The dp value in pixels of this screen. */
    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
