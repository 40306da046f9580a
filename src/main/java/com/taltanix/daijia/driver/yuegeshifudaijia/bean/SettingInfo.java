/*
 * Holds the driver-side switches, fees and share texts as one record and keeps a single copy of it
 * in the local SQLite table t_settinginfo. save turns companys into JSON text, empties the table
 * and then inserts the current values, so after a successful save the table holds only that row.
 * findOne reads the first row back into a new object, or returns an object with all defaults when
 * the table is empty, so callers never get null. Booleans are stored as numbers and read back as
 * true only when the stored value equals 1.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DbManager;

import com.google.gson.Gson;

import java.util.List;

/**
 * driverJobType and workCar are not written by save, and companys comes back only as its JSON text
 * in companysStr, so these values do not survive a save followed by findOne.
 */
public class SettingInfo {

    /**
     * Filled only by findOne from the id column; save never writes it.
     */
    public int id;
    public boolean mustMemberInfo;//完善资料
    public boolean mustToPlace;//输入终点
    public boolean allowRushOrder;//允许抢单
    public boolean allowDriverZhuandan;//转单
    public boolean allowWorkCar;
    public boolean allowWorkCarZhuandan;
    public boolean allowDriverCancel;//取消订单
    public boolean allowModifyCash;//是否允许修改订单金额
    public boolean allowBaoxiao;//是否允许报销
    public boolean employApplyImgNessesary;//雇申请资料
    public boolean errandFixPrice;
    public double payCash1, payCash2, payCash3;
    public boolean daijia;//代驾 true：该司机有代驾的上车权限
    public boolean zhuanche;//专车
    public boolean zuche;//租车
    public boolean paotui;//跑腿
    public boolean freight;//货运
    public boolean zhuanxian;
    public boolean insurancesShow;//显示保险信息
    public boolean openHelpPay;
    public boolean justPrice;//只计算预估价
    public String showContent;//可接类型
    public int bookTimeZhuanxian;
    public String shareTitle;
    public String shareContent;
    public String driverJobType;//司机跑单业务类型
    public double lowestWorkVirtual;//最低点钟费
    public double ywxFee;
    public double djxFee;
    public String ywxContent;
    public String djxContent;
    public boolean workCar;

    public boolean allowYwx;
    public boolean allowDjx;
    public boolean allowPayRule;

    /**
     * JSON text of companys, rebuilt by save just before writing; it is the only form of the
     * company list that findOne restores.
     */
    public String companysStr;
    public List<RegisterCompanyInfo> companys;

    public void save() {
        // Gson writes a null list as the text null and an empty list as [].
        companysStr = new Gson().toJson(companys);
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        // Deleting every row first keeps the table to one settings row; if the insert below fails,
        // the table is left empty and findOne then returns defaults.
        db.delete("t_settinginfo", null, null);
        ContentValues val = new ContentValues();
        // true is stored as 1 and false as 0, matching the == 1 checks in findOne.
        val.put("mustMemberInfo", mustMemberInfo ? 1 : 0);
        val.put("mustToPlace", mustToPlace ? 1 : 0);
        val.put("allowRushOrder", allowRushOrder ? 1 : 0);
        val.put("allowDriverZhuandan", allowDriverZhuandan ? 1 : 0);
        val.put("allowWorkCar", allowWorkCar ? 1 : 0);
        val.put("allowWorkCarZhuandan", allowWorkCarZhuandan ? 1 : 0);
        val.put("allowDriverCancel", allowDriverCancel ? 1 : 0);
        val.put("allowModifyCash", allowModifyCash ? 1 : 0);
        val.put("allowBaoxiao", allowBaoxiao ? 1 : 0);
        val.put("employApplyImgNessesary", employApplyImgNessesary ? 1 : 0);
        val.put("errandFixPrice", errandFixPrice ? 1 : 0);
        val.put("daijia", daijia ? 1 : 0);
        val.put("zhuanche", zhuanche ? 1 : 0);
        val.put("zuche", zuche ? 1 : 0);
        val.put("paotui", paotui ? 1 : 0);
        val.put("freight", freight ? 1 : 0);
        val.put("zhuanxian", zhuanxian ? 1 : 0);
        val.put("insurancesShow", insurancesShow ? 1 : 0);
        val.put("openHelpPay", openHelpPay ? 1 : 0);
        val.put("justPrice", justPrice ? 1 : 0);

        // Doubles, ints and strings are stored as they are; a null string is stored as SQL NULL.
        val.put("payCash1", payCash1);
        val.put("payCash2", payCash2);
        val.put("payCash3", payCash3);
        val.put("shareTitle", shareTitle);
        val.put("shareContent", shareContent);
        val.put("showContent", showContent);
        val.put("bookTimeZhuanxian", bookTimeZhuanxian);
        val.put("lowestWorkVirtual", lowestWorkVirtual);

        val.put("ywxContent", ywxContent);
        val.put("djxContent", djxContent);
        // ContentValues takes these three as Boolean objects rather than the 1/0 ints above;
        // findOne reads them back as numbers and counts only 1 as true.
        val.put("allowYwx", allowYwx);
        val.put("allowPayRule", allowPayRule);
        val.put("allowDjx", allowDjx);
        val.put("ywxFee", ywxFee);
        val.put("djxFee", djxFee);

        val.put("companys", companysStr);

        db.insert("t_settinginfo", null, val);
    }

