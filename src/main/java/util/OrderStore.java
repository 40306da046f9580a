/*
 * Tracks how long an order has waited and travelled, each as a leg with whole minutes, leftover
 * seconds and a start stamp. Every public method goes through updateLeg, which reads the stored
 * row again, adds the elapsed time, starts or stops the leg and writes only that leg's three
 * columns. updateWaitStatus and updateTravelStatus take a running flag, the idle and running
 * helpers take a stop flag instead, and save ends both legs.
 */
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
     * The columns are in the order minutes, seconds, stamp, which updateLeg relies on when it
     * writes columns[0] to columns[2].
     */
    private static final String[] WAIT_COLUMNS = {"waitedTime", "adjustRemainingWait", "waitTimeStamp"};
    private static final String[] TRAVEL_COLUMNS = {"travelTime", "adjustRemainingTravel", "travelTimeStamp"};

    /**
     * Brings the wait leg up to date; running keeps it going from now on, false ends it.
     * Returns the order as now stored.
     */
    public static DynamicOrder updateWaitStatus(DynamicOrder order, boolean running) {
        return updateLeg(order, true, running);
    }

    /**
     * Brings the travel leg up to date; running keeps it going from now on, false ends it.
     * Returns the order as now stored.
     */
    public static DynamicOrder updateTravelStatus(DynamicOrder order, boolean running) {
        return updateLeg(order, false, running);
    }

    /**
     * The wait leg (wait) or the travel leg of the stored order brought up to date; only that
     * leg's three columns are written.
     */
    private static DynamicOrder updateLeg(DynamicOrder order, boolean wait, boolean running) {
        // The stored row is read again, so the latest saved minutes and stamp are used rather than
        // the caller's copy.
        DynamicOrder d = DynamicOrder.findByIDAndType(order.orderId, order.orderType);
        if (d == null) {
            // Without a stored row nothing is written and the caller's order comes back unchanged.
            return order;
        }
        int minutes = wait ? d.waitedTime : d.travelTime;
        int remaining = wait ? d.adjustRemainingWait : d.adjustRemainingTravel;
        long stamp = wait ? d.waitTimeStamp : d.travelTimeStamp;
        long now = System.currentTimeMillis();
        // A stamp of 0 means the leg is not running. A stamp that is not in the past, for example
        // after the clock was set back, adds nothing.
        if (stamp > 0 && now > stamp) {
            long seconds = (now - stamp) / 1000;
            // With 4 minutes, 50 leftover seconds and 75 seconds elapsed, the total is 240 + 50 +
            // 75 = 365, which gives 6 minutes and 5 seconds.
            long total = minutes * 60L + remaining + seconds;
            minutes = (int) (total / 60);
            remaining = (int) (total % 60);
            // The stamp moves forward by whole seconds only, so of 75.4 s elapsed the 400 ms
            // remainder is counted on the next update instead of being lost.
            stamp += seconds * 1000;
        }
        // Stopping clears the stamp. Running keeps the advanced stamp, or starts the clock now if
        // the leg was idle.
        if (!running) {
            stamp = 0;
        } else if (stamp == 0) {
            stamp = now;
        }
        String[] columns = wait ? WAIT_COLUMNS : TRAVEL_COLUMNS;
        if (wait) {
            d.waitedTime = minutes;
            d.adjustRemainingWait = remaining;
            d.waitTimeStamp = stamp;
        } else {
            d.travelTime = minutes;
            d.adjustRemainingTravel = remaining;
            d.travelTimeStamp = stamp;
        }
        ContentValues val = new ContentValues();
        val.put(columns[0], minutes);
        val.put(columns[1], remaining);
        val.put(columns[2], stamp);
        d.update(val);
        return d;
    }

    /**
     * A waiting order (subStatus 2 or 5): its wait leg brought up to date; stop ends the leg,
     * otherwise it keeps going.
     */
    public static DynamicOrder updateIdleOrder(DynamicOrder order, boolean stop) {
        // stop is inverted to become the running flag.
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
        // Wait first, then travel; each call reads the row again, so the travel update sees the
        // wait write. The order returned is the one from the travel call.
        updateWaitStatus(order, false);
        return updateTravelStatus(order, false);
    }
}
