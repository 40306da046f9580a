/*
 * Stores pricing records of an order in t_priceinfo. save() inserts one record and keeps its row
 * id, and delete() removes it by that id. findByOrderIdAndOrderType reads back every record for an
 * order id and type, building a new PriceInfo per cursor row. content is kept as one text column.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DbManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Pricing record of an order (content holds the price rule as JSON), stored in t_priceinfo.
 */
public class PriceInfo {
    /**
     * Null until save() succeeds or a find fills it; delete() depends on it.
     */
    public Long id;
    public long orderId;
    public String orderType;
    public String content;

    public boolean save() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        ContentValues val = new ContentValues();
        val.put("orderId", orderId);
        val.put("orderType", orderType);
        val.put("content", content);
        // -1 means the insert failed; id then stays unchanged and save() returns false.
        long rowId = db.insert("t_priceinfo", null, val);
        if (rowId != -1) {
            id = rowId;
        }
        return rowId != -1;
    }

    public void delete() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        db.delete("t_priceinfo", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Empty, never null, when the order has none.
     */
    public static List<PriceInfo> findByOrderIdAndOrderType(long orderId, String orderType) {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // Both values are bound as strings, so orderType must not be null.
        Cursor c = db.rawQuery("select * from t_priceinfo where orderId = ? and orderType = ?",
                new String[]{String.valueOf(orderId), orderType});
        List<PriceInfo> list = new LinkedList<>();
        try {
            while (c.moveToNext()) {
                PriceInfo info = new PriceInfo();
                info.id = c.getLong(c.getColumnIndex("id"));
                info.orderId = c.getLong(c.getColumnIndex("orderId"));
                info.orderType = c.getString(c.getColumnIndex("orderType"));
                info.content = c.getString(c.getColumnIndex("content"));
                list.add(info);
            }
        } finally {
            // Closed in finally, so a failing column read still releases the cursor.
            c.close();
        }
        return list;
    }
}
