/*
 * Binds FlowPresenter to zhuanche orders. The order id and type go to the base constructor, and
 * findOrder and deleteOrder give the base class ZCOrder's stored-record lookup and removal.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc;

import android.content.Context;

import base.FlowPresenter;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;

/**
 * The zhuanche order's flow (see FlowPresenter) over the stored ZCOrder.
 */
public class ZCFlowPresenter extends FlowPresenter<ZCOrder, ZCFlowCallback> {

    public ZCFlowPresenter(Context context, long orderId) {
        super(context, orderId, "zhuanche");
    }

    @Override
    protected ZCOrder findOrder(long id) {
        return ZCOrder.findByID(id);
    }

    @Override
    protected void deleteOrder(long id) {
        ZCOrder.deleteById(id);
    }
}
