// Stand-in for the old WeChat SDK's WXAPIFactory; a plain stand-in, not the vendor SDK.
// The IWXAPI it makes records each request (StubWXAPI.getSentRequests() for tests) and answers true;
// no WeChat app is there, so nothing comes back: a pay request stays unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StubWXAPI();
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubWXAPI();
    }
}
