/*
 * Binds FlowPresenter to zhuanxian orders, with ZXFlowViewAdapter as its model type. The id and
 * type go to the base constructor, and findOrder and deleteOrder give it ZXOrder's stored-record
 * lookup and removal.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx;

import android.content.Context;

import base.FlowPresenter;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;

/**
 * The zhuanxian order's flow (see FlowPresenter) over the stored ZXOrder.
 */
public class ZXFlowPresenter extends FlowPresenter<ZXOrder, ZXFlowViewAdapter> {

    public ZXFlowPresenter(Context context, long orderId) {
        super(context, orderId, "zhuanxian");
    }

    @Override
    protected ZXOrder findOrder(long id) {
        return ZXOrder.findByID(id);
    }

    @Override
    protected void deleteOrder(long id) {
        ZXOrder.deleteById(id);
    }
}
