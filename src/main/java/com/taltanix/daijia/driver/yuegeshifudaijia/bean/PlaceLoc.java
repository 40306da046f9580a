package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * The position of a WcInfo.
 */
public class PlaceLoc {
}
