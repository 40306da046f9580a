// Stand-in for the pay SDK the app calls az.PaySdk; a plain stand-in, not the vendor SDK.
// No payment can be made here: pay() answers the caller's Handler with MSG_PAY_CANCEL and a
// ResponseResult meaning "not completed".
package az;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import bd.ResponseResult;

public class PaySdk {
    public static final int MSG_PAY_CANCEL = 294;
    public static final String CODE_NOT_COMPLETED = "0002";

    private static PaySdk instance;

    private PaySdk() {
    }

    public static synchronized PaySdk getInstance(Context context) {
        if (instance == null) {
            instance = new PaySdk();
        }
        return instance;
    }

    public void init(String merchantId, String key) {
    }

    public void pay(Activity activity, String tn, String phone, Handler handler, String extra) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PAY_CANCEL,
                    new ResponseResult(CODE_NOT_COMPLETED, "支付未完成"));
            handler.sendMessage(msg);
        }
    }
}
