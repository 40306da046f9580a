/*
 * Maps an intercity line order to and from its t_zxorder row. values() adds zxOrderType and
 * peopleNumber to the base order's columns, and read() fills them back from a cursor row. The
 * static helpers find or delete a row by order id. The constructor tags every instance as
 * zhuanxian, and getZxOrderType turns the numeric code into display text.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * An intercity line order (zhuanxian), stored in t_zxorder. zxOrderType: 0 shared ride (with
 * peopleNumber passengers), 1 chartered car, 2 parcel.
 */
public class ZXOrder extends BaseOrder {
    public int zxOrderType;
    public int peopleNumber;

    public ZXOrder() {
        orderType = "zhuanxian";
    }

    /**
     * Chooses the text by code: 0 gives the pinche string and 1 the baoche string, and 2 or any
     * other value falls through to the jihuo string.
     */
    public String getZxOrderType(Context context) {
        if (zxOrderType == 0) {
            return context.getString(R.string.zx_type_pinche);
        } else if (zxOrderType == 1) {
            return context.getString(R.string.zx_type_baoche);
        }
        return context.getString(R.string.zx_type_jihuo);
    }

    @Override
    protected String table() {
        return "t_zxorder";
    }

    @Override
    protected ContentValues values() {
        ContentValues val = super.values();
        val.put("zxOrderType", zxOrderType);
        val.put("peopleNumber", peopleNumber);
        return val;
    }

    @Override
    protected void read(Cursor c) {
        super.read(c);
        zxOrderType = c.getInt(c.getColumnIndex("zxOrderType"));
        peopleNumber = c.getInt(c.getColumnIndex("peopleNumber"));
    }

    public static ZXOrder findByID(long orderId) {
        return find(new ZXOrder(), orderId);
    }

    public static void deleteById(long orderId) {
        delete("t_zxorder", orderId);
    }
}
