// Stand-in for the QQ SDK's Tencent; a plain stand-in, not the vendor SDK.
// No QQ app is there: a share is recorded (getLastShareTarget/getLastShareParams for tests) and
// nothing is called back unless a test calls the listener itself.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static Bundle lastShareParams;
    private static String lastShareTarget;

    private Tencent() {
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * activity and listener go unused here; the QQ SDK opens its share screen from the activity
     * and reports the outcome to the listener.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record("qq", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("qzone", params);
    }

    private static synchronized void record(String target, Bundle params) {
        lastShareTarget = target;
        lastShareParams = params == null ? null : new Bundle(params);
    }

    /** Only results of the QQ activity reach the listener; the stand-in starts none, so this is false. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Stand-in only: "qq" or "qzone" for the last share, or null. */
    public static synchronized String getLastShareTarget() {
        return lastShareTarget;
    }

    /** Stand-in only: a copy of the last share's parameters, or null. */
    public static synchronized Bundle getLastShareParams() {
        return lastShareParams;
    }
}
