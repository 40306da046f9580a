/*
 * Holds one forecast day as three strings from the weather answer; there are only getters, so the
 * values are read and never changed here.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * One day of the weather forecast, e.g. high "高温 25℃", low "低温 18℃", type "多云".
 */
public class Forecast {
    private String high;
    private String low;
    private String type;

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getType() {
        return type;
    }
}
