/*
 * Holds one push: its type and the payload kept as a raw Gson JsonElement.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import com.google.gson.JsonElement;

/**
 * A pushed message: its kind and the payload that goes with it.
 */
public class PushMessage {
    public String type;
    public JsonElement data;
}
