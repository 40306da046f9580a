/*
 * Serializable record of an id, an address and nullable latitude and longitude.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import java.io.Serializable;

public class WorkCarResult implements Serializable{
    public Long id;
    public String address;
    public Double lat;
    public Double lng;
}
