// Stand-in for the Baidu location SDK's LocationClient; a plain stand-in, not the vendor SDK.
// There is no device to locate: it hands its listeners a BDLocation built from the position a setting
// gives, in this order: the position a test set with setStubLocation(lat, lng, addr); else the app's
// default SharedPreferences keys "stub_latitude", "stub_longitude", "stub_address" (and "stub_city")
// as strings or numbers; else a default position in Chengdu. start() delivers one location (then one every scanSpan ms when
// scanSpan >= 1000) and requestLocation() one more, always on the main looper. The address is filled only
// when the option asks for it (setIsNeedAddress(true)); direction is the heading from the previous
// position handed out.
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private static final double DEFAULT_LATITUDE = 30.6586;
    private static final double DEFAULT_LONGITUDE = 104.0648;
    private static final String DEFAULT_ADDRESS = "四川省成都市锦江区红星路三段1号";
    private static final String DEFAULT_CITY = "成都市";

    private static Double stubLatitude;
    private static Double stubLongitude;
    private static String stubAddress;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastLocation;

    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            if (started) {
                deliver();
                schedule();
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Stand-in only: the position every client hands out from now on (null address: none). */
    public static synchronized void setStubLocation(double latitude, double longitude, String address) {
        stubLatitude = latitude;
        stubLongitude = longitude;
        stubAddress = address;
    }

    /** Stand-in only: back to the setting / default position. */
    public static synchronized void clearStubLocation() {
        stubLatitude = null;
        stubLongitude = null;
        stubAddress = null;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(periodic);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodic);
    }

    public boolean isStarted() {
        return started;
    }

    /** 0: a location is on its way; 1: the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    deliver();
                }
            }
        });
        return 0;
    }

    private void schedule() {
        handler.removeCallbacks(periodic);
        if (started && option.getScanSpan() >= 1000) {
            handler.postDelayed(periodic, option.getScanSpan());
        }
    }

    private void deliver() {
        BDLocation location = locate();
        lastLocation = location;
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        double lat = DEFAULT_LATITUDE;
        double lng = DEFAULT_LONGITUDE;
        String address = DEFAULT_ADDRESS;
        String city = DEFAULT_CITY;
        synchronized (LocationClient.class) {
            if (stubLatitude != null) {
                lat = stubLatitude;
                lng = stubLongitude;
                address = stubAddress;
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                lat = number(prefs, "stub_latitude", lat);
                lng = number(prefs, "stub_longitude", lng);
                Object a = prefs.getAll().get("stub_address");
                if (a != null) {
                    address = String.valueOf(a);
                }
                Object c = prefs.getAll().get("stub_city");
                if (c != null) {
                    city = String.valueOf(c);
                }
            }
        }
        BDLocation location = new BDLocation();
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The type and radius follow only the openGps option, with fixed radii of 10 m and 40 m.
        // The SDK instead reports the source and accuracy of each actual fix, and can report
        // failure types, which this stub never gives.
        location.setLocType(option.isOpenGps() ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        location.setRadius(option.isOpenGps() ? 10f : 40f);
        // Heading from the previous position when the position moved.
        float direction = lastLocation == null ? 0f : lastLocation.getDirection();
        if (lastLocation != null
                && distance(lastLocation.getLatitude(), lastLocation.getLongitude(), lat, lng) > 0.5) {
            direction = bearing(lastLocation.getLatitude(), lastLocation.getLongitude(), lat, lng);
        }
        location.setDirection(direction);
        if (option.isNeedAddress() && address != null) {
            location.setAddr(new Address.Builder().city(city).street(address)
                    .address(address).build());
        }
        return location;
    }

    private static double number(SharedPreferences prefs, String key, double fallback) {
        Object value = prefs.getAll().get(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static float bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
