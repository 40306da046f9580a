/*
 * Receives JPush broadcasts and routes custom messages the same way GReceiver does. The message
 * text is parsed as a PushMessage and passed to PushMessageHandler when DriverApp's driver id is
 * non-zero. Registration, notification-received and notification-opened actions are only logged or
 * ignored, and any other action is logged as unhandled.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PushMessage;
import com.google.gson.Gson;

public class JReceiver extends BroadcastReceiver {
    private static final String logTag = "TAG";
    private static final String locServiceClassName = "com.taltanix.daijia.driver.yuegeshifudaijia.service.LocService";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(logTag, "onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // bundle is dereferenced only in this branch, so the other actions work even when the
            // intent has no extras.
            String data = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Gson gson=new Gson();
            PushMessage push=gson.fromJson(data,PushMessage.class);
            if(DriverApp.getInstance().getDriverId()!=0){
                // As in GReceiver, the handler is not kept and a driver id of 0 discards the
                // message.
                new PushMessageHandler(context, push);
            }
            Log.d(logTag, "jpush receiver payload : " + data);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(logTag, "收到了通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(logTag, "用户点击打开了通知");
        } else {
            Log.d(logTag, "Unhandled intent - " + intent.getAction());
        }
    }
}
