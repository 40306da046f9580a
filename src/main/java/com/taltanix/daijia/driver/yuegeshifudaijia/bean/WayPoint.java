/*
 * Stores the stops of an order in the local SQLite table t_waypoint, each with address,
 * coordinates, contact, phone and a sequence number. saveOrUpdate asks exists by id and then calls
 * update or save, so re-saving a known id rewrites its row instead of adding another.
 * findByOrderId loads all stops of an order and puts them in ascending sequence through
 * sortBySequence, while findByOrderIdAndSequence fetches a single stop by position. Rows are
 * turned back into objects by cursorToWayPoint, which reads each column by name.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DbManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class WayPoint {
   public Long id;
   public String address;
   public double lat;
   public double lng;
   public String contacts; //联系人
   public int sequence; //顺序从1,2,3...
   public String phone; //联系电话
   public long orderId;

    /**
     * Inserts every field including id; returns true when insert did not report -1.
     */
    public boolean save() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        ContentValues val = new ContentValues();
        val.put("id", id);
        val.put("address", address);
        val.put("lat", lat);
        val.put("lng", lng);
        val.put("contacts", contacts);
        val.put("sequence",sequence);
        val.put("phone", phone);
        val.put("orderId", orderId);
        return db.insert("t_waypoint", null, val) != -1;
    }

    /**
     * Checks the id first, so an existing row is updated rather than inserted again; the boolean
     * results of update and save are dropped.
     */
    public void saveOrUpdate(){
        if(exists(id)){
           update();
        }else{
            save();
        }
    }

    /**
     * Writes every field except id to the row with this id and returns true only when at least one
     * row changed; an id with no row gives false and inserts nothing.
     */
    public boolean update() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        ContentValues val = new ContentValues();
        val.put("address", address);
        val.put("lat", lat);
        val.put("lng", lng);
        val.put("contacts", contacts);
        val.put("sequence",sequence);
        val.put("phone", phone);
        val.put("orderId",orderId);
        return db.update("t_waypoint", val, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Removes the row whose id matches; the id is bound as its text form.
     */
    public static void delete(Long id){
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        db.delete("t_wayPoint","id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns an empty list when the order has no stops, never null.
     */
    public static List<WayPoint> findByOrderId(long orderId){
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("select * from t_waypoint where orderId = ? ",new String[]{String.valueOf(orderId)});
        List<WayPoint> list = new LinkedList<>();
        try {
            while(cursor.moveToNext()){
                list.add(cursorToWayPoint(cursor));
            }
        }finally {
            cursor.close();
        }
        // The query has no ORDER BY, so this sort is what puts the stops in sequence order.
        return sortBySequence(list);
    }

    /**
     * Returns the first row matching both the order id and the sequence.
     */
    public static WayPoint findByOrderIdAndSequence(Long orderId,int sequence){
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("select * from t_waypoint where orderId = ? and sequence = ?",new String[]{String.valueOf(orderId),String.valueOf(sequence)});
        WayPoint point = new WayPoint();
        try {
            if(cursor.moveToNext()){
                return cursorToWayPoint(cursor);
            }
        }finally {
            cursor.close();
        }
        // Reached only when no row matched: the caller gets a blank WayPoint with null id and zero
        // coordinates, not null.
        return point;
    }

    /**
     * Deletes every waypoint of the given order and returns true when at least one row was
     * removed.
     */
    public static boolean deleteByOrderId(long orderId){
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        int deleteCount = db.delete("t_waypoint","orderId = ?", new String[]{String.valueOf(orderId)});
        return deleteCount > 0;
    }

    /**
     * Reads the row the cursor is on by column name, so the cursor must already be positioned on a
     * row.
     */
    private static WayPoint cursorToWayPoint(Cursor cursor){
        WayPoint point = new WayPoint();
        point.id = cursor.getLong(cursor.getColumnIndex("id"));
        point.address = cursor.getString(cursor.getColumnIndex("address"));
        point.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        point.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        point.contacts = cursor.getString(cursor.getColumnIndex("contacts"));
        point.sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
        point.phone= cursor.getString(cursor.getColumnIndex("phone"));
       point.orderId = cursor.getLong(cursor.getColumnIndex("orderId"));
        return  point;
    }

    public static List<WayPoint> sortBySequence(List<WayPoint> points) {
        // Sorts the given list in place and returns that same list; sequences 3, 1, 2 become 1, 2,
        // 3. Collections.sort is stable, so stops with equal sequence keep their query order.
        Collections.sort(points, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                WayPoint first = (WayPoint) arg0;
                WayPoint second = (WayPoint) arg1;

                // 按顺序升序
                return first.sequence > second.sequence ? 1
                        : (first.sequence == second.sequence ? 0 : -1);
            }
        });
        return points;
    }

    public static boolean exists(Long id){
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // count(*) yields one row even when nothing matches, so the result is true exactly when
        // some row has this id.
        Cursor cursor = db.rawQuery("select count(*) from t_waypoint where id = ?",new String[]{String.valueOf(id)});
        try {
            if(cursor.moveToNext()){
                return (cursor.getInt(0) > 0);
            }
        }finally {
            cursor.close();
        }
        return false;
    }

}
