/*
 * Offers only onNext, so implementers get no call when a request fails.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp;

/**
 * 不带错误信息的请求数据回调
 */

public interface NoErrSubscriberListener<T> {
    public void onNext(T result);
}
