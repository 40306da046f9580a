package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

public class TurnOrderBean {
    public long driverId;// 司机id ,
    public String driverName;// (string): 司机姓名 ,
    public String driverStatus;// (string): 司机状态 ,
    public String driverHead;// (string): 司机头像 ,
    public String driverDistance;// (string): 距离多远 ,
    /**
     * Numeric counterpart of the driverDistance text, usable for comparing or sorting drivers.
     */
    public double driverMeter;
    public int driverAge;
    public int driverJialing;// 驾龄
    public boolean workCar;// 是否拼车
    public double driverLat;
    public double driverLng;
}
