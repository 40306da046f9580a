/*
 * Stays running as a sticky service until a start command carries ACTION_STOP_HEAD_PHONE; it
 * allows no binding and does nothing else.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Headphone/phone state service. A start request with ACTION_STOP_HEAD_PHONE stops it.
 */
public class PhoneStateService extends Service {
    public static final String ACTION_STOP_HEAD_PHONE = "com.taltanix.daijia.driver.yuegeshifudaijia.ACTION_STOP_HEAD_PHONE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP_HEAD_PHONE.equals(intent.getAction())) {
            stopSelf();
            // Not sticky, so the system does not recreate the service after this stop.
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }
}
