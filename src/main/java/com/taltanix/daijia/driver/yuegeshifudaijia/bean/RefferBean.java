/*
 * Holds name, phone and creation time of one referred driver.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * A driver this driver referred.
 */
public class RefferBean {
    public String name;
    public String phone;
    public long created;
}
