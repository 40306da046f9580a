/*
 * Plain holder for one server reply, with an int code and the raw Gson JsonElement data; toString
 * prints both fields.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.http;

import com.google.gson.JsonElement;

/**
 * A server reply: code 0 means success, data holds the result.
 */
public class NormalBody {
    public int code;
    public JsonElement data;

    @Override
    public String toString() {
        return "NormalBody{code=" + code + ", data=" + data + "}";
    }
}
