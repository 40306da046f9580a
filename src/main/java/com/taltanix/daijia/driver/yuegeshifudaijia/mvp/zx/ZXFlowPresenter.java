package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx;

import android.content.Context;

import base.FlowPresenter;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;

/**
 * The zhuanxian order's flow (see FlowPresenter), under the names ZXFlowActivity calls.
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

    public void goToAppointment() {
        goToPickup();
    }

    public void refreshStatus() {
        arrive();
    }

    public void startTrip() {
        startService();
    }

    public void startMidwayWait(boolean state) {
        toggleWaitState(state);
    }

    public void resumeTrip(boolean state) {
        toggleTravelState(state);
    }

    public void restoreDriveState() {
        enterTravelState();
    }

    public void restoreWaitState() {
        enterWaitState();
    }

    public void changeEnd(String toPlace, double endLat, double endLng) {
        updateDestination(toPlace, endLat, endLng);
    }

    public void onMileageTopClicked() {
        scheduleTipUpdate();
    }

    public void onFeeTopClicked() {
        scheduleTipHide();
    }
}
