package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc;

import android.content.Context;
import android.widget.EditText;

import base.FlowPresenter;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;

/**
 * The zhuanche order's flow (see FlowPresenter), under the names ZCFlowActivity calls.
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

    public void toAppoint() {
        goToPickup();
    }

    public void startDrive() {
        startService();
    }

    public void toWait(boolean state) {
        toggleWaitState(state);
    }

    public void continueDrive(boolean state) {
        toggleTravelState(state);
    }

    public void showDrive() {
        enterTravelState();
    }

    public void showWait() {
        enterWaitState();
    }

    int readInt(EditText input) {
        return readNumber(input);
    }

    public void changeEnd(String toPlace, double endLat, double endLng) {
        updateDestination(toPlace, endLat, endLng);
    }

    public void onMileageTopClick() {
        scheduleTipUpdate();
    }

    public void onFeeTopClick() {
        scheduleTipHide();
    }

    public void onPause() {
        stopTimers();
    }

    public void onDestroy() {
        destroy();
    }
}
