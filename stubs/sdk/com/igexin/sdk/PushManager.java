// Stand-in for the Getui SDK's PushManager; a plain stand-in, not the vendor SDK.
// No push server: the client id stays "" and feedback is accepted and dropped; the app's receiver only
// gets the intents a test sends.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        return "";
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }
}
