package util;

import android.content.ContentValues;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;

/**
 * Keeps an order's waited and travelled time in step with the clock. A running leg has a
 * timestamp (waitTimeStamp, travelTimeStamp); bringing it up to date adds the whole seconds since
 * then to the minutes (waitedTime, travelTime) and the seconds into the current minute
 * (adjustRemainingWait, adjustRemainingTravel). Only those columns are written, so the rest of
 * the stored row (mileage, fees, subStatus) is left as others saved it.
 */
public class OrderStore {

    /**
     * Brings the wait leg up to date; running keeps it going from now on, false ends it.
     * Returns the order as now stored.
     */
    public static DynamicOrder updateWaitStatus(DynamicOrder order, boolean running) {
        DynamicOrder d = DynamicOrder.findByIDAndType(order.orderId, order.orderType);
        if (d == null) {
            return order;
        }
        long now = System.currentTimeMillis();
        if (d.waitTimeStamp > 0 && now > d.waitTimeStamp) {
            long seconds = (now - d.waitTimeStamp) / 1000;
            long total = d.waitedTime * 60L + d.adjustRemainingWait + seconds;
            d.waitedTime = (int) (total / 60);
            d.adjustRemainingWait = (int) (total % 60);
            d.waitTimeStamp += seconds * 1000;
        }
        if (!running) {
            d.waitTimeStamp = 0;
        } else if (d.waitTimeStamp == 0) {
            d.waitTimeStamp = now;
        }
        ContentValues val = new ContentValues();
        val.put("waitedTime", d.waitedTime);
        val.put("adjustRemainingWait", d.adjustRemainingWait);
        val.put("waitTimeStamp", d.waitTimeStamp);
        d.update(val);
        return d;
    }

    /**
     * Brings the travel leg up to date; running keeps it going from now on, false ends it.
     * Returns the order as now stored.
     */
    public static DynamicOrder updateTravelStatus(DynamicOrder order, boolean running) {
        DynamicOrder d = DynamicOrder.findByIDAndType(order.orderId, order.orderType);
        if (d == null) {
            return order;
        }
        long now = System.currentTimeMillis();
        if (d.travelTimeStamp > 0 && now > d.travelTimeStamp) {
            long seconds = (now - d.travelTimeStamp) / 1000;
            long total = d.travelTime * 60L + d.adjustRemainingTravel + seconds;
            d.travelTime = (int) (total / 60);
            d.adjustRemainingTravel = (int) (total % 60);
            d.travelTimeStamp += seconds * 1000;
        }
        if (!running) {
            d.travelTimeStamp = 0;
        } else if (d.travelTimeStamp == 0) {
            d.travelTimeStamp = now;
        }
        ContentValues val = new ContentValues();
        val.put("travelTime", d.travelTime);
        val.put("adjustRemainingTravel", d.adjustRemainingTravel);
        val.put("travelTimeStamp", d.travelTimeStamp);
        d.update(val);
        return d;
    }

    /**
     * A waiting order (subStatus 2 or 5): its wait leg brought up to date; stop ends the leg,
     * otherwise it keeps going.
     */
    public static DynamicOrder updateIdleOrder(DynamicOrder order, boolean stop) {
        return updateWaitStatus(order, !stop);
    }

    /**
     * An order under way (subStatus 3): its travel leg brought up to date; stop ends the leg,
     * otherwise it keeps going.
     */
    public static DynamicOrder updateRunningOrder(DynamicOrder order, boolean stop) {
        return updateTravelStatus(order, !stop);
    }

    /**
     * A finished order: both legs brought up to date and ended.
     */
    public static DynamicOrder save(DynamicOrder order) {
        updateWaitStatus(order, false);
        return updateTravelStatus(order, false);
    }
}
