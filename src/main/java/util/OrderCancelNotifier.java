/*
 * Clears the traces of an order that is no longer on this device. notifyRemoved deletes its stored
 * data through OrderRelevantDelete and then cancels its notification, while cancelNotification can
 * be called alone.
 */
package util;

import android.app.NotificationManager;
import android.content.Context;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.utils.OrderRelevantDelete;

/**
 * Tidies up after an order has left this device (cancelled, transferred or finished): its
 * location points, price records and waypoints go, and its notification is taken down.
 */
public class OrderCancelNotifier {

    public static void notifyRemoved(long orderId, String orderType) {
        // The stored data goes first, and the notification is cancelled after it.
        OrderRelevantDelete.delete(orderId, orderType);
        cancelNotification(orderId, orderType);
    }

    /**
     * Takes down the order's notification only.
     */
    public static void cancelNotification(long orderId, String orderType) {
        NotificationManager manager = (NotificationManager) DriverApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The tag is orderType and the id is orderId cast to int, so the notification must
            // have been posted with the same pair. An id above the int range wraps, so 4294967297
            // becomes 1.
            manager.cancel(orderType, (int) orderId);
        }
    }
}
