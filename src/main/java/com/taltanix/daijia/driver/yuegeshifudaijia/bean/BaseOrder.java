/*
 * An order is filled from the server, written with saveOrder() into the table that table() picks
 * from orderType, and read back by find(). A subclass calls find() with a fresh instance of
 * itself, so its own table() and read() apply. values() and read() map the same columns one to
 * one, and booleans go to the table as 1 or 0. updateEndAddr() and delete() touch single rows by
 * orderId. All database work goes through DbManager's shared database.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

import db.DbManager;

/**
 * An order as the server sends it. Each order type keeps its orders in a table of its own, keyed
 * by orderId; the subclasses add their type's fields.
 */
public class BaseOrder {
    public long orderId;
    public String orderType;
    public String orderNumber;
    public int status;
    public long time;//预约时间
    public String passengerName;
    public String passengerPhone;
    public String fromPlace;
    public String toPlace;
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
    public double budgetPay;//预估费用
    public String memo;
    public String companyAbbreviation;
    public boolean fixPrice;

    public long getTime() {
        return time;
    }

    /**
     * The name of the order's type, e.g. 代驾 for daijia.
     */
    public String getOrderType(Context context) {
        // Null or unknown types give an empty name; equals is called on the literal, so a null
        // orderType does not throw.
        if ("daijia".equals(orderType)) {
            return context.getString(R.string.order_type_daijia);
        } else if ("zhuanche".equals(orderType)) {
            return context.getString(R.string.order_type_zhuanche);
        } else if ("errand".equals(orderType)) {
            return context.getString(R.string.order_type_errand);
        } else if ("freight".equals(orderType)) {
            return context.getString(R.string.order_type_freight);
        } else if ("zhuanxian".equals(orderType)) {
            return context.getString(R.string.order_type_zhuanxian);
        }
        return "";
    }

    /**
     * The table of this order's type.
     */
    protected String table() {
        // Subclasses override this; here a null, zhuanxian or any unknown type all fall through to
        // t_zxorder.
        if ("daijia".equals(orderType)) {
            return "t_djorder";
        } else if ("zhuanche".equals(orderType)) {
            return "t_zcorder";
        } else if ("errand".equals(orderType)) {
            return "t_ptorder";
        } else if ("freight".equals(orderType)) {
            return "t_hyorder";
        }
        return "t_zxorder";
    }

    protected ContentValues values() {
        ContentValues val = new ContentValues();
        val.put("orderId", orderId);
        val.put("orderType", orderType);
        val.put("orderNumber", orderNumber);
        val.put("status", status);
        val.put("time", time);
        val.put("passengerName", passengerName);
        val.put("passengerPhone", passengerPhone);
        val.put("fromPlace", fromPlace);
        val.put("toPlace", toPlace);
        val.put("startLat", startLat);
        val.put("startLng", startLng);
        val.put("endLat", endLat);
        val.put("endLng", endLng);
        val.put("budgetPay", budgetPay);
        val.put("memo", memo);
        val.put("companyAbbreviation", companyAbbreviation);
        // SQLite has no boolean type, so true is written as 1, and read() turns only 1 back into
        // true.
        val.put("fixPrice", fixPrice ? 1 : 0);
        return val;
    }

    /**
     * Each column is looked up by name, so the order of the columns in the table does not matter.
     */
    protected void read(Cursor c) {
        orderId = c.getLong(c.getColumnIndex("orderId"));
        orderType = c.getString(c.getColumnIndex("orderType"));
        orderNumber = c.getString(c.getColumnIndex("orderNumber"));
        status = c.getInt(c.getColumnIndex("status"));
        time = c.getLong(c.getColumnIndex("time"));
        passengerName = c.getString(c.getColumnIndex("passengerName"));
        passengerPhone = c.getString(c.getColumnIndex("passengerPhone"));
        fromPlace = c.getString(c.getColumnIndex("fromPlace"));
        toPlace = c.getString(c.getColumnIndex("toPlace"));
        startLat = c.getDouble(c.getColumnIndex("startLat"));
        startLng = c.getDouble(c.getColumnIndex("startLng"));
        endLat = c.getDouble(c.getColumnIndex("endLat"));
        endLng = c.getDouble(c.getColumnIndex("endLng"));
        budgetPay = c.getDouble(c.getColumnIndex("budgetPay"));
        memo = c.getString(c.getColumnIndex("memo"));
        companyAbbreviation = c.getString(c.getColumnIndex("companyAbbreviation"));
        fixPrice = c.getInt(c.getColumnIndex("fixPrice")) == 1;
    }

    /**
     * Stores the order, replacing a stored one with the same orderId.
     */
    public void saveOrder() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // The whole row is written from this object, so a field left null replaces the stored
        // value with null.
        db.insertWithOnConflict(table(), null, values(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores a changed destination: toPlace, endLat and endLng.
     */
    public void updateEndAddr() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        ContentValues val = new ContentValues();
        val.put("toPlace", toPlace);
        val.put("endLat", endLat);
        val.put("endLng", endLng);
        // Only these three columns change. With no row for this orderId nothing is written, and
        // orderType must be set so that table() picks the right table.
        db.update(table(), val, "orderId = ?", new String[]{String.valueOf(orderId)});
    }

    /**
     * Loads the order with this id from the table into the given empty order, or returns null.
     */
    protected static <T extends BaseOrder> T find(T order, long orderId) {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // The given order both names the table through its table() and receives the columns, so
        // find(new DJOrder(), 42) reads t_djorder and returns that same DJOrder filled.
        Cursor c = db.rawQuery("select * from " + order.table() + " where orderId = ?",
                new String[]{String.valueOf(orderId)});
        try {
            if (c.moveToFirst()) {
                order.read(c);
                return order;
            }
        } finally {
            // Closing in finally frees the cursor even when read() throws.
            c.close();
        }
        return null;
    }

    protected static void delete(String table, long orderId) {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // Static because callers delete by id without an order in hand, so the table is passed in.
        db.delete(table, "orderId = ?", new String[]{String.valueOf(orderId)});
    }
}
