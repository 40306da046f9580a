// Stand-in for the Alipay SDK's PayTask; a plain stand-in, not the vendor SDK.
// No Alipay app is there: every payment answers resultStatus 6001 (the user cancelled), never paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String RESULT_NOT_PAID = "resultStatus={6001};memo={用户中途取消};result={}";

    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * showPayLoading is ignored here; the Alipay SDK shows its loading screen while paying when it
     * is true.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        return RESULT_NOT_PAID;
    }

    /** Stand-in only: the order string of the last pay call, or null. */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