    /**
     * Reads the first row of t_settinginfo into a new object; columns are looked up by name, so
     * their order in the table does not matter.
     */
    public static SettingInfo findOne() {
        SQLiteDatabase db = DbManager.getInstance().getDatabase();
        Cursor c = db.rawQuery("select * from t_settinginfo", null);
        SettingInfo result = null;
        try {
            // An empty table leaves result null here, which the check below replaces with a
            // default object.
            if (c.moveToFirst()) {
                result = new SettingInfo();
                result.id = c.getInt(c.getColumnIndex("id"));
                // Only a stored 1 gives true; 0 or any other number gives false.
                result.mustMemberInfo = c.getInt(c.getColumnIndex("mustMemberInfo")) == 1 ? true : false;
                result.mustToPlace = c.getInt(c.getColumnIndex("mustToPlace")) == 1 ? true : false;
                result.allowRushOrder = c.getInt(c.getColumnIndex("allowRushOrder")) == 1 ? true : false;
                result.allowDriverZhuandan = c.getInt(c.getColumnIndex("allowDriverZhuandan")) == 1 ? true : false;
                result.allowWorkCar = c.getInt(c.getColumnIndex("allowWorkCar")) == 1 ? true : false;
                result.allowWorkCarZhuandan = c.getInt(c.getColumnIndex("allowWorkCarZhuandan")) == 1 ? true : false;
                result.allowDriverCancel = c.getInt(c.getColumnIndex("allowDriverCancel")) == 1 ? true : false;
                result.allowModifyCash = c.getInt(c.getColumnIndex("allowModifyCash")) == 1 ? true : false;
                result.allowBaoxiao = c.getInt(c.getColumnIndex("allowBaoxiao")) == 1 ? true : false;
                result.employApplyImgNessesary = c.getInt(c.getColumnIndex("employApplyImgNessesary")) == 1 ? true : false;
                result.errandFixPrice = c.getInt(c.getColumnIndex("errandFixPrice")) == 1 ? true : false;
                result.payCash1 = c.getDouble(c.getColumnIndex("payCash1"));
                result.payCash2 = c.getDouble(c.getColumnIndex("payCash2"));
                result.payCash3 = c.getDouble(c.getColumnIndex("payCash3"));
                result.daijia = c.getInt(c.getColumnIndex("daijia")) == 1 ? true : false;
                result.zhuanche = c.getInt(c.getColumnIndex("zhuanche")) == 1 ? true : false;
                result.zuche = c.getInt(c.getColumnIndex("zuche")) == 1 ? true : false;
                result.paotui = c.getInt(c.getColumnIndex("paotui")) == 1 ? true : false;
                result.freight = c.getInt(c.getColumnIndex("freight")) == 1 ? true : false;
                result.zhuanxian = c.getInt(c.getColumnIndex("zhuanxian")) == 1 ? true : false;
                result.insurancesShow = c.getInt(c.getColumnIndex("insurancesShow")) == 1 ? true : false;
                result.openHelpPay = c.getInt(c.getColumnIndex("openHelpPay")) == 1 ? true : false;
                result.justPrice = c.getInt(c.getColumnIndex("justPrice")) == 1 ? true : false;
                result.shareTitle = c.getString(c.getColumnIndex("shareTitle"));
                result.shareContent = c.getString(c.getColumnIndex("shareContent"));
                result.showContent = c.getString(c.getColumnIndex("showContent"));
                result.bookTimeZhuanxian = c.getInt(c.getColumnIndex("bookTimeZhuanxian"));
                result.lowestWorkVirtual = c.getDouble(c.getColumnIndex("lowestWorkVirtual"));

                result.djxFee = c.getDouble(c.getColumnIndex("djxFee"));
                result.ywxFee = c.getDouble(c.getColumnIndex("ywxFee"));
                result.allowPayRule = (c.getInt(c.getColumnIndex("allowPayRule"))) == 1;
                // allowDjx and allowYwx are read with getDouble and compared to 1, so a stored 1
                // or 1.0 gives true.
                result.allowDjx = (c.getDouble(c.getColumnIndex("allowDjx"))) == 1;
                result.allowYwx = (c.getDouble(c.getColumnIndex("allowYwx"))) == 1;
                result.djxContent = c.getString(c.getColumnIndex("djxContent"));
                result.ywxContent = c.getString(c.getColumnIndex("ywxContent"));
                // Only the JSON text is restored here; companys itself is left null.
                result.companysStr = c.getString(c.getColumnIndex("companys"));
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            c.close();
        }
        // With no stored row the caller gets a fresh object whose booleans are false, numbers 0
        // and strings null.
        if (result == null) {
            result = new SettingInfo();
        }
        return result;
    }
}
