/*
 * onNext receives the result, and onError gets only an integer code, with no message or exception.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp;

/**
 * 带错误信息的请求数据回调
 */

public interface HaveErrSubscriberListener<T> {
    void onNext(T result);

    void onError(int code);
}
