/*
 * Holds one new-order stop: address, contact and phone, and its coordinates.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * A stop (途经点) entered for a new order.
 */
public class JingInfo {
    public String address;
    public String contacts;
    public String phone;
    public double lat;
    public double lng;
}
