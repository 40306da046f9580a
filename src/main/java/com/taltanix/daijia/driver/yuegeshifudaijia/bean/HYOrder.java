/*
 * Maps a freight order to and from its t_hyorder row. values() starts from the base order's
 * columns and adds the freight columns, and read() fills the same fields back from a cursor row.
 * The static helpers find or delete a row by order id. The constructor tags every instance with
 * the freight order type, and the three flags are stored as 1 or 0.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A freight order (freight), stored in t_hyorder; its stops are WayPoints.
 */
public class HYOrder extends BaseOrder {
    public boolean flitting;//搬家
    public boolean receipt;//回单
    public boolean receivedPay;//代收货款
    public double payMount;

    public HYOrder() {
        orderType = "freight";
    }

    @Override
    protected String table() {
        return "t_hyorder";
    }

    @Override
    protected ContentValues values() {
        ContentValues val = super.values();
        val.put("flitting", flitting ? 1 : 0);
        val.put("receipt", receipt ? 1 : 0);
        val.put("receivedPay", receivedPay ? 1 : 0);
        val.put("payMount", payMount);
        return val;
    }

    @Override
    protected void read(Cursor c) {
        super.read(c);
        // Any stored value other than 1 reads back as false.
        flitting = c.getInt(c.getColumnIndex("flitting")) == 1;
        receipt = c.getInt(c.getColumnIndex("receipt")) == 1;
        receivedPay = c.getInt(c.getColumnIndex("receivedPay")) == 1;
        payMount = c.getDouble(c.getColumnIndex("payMount"));
    }

    public static HYOrder findByID(long orderId) {
        return find(new HYOrder(), orderId);
    }

    public static void deleteById(long orderId) {
        delete("t_hyorder", orderId);
    }
}
