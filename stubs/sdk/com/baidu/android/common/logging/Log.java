// Stand-in for the Baidu SDKs' com.baidu.android.common.logging.Log; a plain stand-in that hands
// everything to android.util.Log.
package com.baidu.android.common.logging;

public final class Log {
    private Log() {
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
