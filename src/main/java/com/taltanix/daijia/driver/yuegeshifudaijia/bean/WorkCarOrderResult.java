/*
 * Holds a booking id and time, the pikerName and pikerPhone contact, a car number and a
 * RoadLineResult area.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

public class WorkCarOrderResult {
    public Long bookId;
    public String pikerName;// (string): 司机名称 ,
    public String pikerPhone;// (string): 司机电话
    public Long bookTime;
    public String carNumber;
    public RoadLineResult area;
}
