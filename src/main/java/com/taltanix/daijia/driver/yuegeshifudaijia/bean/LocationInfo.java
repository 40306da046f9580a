/*
 * Stores the driver's located points in t_locationinfo and reads them back. save() inserts one
 * point and keeps its row id, and delete() and deleteAll() remove rows. The static finders run a
 * parameterized select through query(), which turns every cursor row into a new LocationInfo.
 * Points are filtered by driver, order id and order type and sorted by locDate, then locationID.
 * Every call uses the database from DbManager.getInstance().
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DbManager;

import java.util.LinkedList;
import java.util.List;

/**
 * A located position of the driver, stored in t_locationinfo. Points taken during an order carry
 * its orderId and orderType; isNeedUpload stays true until the point has been sent to the server.
 */
public class LocationInfo {
    public Long locationID;
    public long driverId;
    public long orderId;
    public String orderType;
    public double latitude;
    public double longitude;
    public float direction;
    public float radius;
    public long locDate;
    public String locType;
    /**
     * Starts true for every new point; save() writes it as 1 or 0, and query() reads only 1 back
     * as true.
     */
    public boolean isNeedUpload = true;

    /**
     * Inserts the point and keeps the new row id in locationID.
     */
    public boolean save() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        ContentValues val = new ContentValues();
        val.put("driverId", driverId);
        val.put("orderId", orderId);
        val.put("orderType", orderType);
        val.put("latitude", latitude);
        val.put("longitude", longitude);
        val.put("direction", direction);
        val.put("radius", radius);
        val.put("locDate", locDate);
        val.put("locType", locType);
        val.put("isNeedUpload", isNeedUpload ? 1 : 0);
        // insert returns -1 on failure; locationID then keeps its old value and save() returns
        // false.
        long rowId = db.insert("t_locationinfo", null, val);
        if (rowId != -1) {
            locationID = rowId;
        }
        return rowId != -1;
    }

    public void delete() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // Needs locationID from a successful save() or from a query; the id is bound as text.
        db.delete("t_locationinfo", "locationID = ?", new String[]{String.valueOf(locationID)});
    }

    public static void deleteAll() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // A null where clause removes every row, for every driver and order.
        db.delete("t_locationinfo", null, null);
    }

    /**
     * The driver's latest point, or null.
     */
    public static LocationInfo findOneByDriverId(long driverId) {
        // Newest first with limit 1; of two points with the same locDate the larger locationID
        // wins, e.g. ids 7 and 8 both at locDate 1000 give 8.
        List<LocationInfo> list = query("select * from t_locationinfo where driverId = ?"
                + " order by locDate desc, locationID desc limit 1", String.valueOf(driverId));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The latest point of the driver for this order, or null.
     */
    public static LocationInfo findLastByDriverIdAndOrderIdAndOrderType(long driverId, long orderId, String orderType) {
        // All three values are bound as strings, so orderType must not be null, because Android
        // rejects a null bind argument.
        List<LocationInfo> list = query("select * from t_locationinfo where driverId = ? and orderId = ? and orderType = ?"
                        + " order by locDate desc, locationID desc limit 1",
                String.valueOf(driverId), String.valueOf(orderId), orderType);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All points of the driver for this order, oldest first; empty, never null.
     */
    public static List<LocationInfo> queryOrderLocs(long driverId, long orderId, String orderType) {
        // Same filter as the finder above, without a limit and in ascending order, so the first
        // element is the oldest point.
        return query("select * from t_locationinfo where driverId = ? and orderId = ? and orderType = ?"
                        + " order by locDate asc, locationID asc",
                String.valueOf(driverId), String.valueOf(orderId), orderType);
    }

    /**
     * The points of the driver for this order that still need uploading, oldest first.
     */
    public static List<LocationInfo> queryNotUploadedByDriverIdOrderId(long driverId, long orderId, String orderType) {
        // Returns only rows stored with isNeedUpload 1; a point saved with the flag false never
        // shows up here.
        return query("select * from t_locationinfo where driverId = ? and orderId = ? and orderType = ?"
                        + " and isNeedUpload = 1 order by locDate asc, locationID asc",
                String.valueOf(driverId), String.valueOf(orderId), orderType);
    }

    /**
     * Reads columns by name, so the select must return every column read here. The cursor is
     * closed in finally even if a read throws, and no matching rows give an empty LinkedList.
     */
    private static List<LocationInfo> query(String sql, String... args) {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor c = db.rawQuery(sql, args);
        List<LocationInfo> list = new LinkedList<>();
        try {
            while (c.moveToNext()) {
                LocationInfo info = new LocationInfo();
                info.locationID = c.getLong(c.getColumnIndex("locationID"));
                info.driverId = c.getLong(c.getColumnIndex("driverId"));
                info.orderId = c.getLong(c.getColumnIndex("orderId"));
                info.orderType = c.getString(c.getColumnIndex("orderType"));
                info.latitude = c.getDouble(c.getColumnIndex("latitude"));
                info.longitude = c.getDouble(c.getColumnIndex("longitude"));
                info.direction = c.getFloat(c.getColumnIndex("direction"));
                info.radius = c.getFloat(c.getColumnIndex("radius"));
                info.locDate = c.getLong(c.getColumnIndex("locDate"));
                info.locType = c.getString(c.getColumnIndex("locType"));
                info.isNeedUpload = c.getInt(c.getColumnIndex("isNeedUpload")) == 1;
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
