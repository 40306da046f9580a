/*
 * Maps a car-hire order to and from its t_zcorder row. values() adds serviceType, flightNo and
 * trainNo to the base order's columns, and read() fills them back from a cursor row. The static
 * helpers find or delete a row by order id. The constructor tags every instance as zhuanche.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A car-hire order (zhuanche), stored in t_zcorder. serviceType is one of tangzu, rizu, banrizu,
 * jieji, songji, jiezhan, songzhan.
 */
public class ZCOrder extends BaseOrder {
    public String serviceType;
    public String flightNo;//航班号
    public String trainNo;//车次

    public ZCOrder() {
        orderType = "zhuanche";
    }

    @Override
    protected String table() {
        return "t_zcorder";
    }

    @Override
    protected ContentValues values() {
        ContentValues val = super.values();
        val.put("serviceType", serviceType);
        val.put("flightNo", flightNo);
        val.put("trainNo", trainNo);
        return val;
    }

    @Override
    protected void read(Cursor c) {
        super.read(c);
        serviceType = c.getString(c.getColumnIndex("serviceType"));
        flightNo = c.getString(c.getColumnIndex("flightNo"));
        trainNo = c.getString(c.getColumnIndex("trainNo"));
    }

    public static ZCOrder findByID(long orderId) {
        return find(new ZCOrder(), orderId);
    }

    public static void deleteById(long orderId) {
        delete("t_zcorder", orderId);
    }
}
