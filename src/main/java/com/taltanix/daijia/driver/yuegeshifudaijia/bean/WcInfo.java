/*
 * Holds a place's name, address, telephone, uid and PlaceLoc location.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

public class WcInfo {
    public String name;
    public String address;
    public String telephone;
    public String uid;
    public PlaceLoc location;
}
