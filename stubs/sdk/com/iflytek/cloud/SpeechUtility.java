// Stand-in for the iFlytek SDK's SpeechUtility; a plain stand-in, not the vendor SDK.
// createUtility only records that the SDK was set up (createSynthesizer needs that first, as the SDK does).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
