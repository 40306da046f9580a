/*
 * Stores the driver in one table row keyed by id, written in three slices. saveOrUpdate() writes
 * every column, updateBasic() only the server's employ data, and updateWorkTypeWorkCar() only the
 * two settings, so each writer leaves the others' columns as they are. findByID() rebuilds a full
 * object from the row. The partial updates change nothing until saveOrUpdate() has inserted the
 * row.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DbManager;

/**
 * The logged-in driver, one row per driver id in t_driverinfo. The server's employ data fills the
 * basic fields; employToken and refreshTokenTime come from the login, workCar and driverJobType
 * from the settings.
 */
public class DriverInfo {
    public long id;
    public String employToken;
    public int refreshTokenTime;
    public long updateTime;
    public boolean workCar;
    public String driverJobType;

    public String name;
    public String phone;
    public String photo;
    public String companyName;
    public String companyTelephone;
    public String carName;
    public String carType;
    public String carNumber;
    public String virtual;//余额
    public String bankName;
    public String bankNo;
    public String skrName;//收款人
    public String shareUrl;

    /**
     * Leaves out id, the token, refreshTokenTime, workCar and driverJobType, which is what lets
     * updateBasic() keep them.
     */
    private ContentValues basicValues() {
        ContentValues val = new ContentValues();
        // updateTime travels with the basic fields, so it is rewritten along with them.
        val.put("updateTime", updateTime);
        val.put("name", name);
        val.put("phone", phone);
        val.put("photo", photo);
        val.put("companyName", companyName);
        val.put("companyTelephone", companyTelephone);
        val.put("carName", carName);
        val.put("carType", carType);
        val.put("carNumber", carNumber);
        val.put("virtual", virtual);
        val.put("bankName", bankName);
        val.put("bankNo", bankNo);
        val.put("skrName", skrName);
        val.put("shareUrl", shareUrl);
        return val;
    }

    /**
     * Writes every field: updates the row with this id, or inserts it when there is none.
     */
    public void saveOrUpdate() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        ContentValues val = basicValues();
        val.put("employToken", employToken);
        val.put("refreshTokenTime", refreshTokenTime);
        // Stored as 1 or 0; findByID() reads only 1 back as true.
        val.put("workCar", workCar ? 1 : 0);
        val.put("driverJobType", driverJobType);
        // update() returns the number of rows changed. 0 means no row with this id yet, so the
        // same values plus the id are inserted: a first save for id 7 updates nothing and inserts
        // row 7, and later saves update it.
        if (db.update("t_driverinfo", val, "id = ?", new String[]{String.valueOf(id)}) == 0) {
            // The id goes in only on insert, since the update already matches on it.
            val.put("id", id);
            db.insert("t_driverinfo", null, val);
        }
    }

    /**
     * Refreshes the basic fields from fresh employ data, keeping the stored token, workCar and
     * driverJobType.
     */
    public void updateBasic() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // With no stored row for this id the update matches nothing and no row is made.
        db.update("t_driverinfo", basicValues(), "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateWorkTypeWorkCar() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        ContentValues val = new ContentValues();
        val.put("workCar", workCar ? 1 : 0);
        val.put("driverJobType", driverJobType);
        // Only these two columns change; the token and the basic fields stay.
        db.update("t_driverinfo", val, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Null when no driver with this id is stored.
     */
    public static DriverInfo findByID(long id) {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor c = db.rawQuery("select * from t_driverinfo where id = ?", new String[]{String.valueOf(id)});
        try {
            // Only the first matching row is read; an empty result falls through to the null
            // return once the cursor is closed.
            if (c.moveToFirst()) {
                DriverInfo info = new DriverInfo();
                info.id = c.getLong(c.getColumnIndex("id"));
                info.employToken = c.getString(c.getColumnIndex("employToken"));
                info.refreshTokenTime = c.getInt(c.getColumnIndex("refreshTokenTime"));
                info.updateTime = c.getLong(c.getColumnIndex("updateTime"));
                info.workCar = c.getInt(c.getColumnIndex("workCar")) == 1;
                info.driverJobType = c.getString(c.getColumnIndex("driverJobType"));
                info.name = c.getString(c.getColumnIndex("name"));
                info.phone = c.getString(c.getColumnIndex("phone"));
                info.photo = c.getString(c.getColumnIndex("photo"));
                info.companyName = c.getString(c.getColumnIndex("companyName"));
                info.companyTelephone = c.getString(c.getColumnIndex("companyTelephone"));
                info.carName = c.getString(c.getColumnIndex("carName"));
                info.carType = c.getString(c.getColumnIndex("carType"));
                info.carNumber = c.getString(c.getColumnIndex("carNumber"));
                info.virtual = c.getString(c.getColumnIndex("virtual"));
                info.bankName = c.getString(c.getColumnIndex("bankName"));
                info.bankNo = c.getString(c.getColumnIndex("bankNo"));
                info.skrName = c.getString(c.getColumnIndex("skrName"));
                info.shareUrl = c.getString(c.getColumnIndex("shareUrl"));
                return info;
            }
        } finally {
            // finally closes the cursor whether a row was read, none was found, or reading threw.
            c.close();
        }
        return null;
    }
}
