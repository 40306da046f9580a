/*
 * Unchecked exception that carries a server error code together with its text from
 * ErrorMessages.getMessage.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp;

import android.content.Context;

import util.ErrorMessages;

public class ApiException extends RuntimeException {
    private int code;

    public ApiException(Context context,int errCode) {
        this(getApiExceptionMessage(context,errCode));
        code = errCode;
    }

    /**
     * This constructor leaves code at 0, so getErrCode returns 0 for message-only exceptions.
     */
    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    private static String getApiExceptionMessage(Context context,int errCode) {
        return ErrorMessages.getMessage(context,errCode);
    }

    public int getErrCode() {
        return code;
    }
}
