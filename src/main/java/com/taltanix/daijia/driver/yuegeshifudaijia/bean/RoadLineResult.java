package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * The area (road line) a work-car booking belongs to.
 */
public class RoadLineResult {
}
