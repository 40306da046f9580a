/*
 * Binds BaseOrder to one type: the constructor fixes orderType, and findByID and deleteById name
 * t_djorder directly, so no lookup depends on orderType.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * A designated-driver order (daijia), stored in t_djorder.
 */
public class DJOrder extends BaseOrder {

    public DJOrder() {
        orderType = "daijia";
    }

    @Override
    protected String table() {
        return "t_djorder";
    }

    public static DJOrder findByID(long orderId) {
        return find(new DJOrder(), orderId);
    }

    public static void deleteById(long orderId) {
        delete("t_djorder", orderId);
    }
}
