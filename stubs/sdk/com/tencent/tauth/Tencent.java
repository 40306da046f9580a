// Stand-in for the QQ SDK's Tencent; a plain stand-in, not the vendor SDK.
// No QQ app is there: a share is recorded (getLastShareParams/getLastShareListener for tests) and
// nothing is called back unless a test calls the listener itself.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static Bundle lastShareParams;
    private static String lastShareTarget;
    private static IUiListener lastShareListener;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("qzone", params, listener);
    }

    private static synchronized void record(String target, Bundle params, IUiListener listener) {
        lastShareTarget = target;
        lastShareParams = params == null ? null : new Bundle(params);
        lastShareListener = listener;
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

    /** Stand-in only: the listener of the last share, or null. */
    public static synchronized IUiListener getLastShareListener() {
        return lastShareListener;
    }
}
