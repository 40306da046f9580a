/*
 * Copies a BDLocation fix into a platform Location under the provider name "baidu", so code that
 * expects android.location.Location can use it.
 */
package util;

import android.location.Location;

import com.baidu.location.BDLocation;

public class LocationConverter {

    /**
     * A platform Location holding the fix's position, heading, accuracy and the time it was taken.
     */
    public static Location convert(BDLocation bdLocation) {
        if (bdLocation == null) {
            // A null fix gives a null Location.
            return null;
        }
        Location location = new Location("baidu");
        location.setLatitude(bdLocation.getLatitude());
        location.setLongitude(bdLocation.getLongitude());
        location.setBearing(bdLocation.getDirection());
        location.setAccuracy(bdLocation.getRadius());
        // The time is the moment of conversion from the device clock, not a time read from the
        // fix.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
