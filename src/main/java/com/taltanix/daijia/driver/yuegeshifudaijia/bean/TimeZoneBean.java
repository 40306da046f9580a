/*
 * Holds a start time, end time and fee as nullable boxed values, exposed through plain getters.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

public class TimeZoneBean {
    public Long startTime;
    public Long endTime;
    public Double fee;

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Double getFee() {
        return fee;
    }
}
