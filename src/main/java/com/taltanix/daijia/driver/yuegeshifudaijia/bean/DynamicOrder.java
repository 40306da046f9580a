/*
 * Keeps an accepted order's running state in the database table t_dynamicorder. save() writes the
 * whole row, inserting it the first time. After that, each updateX() writes only its own columns
 * through update(), so separate parts of the order flow can store timers, fees or progress without
 * overwriting one another. Rows are keyed by orderId together with orderType, so the same id under
 * two types gives two rows. findByIDAndType() and findAll() read rows back through one query()
 * helper.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DbManager;

import java.util.LinkedList;
import java.util.List;

/**
 * The running state of an accepted order on this device: progress (subStatus), timers, distance
 * and fees. One row per orderId and orderType in t_dynamicorder.
 * subStatus: -1 not accepted, 0 accepted, 1 driving to the pickup, 7 arrived at the pickup,
 * 2 waiting for the passenger, 3 in service, 5 waiting midway, 4 settling, 6 unpaid.
 * Distances are in metres, times in minutes, stamps in ms.
 */
public class DynamicOrder {
    public long orderId;
    public String orderType;
    public int subStatus;
    public int isCheck;
    public int pointNo;//货运已到达的途经点序号

    public long travelTimeStamp;
    public long waitTimeStamp;
    public long outsetTime;//出发时间
    public String pauseTimes = "";//暂停时刻, 逗号分隔
    public String outTimes = "";//结束等待时刻, 逗号分隔
    public int travelTime;
    public int waitedTime;
    public int adjustRemainingWait;
    public int adjustRemainingTravel;

    public double mileage;
    public int changedMileage;
    public int changedFee;
    public double shouldCash;
    public double waitFee;
    public double qbFee;//起步费
    public double disFee;//里程费
    public double travalTimeCost;//行驶时间费

    public int guoluFee;//过路费
    public int yuancFee;//远程费
    public int otherFee;
    public double postPaid;
    public String memo;

