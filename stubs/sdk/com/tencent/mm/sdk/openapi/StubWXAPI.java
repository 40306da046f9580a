// Plain stand-in behind the old WeChat SDK's IWXAPI (not a vendor class): records what is sent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StubWXAPI implements IWXAPI {
    private static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

    StubWXAPI() {
    }

    /** The requests every stand-in API has sent, oldest first. */
    public static List<BaseReq> getSentRequests() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clearSentRequests() {
        SENT.clear();
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        SENT.add(req);
        return true;
    }
}
