package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PriceInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.utils.OrderRelevantDelete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import db.DbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the local data layer: rows keyed as the app reads them, updates in place, prefs in one
 * file. DriverApp.onCreate sets up AppConfig and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void driverIdWrittenThroughPrefsIsTheOneDriverAppReads() {
        DriverInfo info = new DriverInfo();
        info.id = 42;
        info.employToken = "t42";
        info.saveOrUpdate();
        AppConfig.getInstance().getPrefs().edit().putLong("driverID", 42L).apply();

        assertEquals(42L, DriverApp.getInstance().getDriverId());
        assertEquals("t42", DriverApp.getInstance().getDriverInfo().employToken);
    }

    @Test
    public void dynamicOrderIsKeyedByIdAndTypeAndUpdatedInPlace() {
        DynamicOrder order = new DynamicOrder();
        order.orderId = 7;
        order.orderType = "daijia";
        order.subStatus = -1;
        order.save();
        DynamicOrder other = new DynamicOrder();
        other.orderId = 7;
        other.orderType = "zhuanche";
        other.save();

        DynamicOrder found = DynamicOrder.findByIDAndType(7, "daijia");
        found.subStatus = 4;
        found.isCheck = 2;
        found.updateSubStatusAndCheck();
        found.changedFee = 15;
        found.shouldCash = 65.5;
        found.updateChangedMileageAndFee();
        found.updateFee();
        found.save();

        DynamicOrder again = DynamicOrder.findByIDAndType(7, "daijia");
        assertEquals(4, again.subStatus);
        assertEquals(2, again.isCheck);
        assertEquals(15, again.changedFee);
        assertEquals(65.5, again.shouldCash, 0.001);
        assertEquals(0, DynamicOrder.findByIDAndType(7, "zhuanche").subStatus);
        assertEquals(2, DynamicOrder.findAll().size());

        again.delete();
        assertNull(DynamicOrder.findByIDAndType(7, "daijia"));
        assertEquals(1, DynamicOrder.findAll().size());
    }

    @Test
    public void locationPointsAreFoundPerDriverAndOrder() {
        saveLocation(1, 9, 1000, true);
        saveLocation(1, 9, 3000, false);
        saveLocation(1, 0, 5000, true);
        saveLocation(2, 9, 9000, true);

        assertEquals(5000, LocationInfo.findOneByDriverId(1).locDate);
        assertEquals(3000, LocationInfo.findLastByDriverIdAndOrderIdAndOrderType(1, 9, "daijia").locDate);
        List<LocationInfo> orderLocs = LocationInfo.queryOrderLocs(1, 9, "daijia");
        assertEquals(2, orderLocs.size());
        assertEquals(1000, orderLocs.get(0).locDate);
        List<LocationInfo> notUploaded = LocationInfo.queryNotUploadedByDriverIdOrderId(1, 9, "daijia");
        assertEquals(1, notUploaded.size());
        assertEquals(1000, notUploaded.get(0).locDate);

        orderLocs.get(0).delete();
        assertEquals(1, LocationInfo.queryOrderLocs(1, 9, "daijia").size());
        LocationInfo.deleteAll();
        assertNull(LocationInfo.findOneByDriverId(1));
    }

    @Test
    public void orderRelevantDeleteRemovesOnlyThatOrdersRecords() {
        AppConfig.getInstance().getPrefs().edit().putLong("driverID", 1L).apply();
        saveLocation(1, 9, 1000, true);
        saveLocation(1, 8, 2000, true);
        PriceInfo price = new PriceInfo();
        price.orderId = 9;
        price.orderType = "freight";
        price.save();
        WayPoint point = new WayPoint();
        point.id = 1L;
        point.orderId = 9;
        point.save();

        OrderRelevantDelete.delete(9, "daijia");
        assertEquals(0, LocationInfo.queryOrderLocs(1, 9, "daijia").size());
        assertEquals(1, LocationInfo.queryOrderLocs(1, 8, "daijia").size());
        assertEquals(1, PriceInfo.findByOrderIdAndOrderType(9, "freight").size());

        OrderRelevantDelete.delete(9, "freight");
        assertEquals(0, PriceInfo.findByOrderIdAndOrderType(9, "freight").size());
        assertEquals(0, WayPoint.findByOrderId(9).size());
    }

    @Test
    public void driverInfoSaveOrUpdateKeepsOneRowAndBasicUpdateKeepsTheToken() {
        DriverInfo info = new Gson().fromJson("{\"id\":5,\"name\":\"张三\",\"virtual\":120.5}", DriverInfo.class);
        info.employToken = "t1";
        info.saveOrUpdate();
        info.employToken = "t2";
        info.saveOrUpdate();
        info.workCar = true;
        info.driverJobType = "daijia";
        info.updateWorkTypeWorkCar();

        DriverInfo fresh = new Gson().fromJson("{\"id\":5,\"name\":\"张三\",\"virtual\":\"80\"}", DriverInfo.class);
        fresh.updateBasic();

        DriverInfo stored = DriverInfo.findByID(5);
        assertEquals("t2", stored.employToken);
        assertEquals("80", stored.virtual);
        assertTrue(stored.workCar);
        assertEquals("daijia", stored.driverJobType);
        assertEquals(1, DatabaseUtils.queryNumEntries(DbManager.getInstance().getDatabase(), "t_driverinfo"));
        assertNull(DriverInfo.findByID(6));
    }

    @Test
    public void serverOrdersAreStoredPerTypeAndReplacedById() {
        ZCOrder zc = new Gson().fromJson("{\"orderId\":11,\"serviceType\":\"jieji\",\"flightNo\":\"CA1\","
                + "\"time\":1700000000000,\"budgetPay\":30.5}", ZCOrder.class);
        zc.saveOrder();
        ZCOrder stored = ZCOrder.findByID(11);
        assertEquals("zhuanche", stored.orderType);
        assertEquals("jieji", stored.serviceType);
        assertEquals(1700000000000L, stored.getTime());
        assertEquals(30.5, stored.budgetPay, 0.001);
        assertNull(HYOrder.findByID(11));

        stored.toPlace = "机场";
        stored.endLat = 30.1;
        stored.updateEndAddr();
        assertEquals("机场", ZCOrder.findByID(11).toPlace);

        HYOrder hy = new Gson().fromJson("{\"orderId\":12,\"status\":3,\"receipt\":true,\"payMount\":200}", HYOrder.class);
        hy.saveOrder();
        hy.status = 4;
        hy.saveOrder();
        assertEquals(4, HYOrder.findByID(12).status);
        assertTrue(HYOrder.findByID(12).receipt);
        HYOrder.deleteById(12);
        assertNull(HYOrder.findByID(12));
    }

    @Test
    public void orderScreensAreThoseOpenedForAnOrder() {
        Activity work = Robolectric.buildActivity(Activity.class).create().get();
        Activity flow = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("orderId", 3L).putExtra("orderType", "daijia")).create().get();
        ActivityStack.getInstance().push(work);
        ActivityStack.getInstance().push(flow);

        ActivityStack.getInstance().finishOrderActivities();
        assertTrue(flow.isFinishing());
        assertFalse(work.isFinishing());

        ActivityStack.getInstance().finishAll();
        assertTrue(work.isFinishing());
    }

    private void saveLocation(long driverId, long orderId, long date, boolean needUpload) {
        LocationInfo info = new LocationInfo();
        info.driverId = driverId;
        info.orderId = orderId;
        info.orderType = "daijia";
        info.locDate = date;
        info.latitude = 30.6;
        info.longitude = 104.0;
        info.isNeedUpload = needUpload;
        info.save();
    }
}
