/*
 * Carries the reply code and data that HttpResultFunc checks and unwraps.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp;

/**
 * A server reply read with the type of its data: code 0 means success.
 */
public class HttpResult<T> {
    public int code;
    public T data;
}
