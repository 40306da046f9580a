/*
 * Performs one upload per start command: it builds a single UploadBean from the driver record,
 * DriverApp's last location and every local DynamicOrder row, serialises it, and posts it with the
 * driver's employToken. That start id is stopped when the call returns either way, so concurrent
 * starts each finish on their own.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import util.ErrorMessages;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.UploadBean;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the driver's status to the server: the current position, whether orders are running
 * (run, locType ORDER) and their ids and types. An expired login is broadcast as TOKEN_OUT_DATE.
 */
public class UploadService extends Service {
    public static final String ACTION_UPLOAD_DRIVER_STATUS = "com.taltanix.daijia.driver.yuegeshifudaijia.ACTION_UPLOAD_DRIVER_STATUS";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        DriverApp app = DriverApp.getInstance();
        DriverInfo driver = DriverInfo.findByID(app.getDriverId());
        // With no stored driver for the current id there is nothing to send, so only this start is
        // stopped.
        if (driver == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        BDLocation location = app.getBdLocation();
        List<DynamicOrder> orders = DynamicOrder.findAll();
        UploadBean bean = new UploadBean();
        bean.id = driver.id;
        bean.latitude = location.getLatitude();
        bean.longitude = location.getLongitude();
        bean.direction = location.getDirection();
        bean.radius = location.getRadius();
        // The timestamp is the send time, not the time of the fix.
        bean.locDate = System.currentTimeMillis();
        // run is 1 and locType is ORDER whenever any local order row exists, whatever its status.
        bean.run = orders.isEmpty() ? 0 : 1;
        bean.locType = orders.isEmpty() ? LocService.LOC_TYPE_NORMAL : LocService.LOC_TYPE_ORDER;
        if (!orders.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            StringBuilder types = new StringBuilder();
            for (DynamicOrder order : orders) {
                // Ids and types stay aligned by position: orders 5/A and 9/B give "5,9" and "A,B".
                if (ids.length() > 0) {
                    ids.append(",");
                    types.append(",");
                }
                ids.append(order.orderId);
                types.append(order.orderType);
            }
            bean.orderIds = ids.toString();
            bean.orderType = types.toString();
        }
        // Wrapped in a one-element list, so the server always receives a JSON array.
        String positions = new Gson().toJson(Collections.singletonList(bean));

        ApiService api = ErrorMessages.createService(ApiService.class);
        api.uploadPosition(driver.employToken, positions).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                // Only an HTTP 200 whose body carries the token-expired code triggers the
                // broadcast; every other reply is ignored.
                if (response.code() == 200 && response.body().code == ErrorMessages.TOKEN_EXPIRED) {
                    Intent tokenOut = new Intent(LocService.ACTION_TOKEN_OUT_DATE);
                    tokenOut.setPackage(getPackageName());
                    sendBroadcast(tokenOut);
                }
                // stopSelf(startId) stops the service only if no newer start has arrived, so a
                // finished upload does not end a later one.
                stopSelf(startId);
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                stopSelf(startId);
            }
        });
        // Not sticky: an upload lost with the process is not rerun by the system.
        return START_NOT_STICKY;
    }
}