    /**
     * Writes the whole row: updates the stored order with this id and type, or inserts it.
     */
    public void save() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        ContentValues val = new ContentValues();
        val.put("subStatus", subStatus);
        val.put("isCheck", isCheck);
        val.put("pointNo", pointNo);
        val.put("travelTimeStamp", travelTimeStamp);
        val.put("waitTimeStamp", waitTimeStamp);
        val.put("outsetTime", outsetTime);
        val.put("pauseTimes", pauseTimes);
        val.put("outTimes", outTimes);
        val.put("travelTime", travelTime);
        val.put("waitedTime", waitedTime);
        val.put("adjustRemainingWait", adjustRemainingWait);
        val.put("adjustRemainingTravel", adjustRemainingTravel);
        val.put("mileage", mileage);
        val.put("changedMileage", changedMileage);
        val.put("changedFee", changedFee);
        val.put("shouldCash", shouldCash);
        val.put("waitFee", waitFee);
        val.put("qbFee", qbFee);
        val.put("disFee", disFee);
        val.put("travalTimeCost", travalTimeCost);
        val.put("guoluFee", guoluFee);
        val.put("yuancFee", yuancFee);
        val.put("otherFee", otherFee);
        val.put("postPaid", postPaid);
        val.put("memo", memo);
        // update() reports whether a row matched. If none did, the keys it matched on are added
        // and the same values are inserted, so the first save creates the row and later ones
        // rewrite it.
        if (!update(val)) {
            val.put("orderId", orderId);
            val.put("orderType", orderType);
            db.insert("t_dynamicorder", null, val);
        }
    }

    /**
     * Every partial write goes through here. It returns false and writes nothing when no row has
     * this orderId and orderType, so save() must have run first for the updateX() calls to stick.
     */
    public boolean update(ContentValues val) {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        return db.update("t_dynamicorder", val, "orderId = ? and orderType = ?",
                new String[]{String.valueOf(orderId), orderType}) > 0;
    }

    public void delete() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // Both keys must match, so an order of another type with the same id keeps its row.
        db.delete("t_dynamicorder", "orderId = ? and orderType = ?", new String[]{String.valueOf(orderId), orderType});
    }

    public void updateSubstatus() {
        ContentValues val = new ContentValues();
        val.put("subStatus", subStatus);
        update(val);
    }

    public void updateSubStatusAndCheck() {
        ContentValues val = new ContentValues();
        val.put("subStatus", subStatus);
        // isCheck goes with subStatus in the same update, so the row never shows one changed
        // without the other.
        val.put("isCheck", isCheck);
        update(val);
    }

    public void updateTravelTimestamp() {
        ContentValues val = new ContentValues();
        val.put("travelTimeStamp", travelTimeStamp);
        update(val);
    }

    public void updateWaitTimestamp() {
        ContentValues val = new ContentValues();
        val.put("waitTimeStamp", waitTimeStamp);
        update(val);
    }

    public void updateOutSetTime() {
        ContentValues val = new ContentValues();
        val.put("outsetTime", outsetTime);
        update(val);
    }

    /**
     * Records the moment the running leg was paused.
     */
    public void addPauseTime(long time) {
        // A null from a row read back is treated as empty. Each call appends the stamp and a
        // comma, so pauses at 5000 and 9000 give "5000,9000,", and the whole string is written
        // back.
        pauseTimes = (pauseTimes == null ? "" : pauseTimes) + time + ",";
        ContentValues val = new ContentValues();
        val.put("pauseTimes", pauseTimes);
        update(val);
    }

    /**
     * Records the moment a midway wait was left.
     */
    public void addOutTime(long time) {
        // Same scheme as pauseTimes: starting empty, calls with 3000 and 8000 leave "3000,8000,"
        // in the row.
        outTimes = (outTimes == null ? "" : outTimes) + time + ",";
        ContentValues val = new ContentValues();
        val.put("outTimes", outTimes);
        update(val);
    }

    public void updateChangedMileageAndFee() {
        ContentValues val = new ContentValues();
        val.put("changedMileage", changedMileage);
        // changedMileage and changedFee are written together, so one call keeps the pair matched
        // in the row.
        val.put("changedFee", changedFee);
        update(val);
    }

    public void updateFee() {
        ContentValues val = new ContentValues();
        // The five amounts are written in one update, so the row never holds a new shouldCash
        // beside older part fees.
        val.put("shouldCash", shouldCash);
        val.put("waitFee", waitFee);
        val.put("qbFee", qbFee);
        val.put("disFee", disFee);
        val.put("travalTimeCost", travalTimeCost);
        update(val);
    }

    public void updatePointNo() {
        ContentValues val = new ContentValues();
        val.put("pointNo", pointNo);
        update(val);
    }

    /**
     * Keeps the extra fees, the amount to collect and the remark the driver confirmed.
     */
    public void updateConfirm() {
        ContentValues val = new ContentValues();
        val.put("guoluFee", guoluFee);
        val.put("yuancFee", yuancFee);
        val.put("otherFee", otherFee);
        val.put("postPaid", postPaid);
        val.put("memo", memo);
        update(val);
    }

    /**
     * Null when this order is not stored.
     */
    public static DynamicOrder findByIDAndType(long orderId, String orderType) {
        // Both keys are bound as arguments, and the first row of the result is returned; an empty
        // list means no such order.
        List<DynamicOrder> list = query("select * from t_dynamicorder where orderId = ? and orderType = ?",
                String.valueOf(orderId), orderType);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every stored order, in the order they were stored.
     */
    public static List<DynamicOrder> findAll() {
        // Orders by the table's id column, not by orderId, so rows come back in that column's
        // order whatever their orderId.
        return query("select * from t_dynamicorder order by id asc");
    }

    /**
     * Runs the SQL with its bound arguments and builds one object per row; findAll() passes no
     * arguments, so rawQuery gets an empty array.
     */
    private static List<DynamicOrder> query(String sql, String... args) {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor c = db.rawQuery(sql, args);
        List<DynamicOrder> list = new LinkedList<>();
        try {
            // moveToNext() starts before the first row, so every row is visited, and an empty
            // table yields an empty list, never null.
            while (c.moveToNext()) {
                DynamicOrder o = new DynamicOrder();
                o.orderId = c.getLong(c.getColumnIndex("orderId"));
                o.orderType = c.getString(c.getColumnIndex("orderType"));
                o.subStatus = c.getInt(c.getColumnIndex("subStatus"));
                o.isCheck = c.getInt(c.getColumnIndex("isCheck"));
                o.pointNo = c.getInt(c.getColumnIndex("pointNo"));
                o.travelTimeStamp = c.getLong(c.getColumnIndex("travelTimeStamp"));
                o.waitTimeStamp = c.getLong(c.getColumnIndex("waitTimeStamp"));
                o.outsetTime = c.getLong(c.getColumnIndex("outsetTime"));
                // pauseTimes and outTimes come back as stored, null included, which is why
                // addPauseTime() and addOutTime() guard against null.
                o.pauseTimes = c.getString(c.getColumnIndex("pauseTimes"));
                o.outTimes = c.getString(c.getColumnIndex("outTimes"));
                o.travelTime = c.getInt(c.getColumnIndex("travelTime"));
                o.waitedTime = c.getInt(c.getColumnIndex("waitedTime"));
                o.adjustRemainingWait = c.getInt(c.getColumnIndex("adjustRemainingWait"));
                o.adjustRemainingTravel = c.getInt(c.getColumnIndex("adjustRemainingTravel"));
                o.mileage = c.getDouble(c.getColumnIndex("mileage"));
                o.changedMileage = c.getInt(c.getColumnIndex("changedMileage"));
                o.changedFee = c.getInt(c.getColumnIndex("changedFee"));
                o.shouldCash = c.getDouble(c.getColumnIndex("shouldCash"));
                o.waitFee = c.getDouble(c.getColumnIndex("waitFee"));
                o.qbFee = c.getDouble(c.getColumnIndex("qbFee"));
                o.disFee = c.getDouble(c.getColumnIndex("disFee"));
                o.travalTimeCost = c.getDouble(c.getColumnIndex("travalTimeCost"));
                o.guoluFee = c.getInt(c.getColumnIndex("guoluFee"));
                o.yuancFee = c.getInt(c.getColumnIndex("yuancFee"));
                o.otherFee = c.getInt(c.getColumnIndex("otherFee"));
                o.postPaid = c.getDouble(c.getColumnIndex("postPaid"));
                o.memo = c.getString(c.getColumnIndex("memo"));
                list.add(o);
            }
        } finally {
            // Closed in finally so the cursor is freed even if a column read throws.
            c.close();
        }
        return list;
    }
}
