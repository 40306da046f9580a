/*
 * Records one location sample for an order (order and driver ids, latitude, longitude,
 * timeInterval and order type), passes it between components as a Parcelable and keeps it in the
 * local SQLite table t_userlocationinfo. save appends one row per call; findByOrderID returns
 * every sample for an order id and order type in ascending timeInterval; deleteByOrderID removes
 * that same set. Samples are keyed by both the id and the order type, so one numeric id under two
 * types is kept apart.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import db.DbManager;

import java.util.LinkedList;
import java.util.List;

public class UserLocationInfo implements Parcelable{
    public long orderID;
    public long driverID;
    public double latitude;
    public double longitude;
    public long timeInterval;
    public String orderType;
    /**
     * The no-argument constructor is what createFromParcel and findByOrderID use before filling
     * fields one by one.
     */
    public UserLocationInfo(){

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that createFromParcel reads back in the same order;
        // adding or moving a field here needs the same change there.
        dest.writeLong(orderID);
        dest.writeLong(driverID);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(timeInterval);
        dest.writeString(orderType);
    }

    public static final Creator<UserLocationInfo> CREATOR = new Creator<UserLocationInfo>(){

        @Override
        public UserLocationInfo createFromParcel(Parcel source) {
            UserLocationInfo info = new UserLocationInfo();
            info.orderID = source.readLong();
            info.driverID = source.readLong();
            info.latitude = source.readDouble();
            info.longitude = source.readDouble();
            info.timeInterval = source.readLong();
            info.orderType = source.readString();
            return info;
        }

        @Override
        public UserLocationInfo[] newArray(int size) {
            return new UserLocationInfo[size];
        }
    };

    public boolean save(){
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        ContentValues val = new ContentValues();
        val.put("orderID", orderID);
        val.put("driverID", driverID);
        val.put("latitude",latitude);
        val.put("longitude", longitude);
        val.put("timeInterval", timeInterval);
        val.put("orderType", orderType);
        // insert returns -1 on failure, so true means a row was added.
        return db.insert("t_userlocationinfo", null, val) != -1;
    }

    public static List<UserLocationInfo> findByOrderID(long id,String orderType){
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // Both values go in through bind arguments; ascending timeInterval means, for example,
        // stored values 30, 10, 20 come back as 10, 20, 30.
        Cursor c = db.rawQuery("select * from t_userlocationinfo where orderID = ? and orderType = ? order by timeInterval asc",
                new String[]{String.valueOf(id),orderType});
        List<UserLocationInfo> infos = new LinkedList<>();
        try{
            // moveToNext from the start position visits every row; an empty result yields an empty
            // list, never null.
            while(c.moveToNext()){
                UserLocationInfo info = new UserLocationInfo();
                info.orderID = c.getLong(c.getColumnIndex("orderID"));
                info.driverID = c.getLong(c.getColumnIndex("driverID"));
                info.latitude = c.getDouble(c.getColumnIndex("latitude"));
                info.longitude = c.getDouble(c.getColumnIndex("longitude"));
                info.timeInterval = c.getLong(c.getColumnIndex("timeInterval"));
                info.orderType = c.getString(c.getColumnIndex("orderType"));
                infos.add(info);
            }
        }finally {
            c.close();
        }
        return infos;
    }

    /**
     * Uses the same order id and order type match as findByOrderID, so it removes exactly the rows
     * that method returns.
     */
    public static void deleteByOrderID(long id,String orderType){
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        db.delete("t_userlocationinfo","orderID = ? and orderType = ?",new String[]{String.valueOf(id),orderType});
    }
}
