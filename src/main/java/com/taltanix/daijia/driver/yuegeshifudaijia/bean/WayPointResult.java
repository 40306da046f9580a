package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * All fields are boxed and may be null; sequence is a Long here but an int in WayPoint.
 */
public class WayPointResult {
   public  Long id;
    public String address;// (string): 地点 ,
    public Double latitude;// (number): 纬度 ,
    public Double longitude;// (number): 经度 ,
    public Long workCarAreaId;// (integer): 区域ID ,
    public Long sequence;// (integer): 顺序
}
