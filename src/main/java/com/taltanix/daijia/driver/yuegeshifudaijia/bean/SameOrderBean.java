/*
 * Holds the name, phone and status text of one co-worker on an order.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * A driver working on the same order.
 */
public class SameOrderBean {
    public String name;
    public String phone;
    public String status;
}
