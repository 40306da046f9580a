/*
 * Holds one SQLiteOpenHelper for driver.db behind a static instance. init builds it, getInstance
 * hands it out, and getDatabase asks the helper for a writable connection. That connection creates
 * the tables on first open and rebuilds them when DB_VERSION rises. getInstance returns null until
 * init has run.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite database. init once in the Application; getDatabase opens it again after
 * a close.
 */
public class DbManager {

    private static final String DB_NAME = "driver.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops every table and so every
     * stored row.
     */
    private static final int DB_VERSION = 1;

    private static DbManager instance;

    private final DbHelper helper;

    private DbManager(Context context) {
        // The application context outlives any activity, so the helper holds no activity; the raw
        // context is used only if getApplicationContext returns null.
        helper = new DbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static synchronized void init(Context context) {
        if (instance != null) {
            // A second init closes the old helper's open database before replacing it, so a
            // database object taken from the old instance is closed too.
            instance.helper.close();
        }
        instance = new DbManager(context);
    }

    public static DbManager getInstance() {
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper caches the connection, so repeated calls return the same open database
        // until it is closed.
        return helper.getWritableDatabase();
    }

    static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE t_settinginfo (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " mustMemberInfo INTEGER, mustToPlace INTEGER, allowRushOrder INTEGER, allowDriverZhuandan INTEGER,"
                    + " allowWorkCar INTEGER, allowWorkCarZhuandan INTEGER, allowDriverCancel INTEGER, allowModifyCash INTEGER,"
                    + " allowBaoxiao INTEGER, employApplyImgNessesary INTEGER, errandFixPrice INTEGER,"
                    + " daijia INTEGER, zhuanche INTEGER, zuche INTEGER, paotui INTEGER, freight INTEGER, zhuanxian INTEGER,"
                    + " insurancesShow INTEGER, openHelpPay INTEGER, justPrice INTEGER,"
                    + " payCash1 REAL, payCash2 REAL, payCash3 REAL, shareTitle TEXT, shareContent TEXT, showContent TEXT,"
                    + " bookTimeZhuanxian INTEGER, lowestWorkVirtual REAL, ywxContent TEXT, djxContent TEXT,"
                    + " allowYwx INTEGER, allowPayRule INTEGER, allowDjx INTEGER, ywxFee REAL, djxFee REAL, companys TEXT)");
            db.execSQL("CREATE TABLE t_userlocationinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, orderID INTEGER,"
                    + " driverID INTEGER, latitude REAL, longitude REAL, timeInterval INTEGER, orderType TEXT)");
            // Way points take an id supplied by the caller rather than AUTOINCREMENT, and are tied
            // to an order only through orderId.
            db.execSQL("CREATE TABLE t_waypoint (id INTEGER PRIMARY KEY, address TEXT, lat REAL, lng REAL,"
                    + " contacts TEXT, sequence INTEGER, phone TEXT, orderId INTEGER)");
            // The id is supplied by the caller; virtual is stored as TEXT, unlike the REAL money
            // columns in other tables.
            db.execSQL("CREATE TABLE t_driverinfo (id INTEGER PRIMARY KEY, employToken TEXT, refreshTokenTime INTEGER,"
                    + " updateTime INTEGER, workCar INTEGER, driverJobType TEXT, name TEXT, phone TEXT, photo TEXT,"
                    + " companyName TEXT, companyTelephone TEXT, carName TEXT, carType TEXT, carNumber TEXT,"
                    + " virtual TEXT, bankName TEXT, bankNo TEXT, skrName TEXT, shareUrl TEXT)");
            // Unlike t_userlocationinfo, this table's key column is locationID, not id.
            db.execSQL("CREATE TABLE t_locationinfo (locationID INTEGER PRIMARY KEY AUTOINCREMENT, driverId INTEGER,"
                    + " orderId INTEGER, orderType TEXT, latitude REAL, longitude REAL, direction REAL, radius REAL,"
                    + " locDate INTEGER, locType TEXT, isNeedUpload INTEGER)");
            db.execSQL("CREATE TABLE t_priceinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, orderId INTEGER,"
                    + " orderType TEXT, content TEXT)");
            // The UNIQUE pair allows one dynamic row per order id and type; inserting a second row
            // for the same pair fails unless a conflict clause replaces it.
            db.execSQL("CREATE TABLE t_dynamicorder (id INTEGER PRIMARY KEY AUTOINCREMENT, orderId INTEGER,"
                    + " orderType TEXT, subStatus INTEGER, isCheck INTEGER, pointNo INTEGER,"
                    + " travelTimeStamp INTEGER, waitTimeStamp INTEGER, outsetTime INTEGER, pauseTimes TEXT, outTimes TEXT,"
                    + " travelTime INTEGER, waitedTime INTEGER, adjustRemainingWait INTEGER, adjustRemainingTravel INTEGER,"
                    + " mileage REAL, changedMileage INTEGER, changedFee INTEGER, shouldCash REAL, waitFee REAL,"
                    + " qbFee REAL, disFee REAL, travalTimeCost REAL,"
                    + " guoluFee INTEGER, yuancFee INTEGER, otherFee INTEGER, postPaid REAL, memo TEXT,"
                    + " UNIQUE (orderId, orderType))");
            // Columns shared by all five order tables, each of which appends its own extra
            // columns. orderId is the primary key in each table separately, so one id can appear
            // once per table.
            String base = "orderId INTEGER PRIMARY KEY, orderType TEXT, orderNumber TEXT, status INTEGER, time INTEGER,"
                    + " passengerName TEXT, passengerPhone TEXT, fromPlace TEXT, toPlace TEXT,"
                    + " startLat REAL, startLng REAL, endLat REAL, endLng REAL, budgetPay REAL, memo TEXT,"
                    + " companyAbbreviation TEXT, fixPrice INTEGER";
            db.execSQL("CREATE TABLE t_djorder (" + base + ")");
            db.execSQL("CREATE TABLE t_zcorder (" + base + ", serviceType TEXT, flightNo TEXT, trainNo TEXT)");
            db.execSQL("CREATE TABLE t_zxorder (" + base + ", zxOrderType INTEGER, peopleNumber INTEGER)");
            db.execSQL("CREATE TABLE t_ptorder (" + base + ", errandType TEXT, content TEXT, images TEXT,"
                    + " errandValuationMethod INTEGER)");
            db.execSQL("CREATE TABLE t_hyorder (" + base + ", flitting INTEGER, receipt INTEGER, receivedPay INTEGER,"
                    + " payMount REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Must list every table onCreate makes; a table left out would make onCreate fail
            // because that table already exists.
            String[] tables = {"t_settinginfo", "t_userlocationinfo", "t_waypoint", "t_driverinfo", "t_locationinfo",
                    "t_priceinfo", "t_dynamicorder", "t_djorder", "t_zcorder", "t_zxorder", "t_ptorder", "t_hyorder"};
            for (String table : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            // Rebuilds an empty schema; no rows are carried across versions.
            onCreate(db);
        }
    }
}
