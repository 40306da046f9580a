/*
 * Removes the stored data tied to one order: the current driver's location points, its price
 * records and, for freight orders only, its waypoints.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.utils;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.LocationInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PriceInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;

import java.util.List;

public class OrderRelevantDelete {

    //删除订单相关的定位点、计价信息及途经点
    public static void delete(long orderId, String orderType) {

        //删除定位地址
        List<LocationInfo> locationInfos = LocationInfo.queryOrderLocs(DriverApp.getInstance().getDriverId(), orderId, orderType);
        for (LocationInfo locationInfo : locationInfos) {
            locationInfo.delete();
        }

        //删除计价信息
        List<PriceInfo> priceInfos = PriceInfo.findByOrderIdAndOrderType(orderId, orderType);
        for (PriceInfo priceInfo : priceInfos) {
            priceInfo.delete();
        }

        if (orderType.equals("freight")) {
            WayPoint.deleteByOrderId(orderId);//删除途经点
        }
    }


}
