/*
 * Dispatches one push message entirely inside the constructor: the type string picks a case, each
 * case builds one or two Intents, and send() limits every Intent to this app's own package before
 * broadcasting it. Only the new-order case does more than broadcast: it checks the voice setting
 * and the "shake" preference. The handler keeps no state besides the Context, so constructing it
 * is the whole use and there is nothing to call afterwards.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.push;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;

import util.AppUtils;

import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PushMessage;

/**
 * Turns a pushed message into the broadcast the screens listen for, by its type:
 * <ul>
 * <li>newOrder (data orderId, orderType): ORDER_REFRESH, and the new order is announced and vibrates;</li>
 * <li>cancelOrder (data orderId, orderType, actionType: 0 deleted, 1 recovered, 2 completed):
 * ACTION_ORDER_CANCEL with extras type, orderId, orderType, then ORDER_REFRESH;</li>
 * <li>notice: view.NEW_NOTICE; forceOffline: view.FORCE_OFFLINE;</li>
 * <li>loseWorkCar: view.LOSE_WORKCAR; getWorkCar: view.GET_WORKCAR.</li>
 * </ul>
 */
public class PushMessageHandler {
    public static final String TYPE_NEW_ORDER = "newOrder";
    public static final String TYPE_CANCEL_ORDER = "cancelOrder";
    public static final String TYPE_NOTICE = "notice";
    public static final String TYPE_FORCE_OFFLINE = "forceOffline";
    public static final String TYPE_LOSE_WORKCAR = "loseWorkCar";
    public static final String TYPE_GET_WORKCAR = "getWorkCar";

    public static final String ACTION_ORDER_REFRESH = "com.taltanix.daijia.driver.yuegeshifudaijia.ORDER_REFRESH";
    public static final String ACTION_ORDER_CANCEL = "com.taltanix.daijia.driver.yuegeshifudaijia.ACTION_ORDER_CANCEL";
    public static final String ACTION_NEW_NOTICE = "com.taltanix.daijia.driver.yuegeshifudaijia.view.NEW_NOTICE";
    public static final String ACTION_FORCE_OFFLINE = "com.taltanix.daijia.driver.yuegeshifudaijia.view.FORCE_OFFLINE";
    public static final String ACTION_LOSE_WORKCAR = "com.taltanix.daijia.driver.yuegeshifudaijia.view.LOSE_WORKCAR";
    public static final String ACTION_GET_WORKCAR = "com.taltanix.daijia.driver.yuegeshifudaijia.view.GET_WORKCAR";

    /**
     * Needed after construction by send() for the package name and the broadcast, and by the
     * vibrator lookup.
     */
    private final Context context;

    public PushMessageHandler(Context context, PushMessage message) {
        this.context = context;
        // A null message or type ends the work before anything is sent; a switch on a null String
        // would otherwise throw.
        if (message == null || message.type == null) {
            return;
        }
        // Missing or non-object data becomes an empty object, so the cancel case's has() checks
        // fail and fall back to defaults instead of throwing.
        JsonObject data = message.data != null && message.data.isJsonObject()
                ? message.data.getAsJsonObject() : new JsonObject();
        switch (message.type) {
            case TYPE_NEW_ORDER:
                send(new Intent(ACTION_ORDER_REFRESH));
                if (AppUtils.isVoiceEnabled()) {
                    DriverApp.getInstance().speak("您有新的订单");
                }
                // Vibration (500 ms) stays on unless the "shake" preference was saved as false.
                if (AppConfig.getInstance().getPrefs().getBoolean("shake", true)) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                }
                break;
            case TYPE_CANCEL_ORDER:
                Intent cancel = new Intent(ACTION_ORDER_CANCEL);
                // Each extra falls back when its key is absent: type 0, orderId 0L, orderType
                // null; data {"orderId":12,"actionType":1} yields type 1, orderId 12 and a null
                // orderType.
                cancel.putExtra("type", data.has("actionType") ? data.get("actionType").getAsInt() : 0);
                cancel.putExtra("orderId", data.has("orderId") ? data.get("orderId").getAsLong() : 0L);
                cancel.putExtra("orderType", data.has("orderType") ? data.get("orderType").getAsString() : null);
                send(cancel);
                send(new Intent(ACTION_ORDER_REFRESH));
                break;
            case TYPE_NOTICE:
                send(new Intent(ACTION_NEW_NOTICE));
                break;
            case TYPE_FORCE_OFFLINE:
                send(new Intent(ACTION_FORCE_OFFLINE));
                break;
            case TYPE_LOSE_WORKCAR:
                send(new Intent(ACTION_LOSE_WORKCAR));
                break;
            case TYPE_GET_WORKCAR:
                send(new Intent(ACTION_GET_WORKCAR));
                break;
            default:
                // Unrecognised types are only logged and nothing is broadcast.
                Log.d("PushMessageHandler", "unknown push type " + message.type);
                break;
        }
    }

    private void send(Intent intent) {
        // Naming the package makes the broadcast explicit to this app, so only its own receivers
        // get it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
