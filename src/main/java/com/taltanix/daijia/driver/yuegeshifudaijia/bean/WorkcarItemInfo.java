/*
 * Flat data record with no logic: item, driver and piker ids, a place with coordinates and
 * distance, request and creation times, numeric and text status, and driver contact fields.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

public class WorkcarItemInfo {
    public int driverId;
    public long id;
    public String place;
    public long requestCarTime;
    public int status;
    public boolean orderComplete;
    public String driverName;
    public int pikerId;

    public String driverPhone;
    public String companyName;

    public String statusstr;
    public String driverPhoto;
    public String driverAccount;
    public double latitude;
    public double longitude;
    public double toPlaceDistance;
    public String toPlaceTime;
    public long created;
    public boolean driverState;
}
