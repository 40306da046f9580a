/*
 * Maps an errand order to and from its t_ptorder row. values() adds the errand columns to the base
 * order's columns, and read() fills them back from a cursor row. The static helpers find or delete
 * a row by order id. The constructor tags every instance with the errand order type, and
 * errandValuationMethod is stored as 1 or 0.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An errand order (errand), stored in t_ptorder. images is a comma-separated list of image URLs.
 */
public class PTOrder extends BaseOrder {
    public String errandType;
    public String content;
    /**
     * Stored as one string in a single column, commas included.
     */
    public String images;
    public boolean errandValuationMethod;

    public PTOrder() {
        orderType = "errand";
    }

    @Override
    protected String table() {
        return "t_ptorder";
    }

    @Override
    protected ContentValues values() {
        ContentValues val = super.values();
        val.put("errandType", errandType);
        val.put("content", content);
        val.put("images", images);
        val.put("errandValuationMethod", errandValuationMethod ? 1 : 0);
        return val;
    }

    @Override
    protected void read(Cursor c) {
        super.read(c);
        errandType = c.getString(c.getColumnIndex("errandType"));
        content = c.getString(c.getColumnIndex("content"));
        images = c.getString(c.getColumnIndex("images"));
        // Any stored value other than 1 reads back as false.
        errandValuationMethod = c.getInt(c.getColumnIndex("errandValuationMethod")) == 1;
    }

    public static PTOrder findByID(long orderId) {
        return find(new PTOrder(), orderId);
    }

    public static void deleteById(long orderId) {
        delete("t_ptorder", orderId);
    }
}
