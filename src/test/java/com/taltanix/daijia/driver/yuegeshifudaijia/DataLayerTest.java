/*
 * Robolectric tests of the local data layer, with no server involved. They save rows directly and
 * check how the finders key and order them, that OrderRelevantDelete removes an order's records by
 * id and type, how the PCM gain clips, and which activities ActivityStack treats as order screens.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.content.Intent;

import com.taltanix.daijia.driver.yuegeshifudaijia.audioTrack.PcmUpHelper;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PriceInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.utils.OrderRelevantDelete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the local data layer: rows keyed as the app reads them, an order's records removed
 * together, order screens, the PCM gain. DriverApp.onCreate sets up AppConfig and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void dynamicOrderIsKeyedByIdAndType() {
        DynamicOrder order = new DynamicOrder();
        order.orderId = 7;
        order.orderType = "daijia";
        order.subStatus = -1;
        order.save();
        DynamicOrder other = new DynamicOrder();
        other.orderId = 7;
        other.orderType = "zhuanche";
        // This row has the same id but another type, and it leaves subStatus at its default.
        other.save();

        DynamicOrder found = DynamicOrder.findByIDAndType(7, "daijia");
        found.subStatus = 4;
        // Saving a row that was found again updates it rather than inserting a copy, so the count
        // below stays at 2.
        found.save();

        DynamicOrder again = DynamicOrder.findByIDAndType(7, "daijia");
        assertEquals(4, again.subStatus);
        // The zhuanche row still has its default of 0, which shows the update touched only the
        // daijia row.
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
        // An order id of 0 marks a point that belongs to no order. Driver 2's point carries the
        // latest date of all.
        saveLocation(1, 0, 5000, true);
        saveLocation(2, 9, 9000, true);

        // This is the latest point of driver 1 across all orders, including the orderless one at
        // 5000. The point at 9000 belongs to driver 2 and is ignored.
        assertEquals(5000, LocationInfo.findOneByDriverId(1).locDate);
        // This is the latest point of order 9, whether or not it still needs uploading.
        assertEquals(3000, LocationInfo.findLastByDriverIdAndOrderIdAndOrderType(1, 9, "daijia").locDate);
        List<LocationInfo> orderLocs = LocationInfo.queryOrderLocs(1, 9, "daijia");
        assertEquals(2, orderLocs.size());
        // The points come back oldest first.
        assertEquals(1000, orderLocs.get(0).locDate);
        List<LocationInfo> notUploaded = LocationInfo.queryNotUploadedByDriverIdOrderId(1, 9, "daijia");
        // Only the point with needUpload set counts as not yet uploaded. The point at 3000 was
        // saved as already uploaded.
        assertEquals(1, notUploaded.size());
        assertEquals(1000, notUploaded.get(0).locDate);

        orderLocs.get(0).delete();
        assertEquals(1, LocationInfo.queryOrderLocs(1, 9, "daijia").size());
        LocationInfo.deleteAll();
        assertNull(LocationInfo.findOneByDriverId(1));
    }

    @Test
    public void orderRelevantDeleteRemovesOnlyThatOrdersRecords() {
        // Driver 1 is put in the prefs, matching the driverId of the saved locations.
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

        // The delete matches on id and type together. Order 8's points and order 9's freight price
        // row are kept.
        OrderRelevantDelete.delete(9, "daijia");
        assertEquals(0, LocationInfo.queryOrderLocs(1, 9, "daijia").size());
        assertEquals(1, LocationInfo.queryOrderLocs(1, 8, "daijia").size());
        assertEquals(1, PriceInfo.findByOrderIdAndOrderType(9, "freight").size());

        // Deleting the freight order also removes waypoint rows. Those rows are keyed by order id
        // alone.
        OrderRelevantDelete.delete(9, "freight");
        assertEquals(0, PriceInfo.findByOrderIdAndOrderType(9, "freight").size());
        assertEquals(0, WayPoint.findByOrderId(9).size());
    }

    @Test
    public void pcmGainClipsAtTheByteRange() {
        // in_vol 100 doubles the sample
        assertEquals(100, PcmUpHelper.upPcm((byte) 50, 100).byteValue());
        // 100 doubled is 200, above the byte range, so the result is clipped to 127.
        assertEquals(Byte.MAX_VALUE, PcmUpHelper.upPcm((byte) 100, 100).byteValue());
        // -100 doubled is -200, so the result is clipped to -128.
        assertEquals(Byte.MIN_VALUE, PcmUpHelper.upPcm((byte) -100, 100).byteValue());
    }

    @Test
    public void orderScreensAreThoseOpenedForAnOrder() {
        // Built without extras, so it does not count as an order screen.
        Activity work = Robolectric.buildActivity(Activity.class).create().get();
        // The orderId and orderType extras are what make this activity an order screen for
        // finishOrderActivities.
        Activity flow = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("orderId", 3L).putExtra("orderType", "daijia")).create().get();
        ActivityStack.getInstance().push(work);
        ActivityStack.getInstance().push(flow);

        ActivityStack.getInstance().finishOrderActivities();
        assertTrue(flow.isFinishing());
        assertFalse(work.isFinishing());

        // finishAll also finishes the screens that finishOrderActivities left open.
        ActivityStack.getInstance().finishAll();
        assertTrue(work.isFinishing());
    }

    /**
     * The coordinates and type are fixed, so the tests tell points apart only by driver, order,
     * date and upload flag.
     */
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
