package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj;

import android.content.Context;
import android.widget.EditText;

import base.FlowPresenter;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;

/**
 * The daijia order's flow (see FlowPresenter), under the names DJFlowActivity calls. Releasing it
 * also stops its timer and its requests.
 */
public class DjWaitPresenter extends FlowPresenter<DJOrder, DjWaitView> {

    public DjWaitPresenter(Context context, long orderId) {
        super(context, orderId, "daijia");
    }

    @Override
    protected DJOrder findOrder(long id) {
        return DJOrder.findByID(id);
    }

    @Override
    protected void deleteOrder(long id) {
        DJOrder.deleteById(id);
    }

    public void confirmAppoint() {
        goToPickup();
    }

    public void startTrip() {
        arrive();
    }

    public void startWaiting() {
        startWait();
    }

    public void startMidwayWait(boolean state) {
        toggleWaitState(state);
    }

    public void beginDrive(boolean state) {
        toggleTravelState(state);
    }

    public void startServiceTimer() {
        enterTravelState();
    }

    public void startWaitTimer() {
        enterWaitState();
    }

    int parseInput(EditText input) {
        return readNumber(input);
    }

    public void updateEndLocation(String toPlace, double endLat, double endLng) {
        updateDestination(toPlace, endLat, endLng);
    }

    public void pauseRefresh() {
        stopTimers();
    }

    public void keepMileage() {
        scheduleTipUpdate();
    }

    public void keepFee() {
        scheduleTipHide();
    }

    @Override
    public void release() {
        pauseRefresh();
        subscriptions.unsubscribe();
    }
}
