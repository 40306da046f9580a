/*
 * Writes debug-level log lines; a null message is logged as the word "null" instead of being
 * passed on as null.
 */
package util;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
