package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * A position; null when absent.
 */
public class PlaceLoc {
    public Double lat;
    public Double lng;
}
