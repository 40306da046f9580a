// Stand-in for the old WeChat SDK's WXWebpageObject; a plain stand-in, not the vendor SDK.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
