// Stand-in for the old WeChat SDK's BaseReq; a plain stand-in, not the vendor SDK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
