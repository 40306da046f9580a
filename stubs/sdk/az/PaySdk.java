// Stand-in for the pay SDK the app calls az.PaySdk; a plain stand-in, not the vendor SDK.
// No payment can be made here: pay() answers the caller's Handler with MSG_PAY_CANCEL and a
// ResponseResult meaning "not completed". Only a test's own call to completeLastPayment() sends a
// MSG_PAY_SUCCESS result to the Handler of the last pay().
package az;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import bd.ResponseResult;

public class PaySdk {
    public static final int MSG_PAY_SUCCESS = 292;
    public static final int MSG_PAY_FAIL = 293;
    public static final int MSG_PAY_CANCEL = 294;
    public static final String CODE_NOT_COMPLETED = "0002";

    private static PaySdk instance;
    private static Handler lastHandler;
    private static String lastTn;
    private static String lastPhone;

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
        synchronized (PaySdk.class) {
            lastHandler = handler;
            lastTn = tn;
            lastPhone = phone;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PAY_CANCEL,
                    new ResponseResult(CODE_NOT_COMPLETED, "支付未完成"));
            handler.sendMessage(msg);
        }
    }

    /** Stand-in only (tests): the order number of the last pay(), or null. */
    public static synchronized String getLastTn() {
        return lastTn;
    }

    /** Stand-in only (tests): the phone of the last pay(), or null. */
    public static synchronized String getLastPhone() {
        return lastPhone;
    }

    /** Stand-in only (tests): reports the last pay() as paid to its Handler; false if there was none. */
    public static synchronized boolean completeLastPayment(String resCode, String resMessage) {
        if (lastHandler == null) {
            return false;
        }
        lastHandler.sendMessage(lastHandler.obtainMessage(MSG_PAY_SUCCESS, new ResponseResult(resCode, resMessage)));
        lastHandler = null;
        return true;
    }
}
