/*
 * Handles broadcasts from the igexin push SDK by switching on the integer action in the extras. A
 * pass-through payload is acknowledged with sendFeedbackMessage and parsed as a JSON PushMessage.
 * It is then handed to PushMessageHandler only when DriverApp has a non-zero driver id. A
 * client-id broadcast is only logged, and other actions are ignored.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PushMessage;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

public class GReceiver extends BroadcastReceiver {
    private final static String logTag = "GetuiSdkDemo";

    // 处理个推sdk透传信息
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(logTag, "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（片）数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                Log.d(logTag, "第三方回执接口调用成功失败");
                // The feedback goes out before the payload is checked, so it is sent even when the
                // payload is null.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                Log.d(logTag, "第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    // The bytes are decoded with the platform's default charset.
                    String data = new String(payload);
                    Log.e("data",data);
                    Gson gson=new Gson();
                    PushMessage push=gson.fromJson(data,PushMessage.class);
                    // A driver id of 0 drops the message even though it was already parsed.
                    if(DriverApp.getInstance().getDriverId()!=0) {
                        // The handler object is not kept, so its constructor has to do or start
                        // all the processing.
                        new PushMessageHandler(context, push);
                    }
                    Log.d(logTag, "getui receiver payload : " + data);
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.d(logTag, "cid为：" + cid);
                break;
            default:
                break;
        }
    }
}
