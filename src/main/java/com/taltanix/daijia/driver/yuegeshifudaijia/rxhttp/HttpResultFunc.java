/*
 * Used as an Rx mapping step that unwraps HttpResult replies before subscribers see their data.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp;

import android.content.Context;

import rx.functions.Func1;

/**
 * Hands on the data of a successful reply; any other code becomes an ApiException carrying it.
 */
public class HttpResultFunc<T> implements Func1<HttpResult<T>, T> {

    private Context context;

    public HttpResultFunc(Context context) {
        this.context = context;
    }

    @Override
    public T call(HttpResult<T> result) {
        // A nonzero code throws, which Rx delivers downstream as onError.
        if (result.code != 0) {
            throw new ApiException(context, result.code);
        }
        return result.data;
    }
}
