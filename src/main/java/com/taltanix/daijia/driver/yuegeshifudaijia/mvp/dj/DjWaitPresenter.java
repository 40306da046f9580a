/*
 * Presenter for the order flow of order type "daijia". It forwards the context, order id and that
 * type key to FlowPresenter. The two overrides make loading and removing an order go through
 * DJOrder's static findByID and deleteById. release adds the teardown of timers and request
 * subscriptions.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj;

import android.content.Context;

import base.FlowPresenter;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;

/**
 * The daijia order's flow (see FlowPresenter) over the stored DJOrder.
 * Releasing it also stops its timer and its requests.
 */
public class DjWaitPresenter extends FlowPresenter<DJOrder, DjWaitView> {

    /**
     * The orderId is the DJOrder id that findOrder and deleteOrder later receive; "daijia" must
     * match the key DjWaitView passes to FlowModel.
     */
    public DjWaitPresenter(Context context, long orderId) {
        super(context, orderId, "daijia");
    }

    /**
     * Reads the stored DJOrder for this id through DJOrder.findByID.
     */
    @Override
    protected DJOrder findOrder(long id) {
        return DJOrder.findByID(id);
    }

    /**
     * Removes the stored DJOrder with this id through DJOrder.deleteById.
     */
    @Override
    protected void deleteOrder(long id) {
        DJOrder.deleteById(id);
    }

    /**
     * Stops the timers first, then unsubscribes the inherited subscriptions, so both the ticking
     * and the pending requests end when the screen lets go of the presenter.
     */
    @Override
    public void release() {
        stopTimers();
        subscriptions.unsubscribe();
    }
}
