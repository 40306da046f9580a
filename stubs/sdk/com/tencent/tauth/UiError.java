// Stand-in for the QQ SDK's UiError; a plain stand-in (the stand-in SDK never reports one).
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
