// Stand-in for the old WeChat SDK's IWXAPI; a plain stand-in, not the vendor SDK.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only two methods here; the SDK's IWXAPI also has handleIntent, isWXAppInstalled and others.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
