/*
 * Checks through the platform system services whether GPS, Wi-Fi or any location provider is
 * switched on. Each check stands alone and takes its own context, and a missing service reads as
 * off.
 */
package util;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

public class LocationUtil {

    /**
     * Nothing to set up: each check takes its context.
     */
    public static void init(Context context) {
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isWifiEnabled(Context context) {
        // WifiManager is fetched from the application context, since fetching it from an Activity
        // can keep that Activity alive on older platform versions.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * True when any location provider (GPS or network) is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off but network location on this returns true, while isGpsEnabled returns
        // false.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
