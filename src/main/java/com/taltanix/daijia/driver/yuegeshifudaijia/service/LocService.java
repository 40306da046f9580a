/*
 * Runs as a sticky service around one LocationClient, created on the first start command and
 * reused after that. The client calls onReceiveLocation periodically; each accepted fix is handed
 * to DriverApp, written to preferences and the local LocationInfo store, applied to orders in
 * service, broadcast, and then triggers an upload through DriverApp. The static helpers convert
 * and save track points; saveLocation is public so code outside the listener can add a point for
 * an order.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import util.LocationConverter;
import util.StringUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;

/**
 * Locates the driver while logged in. Each fix becomes the app's current location (pref
 * "lastAddr" keeps its address), is stored as the driver's latest LocationInfo, and is broadcast
 * as ON_GET_LOCATION with the BDLocation in "params_location". While an order is in service
 * (subStatus 3) the fix is also a track point of that order and the distance from the previous
 * point is added to its mileage. A fix that fails is broadcast as LOC_FAILED.
 */
public class LocService extends Service implements BDLocationListener {
    public static final String ACTION_START_LOCATION = "com.taltanix.daijia.driver.yuegeshifudaijia.location.ACTION_START_LOCATION";
    public static final String ACTION_STOP_LOCATION = "com.taltanix.daijia.driver.yuegeshifudaijia.location.ACTION_STOP_LOCATION";
    public static final String ACTION_STOP_ANALOG_LOCATION = "com.taltanix.daijia.driver.yuegeshifudaijia.location.ACTION_STOP_Analog_LOCATION";
    public static final String ACTION_ON_GET_LOCATION = "com.taltanix.daijia.driver.yuegeshifudaijia.location.ON_GET_LOCATION";
    public static final String ACTION_TOKEN_OUT_DATE = "com.taltanix.daijia.driver.yuegeshifudaijia.location.TOKEN_OUT_DATE";
    public static final String ACTION_LOC_FAILED = "com.taltanix.daijia.driver.yuegeshifudaijia.view.LOC_FAILED";
    public static final String LOC_TYPE_NORMAL = "NORMAL";
    public static final String LOC_TYPE_ORDER = "ORDER";

    /**
     * Milliseconds between periodic fixes: 10000 means one fix every 10 seconds.
     */
    private static final int SCAN_SPAN = 10000;

    /**
     * Created lazily in onStartCommand and stopped only in onDestroy, so repeated start commands
     * share the same client.
     */
    private LocationClient locationClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP_ANALOG_LOCATION.equals(intent.getAction())) {
            // Positions come from the location client only; there is no simulated track to stop.
            return START_STICKY;
        }
        if (locationClient == null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // bd09ll requests latitude/longitude in the map SDK's own coordinate system;
            // LocationConverter turns each fix into an android Location for storage.
            option.setCoorType("bd09ll");
            option.setScanSpan(SCAN_SPAN);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            locationClient = new LocationClient(getApplicationContext());
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(this);
        }
        // A start command while the client is already running asks for an immediate fix instead of
        // restarting it.
        if (locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            locationClient.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only GPS, network and offline fixes count; a null fix or any other result type is
        // broadcast as a failure and changes nothing stored.
        if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation
                && location.getLocType() != BDLocation.TypeOffLineLocation)) {
            Intent failed = new Intent(ACTION_LOC_FAILED);
            failed.setPackage(getPackageName());
            sendBroadcast(failed);
            return;
        }
        DriverApp app = DriverApp.getInstance();
        app.setBdLocation(location);
        // Address and city are written together, and only when an address came back, so "lastAddr"
        // is never overwritten by an empty value.
        if (StringUtils.isNotEmpty(location.getAddrStr())) {
            AppConfig.getInstance().getPrefs().edit().putString("lastAddr", location.getAddrStr())
                    .putString("city", location.getCity()).apply();
        }
        long driverId = app.getDriverId();
        // With driver id 0 the fix still updates DriverApp and is broadcast, but no point is
        // stored and no upload is scheduled.
        if (driverId != 0) {
            LocationInfo last = LocationInfo.findOneByDriverId(driverId);
            // Keeps a single NORMAL point per driver: the previous one is deleted only when it has
            // orderId 0, so order track points survive.
            if (last != null && last.orderId == 0) {
                last.delete();
            }
            LocationInfo info = toLocationInfo(LocationConverter.convert(location), driverId);
            info.locType = LOC_TYPE_NORMAL;
            info.save();
            // Each order in service gets the point, so two such orders each extend their own track
            // and mileage.
            for (DynamicOrder order : DynamicOrder.findAll()) {
                if (order.subStatus == 3) {
                    record(LocationConverter.convert(location), order);
                }
            }
        }

        Intent intent = new Intent(ACTION_ON_GET_LOCATION);
        intent.setPackage(getPackageName());
        intent.putExtra("params_location", location);
        sendBroadcast(intent);

        if (driverId != 0) {
            app.scheduleUpload();
        }
    }

    /**
     * Stores the position as a track point of the order.
     */
    public static void saveLocation(Location location, DynamicOrder order) {
        LocationInfo info = toLocationInfo(location, DriverApp.getInstance().getDriverId());
        info.orderId = order.orderId;
        info.orderType = order.orderType;
        info.locType = LOC_TYPE_ORDER;
        info.save();
    }

    /**
     * Adds the distance from the order's last track point to its mileage, then stores the point.
     */
    private static void record(Location location, DynamicOrder order) {
        // The previous point must be read before this one is saved; saving first would make the
        // measured distance zero.
        LocationInfo last = LocationInfo.findLastByDriverIdAndOrderIdAndOrderType(
                DriverApp.getInstance().getDriverId(), order.orderId, order.orderType);
        if (last != null) {
            float[] results = new float[1];
            // distanceBetween writes metres into results[0]; two points 0.001° of latitude apart
            // add about 111 m to the mileage.
            Location.distanceBetween(last.latitude, last.longitude,
                    location.getLatitude(), location.getLongitude(), results);
            // The order row is reloaded, so the distance is added to the mileage currently stored
            // rather than to the caller's copy.
            DynamicOrder fresh = DynamicOrder.findByIDAndType(order.orderId, order.orderType);
            fresh.mileage += results[0];
            fresh.save();
        }
        // An order's first point adds no mileage; it only starts the track.
        saveLocation(location, order);
    }

    /**
     * Shared by normal and order points; callers set locType and, for order points, orderId and
     * orderType.
     */
    private static LocationInfo toLocationInfo(Location location, long driverId) {
        LocationInfo info = new LocationInfo();
        info.driverId = driverId;
        info.latitude = location.getLatitude();
        info.longitude = location.getLongitude();
        info.direction = location.getBearing();
        info.radius = location.getAccuracy();
        info.locDate = location.getTime();
        return info;
    }
}
