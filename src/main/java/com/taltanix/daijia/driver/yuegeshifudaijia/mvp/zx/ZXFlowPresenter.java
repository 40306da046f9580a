package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import base.BasePresenter;
import base.BaseView;
import util.AppUtils;
import util.OrderStore;
import util.ToastUtils;

import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HaveErrSubscriberListener;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.MySubscriber;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.NoErrSubscriberListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives a zhuanxian order's local state, as the errand presenter does: each step writes a
 * subStatus to the stored DynamicOrder and then updates the view: 0 accepted, 1 heading to the
 * pickup, 7 arrived, 2 waiting at the pickup, 3 travelling, 5 waiting midway. Only one timer
 * counts wait or travel time at a time.
 */
public class ZXFlowPresenter extends BasePresenter {

    public static final int WAIT_MESSAGE = 1;
    public static final int TRAVEL_MESSAGE = 2;
    private static final String ORDER_TYPE = "zhuanxian";

    private ZXFlowViewAdapter model;
    private BaseView view;
    private DynamicOrder order;
    private ZXOrder xOrder;
    private Context context;
    private Handler handler;

    private Timer waitTimer;
    private TimerTask waitTask;
    private TimerTask uiTask;
    private Timer uiTimer;

    private long orderId;
    private int waitSeconds;
    private int travelSeconds;
    private String token;

    public void attach(ZXFlowViewAdapter model, BaseView view) {
        this.model = model;
        this.view = view;
        init();
    }

    public ZXFlowPresenter(Context context, long orderId) {
        this.context = context;
        this.orderId = orderId;
        token = DriverApp.getInstance().getDriverInfo().employToken;
        order = DynamicOrder.findByIDAndType(orderId, ORDER_TYPE);
        xOrder = ZXOrder.findByID(orderId);

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WAIT_MESSAGE:
                        waitSeconds++;
                        if (waitSeconds == 60) {
                            order = OrderStore.updateWaitStatus(order, true);
                            view.refreshWaitTime();
                            waitSeconds = 0;
                        }
                        // only the landscape wait screen shows the seconds
                        view.updateWaitSeconds(waitSeconds);
                        break;
                    case TRAVEL_MESSAGE:
                        travelSeconds++;
                        if (travelSeconds == 60) {
                            order = OrderStore.updateTravelStatus(order, true);
                            view.refreshTravelTime();
                            travelSeconds = 0;
                        }
                        break;
                }
                return true;
            }
        });
    }

    public void acceptOrder() {
        subscriptions.add(model.getBaseOrder(orderId, token)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<BaseOrder>() {
                    @Override
                    public void onNext(BaseOrder baseOrder) {
                        order = DynamicOrder.findByIDAndType(orderId, ORDER_TYPE);
                        order.subStatus = 0;
                        order.updateSubstatus();
                        view.showOrderLoaded();
                    }
                })));
    }

    public void refuseOrder(String reason) {
        subscriptions.add(model.submitRemark(orderId, token, reason)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<String>() {
                    @Override
                    public void onNext(String s) {
                        ActivityStack.getInstance().finishOrderActivities();
                    }
                })));
    }

    /**
     * The driver sets off for the pickup.
     */
    public void goToAppointment() {
        order = DynamicOrder.findByIDAndType(orderId, ORDER_TYPE);
        order.subStatus = 1;
        order.updateSubstatus();
        view.showArrived();
    }

    /**
     * The slider reached its end: the driver is at the pickup.
     */
    public void refreshStatus() {
        subscriptions.add(model.finishOrder(orderId, token)
                .subscribe(new MySubscriber<>(context, true, true, new HaveErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        startFinish();
                    }

                    @Override
                    public void onError(int errCode) {
                        if (errCode == -10) {
                            syncOrder(orderId);
                        }
                    }
                })));
    }

    @Override
    protected void startFinish() {
        order = DynamicOrder.findByIDAndType(orderId, ORDER_TYPE);
        order.subStatus = 7;
        order.updateSubstatus();
        view.showFinish();
    }

    /**
     * The passenger is on board; needs the network.
     */
    public void startTrip() {
        order = DynamicOrder.findByIDAndType(orderId, ORDER_TYPE);
        if (AppUtils.isNetworkAvailable(context)) {
            order = OrderStore.updateWaitStatus(order, false);
            subscriptions.add(model.getOrderDetail(orderId, token, order.waitedTime)
                    .subscribe(new MySubscriber<>(context, true, true, new HaveErrSubscriberListener<Object>() {
                        @Override
                        public void onNext(Object o) {
                            if (AppUtils.isVoiceEnabled()) {
                                DriverApp.getInstance().speak("开始服务");
                            }
                            startTravel();
                        }

                        @Override
                        public void onError(int errCode) {
                            if (errCode == -10) {
                                syncOrder(orderId);
                            }
                        }
                    })));
        }
    }

    @Override
    protected void startTravel() {
        order = OrderStore.updateTravelStatus(order, true);
        order.travelTimeStamp = System.currentTimeMillis();
        order.updateTravelTimestamp();
        order.subStatus = 3;
        order.updateSubstatus();
        restoreDriveState();
    }

    @Override
    public void startWait() {
        order = DynamicOrder.findByIDAndType(orderId, ORDER_TYPE);
        order = OrderStore.updateWaitStatus(order, true);
        order.waitTimeStamp = System.currentTimeMillis();
        order.updateWaitTimestamp();
        order.subStatus = 2;
        order.updateSubstatus();
        restoreWaitState();
    }

    public void startMidwayWait(boolean state) {
        order = DynamicOrder.findByIDAndType(orderId, ORDER_TYPE);
        if (state) {
            order = OrderStore.updateTravelStatus(order, false);
            order = OrderStore.updateWaitStatus(order, state);
        }
        order.subStatus = 5;
        order.updateSubstatus();
        restoreWaitState();
    }

    public void resumeTrip(boolean state) {
        order = DynamicOrder.findByIDAndType(orderId, ORDER_TYPE);
        if (state) {
            order = OrderStore.updateWaitStatus(order, false);
            order = OrderStore.updateTravelStatus(order, state);
        }
        order.subStatus = 3;
        order.updateSubstatus();
        restoreDriveState();
    }

    public void restoreDriveState() {
        startTimer(TRAVEL_MESSAGE);
        view.refreshTravelTime();
        view.showTravelState();
    }

    public void restoreWaitState() {
        startTimer(WAIT_MESSAGE);
        view.refreshWaitTime();
        view.showWaitState();
    }

    int readNumber(EditText input) {
        int number = 0;
        try {
            number = Integer.parseInt(input.getText().toString());
        } catch (Exception e) { }
        return number;
    }

    public void changeEnd(final String toPlace, final double endLat, final double endLng) {
        subscriptions.add(model.updateDestination(orderId, token, toPlace, endLat, endLng)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<String>() {
                    @Override
                    public void onNext(String s) {
                        xOrder = ZXOrder.findByID(orderId);
                        xOrder.endLat = endLat;
                        xOrder.endLng = endLng;
                        xOrder.toPlace = toPlace;
                        xOrder.updateEndAddr();
                        view.refreshDestination();
                    }
                })));
    }

    void startTimer(final int type) {
        stopTimers();
        order = DynamicOrder.findByIDAndType(orderId, ORDER_TYPE);
        if (type == WAIT_MESSAGE) {
            order = OrderStore.updateWaitStatus(order, true);
            waitSeconds = order.adjustRemainingWait;
        } else if (type == TRAVEL_MESSAGE) {
            order = OrderStore.updateTravelStatus(order, true);
            travelSeconds = order.adjustRemainingTravel;
        }
        waitTimer = new Timer();
        waitTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(type);
            }
        };
        waitTimer.schedule(waitTask, 1000, 1000);
    }

    @Override
    public void stopTimers() {
        if (waitTimer != null && waitTask != null) {
            waitTimer.cancel();
            waitTask.cancel();
        }
    }

    @Override
    protected void syncOrder(final long id) {
        ToastUtils.show(context, context.getString(R.string.start_sync_order));
        subscriptions.add(model.getOrder(id)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<ZXOrder>() {
                    @Override
                    public void onNext(ZXOrder serverOrder) {
                        ZXOrder.deleteById(id);
                        serverOrder.saveOrder();
                        xOrder = serverOrder;
                        if (order != null && serverOrder.status == 3) {
                            startTravel();
                        }
                    }
                })));
    }

    public void onMileageTopClicked() {
        if (uiTimer != null || uiTask != null) {
            uiTimer.cancel();
            uiTask.cancel();
        }
        uiTimer = new Timer();
        uiTask = new TimerTask() {
            @Override
            public void run() {
                view.showTipUpdate();
            }
        };
        uiTimer.schedule(uiTask, 500);
    }

    public void onFeeTopClicked() {
        if (uiTimer != null || uiTask != null) {
            uiTimer.cancel();
            uiTask.cancel();
        }
        uiTimer = new Timer();
        uiTask = new TimerTask() {
            @Override
            public void run() {
                view.hideTip();
            }
        };
        uiTimer.schedule(uiTask, 500);
    }

    @Override
    public void toggleWaitState(boolean wait) {
        startMidwayWait(wait);
    }

    @Override
    public void toggleTravelState(boolean travel) {
        resumeTrip(travel);
    }

    @Override
    public void enterTravelState() {
        restoreDriveState();
    }

    @Override
    public void enterWaitState() {
        restoreWaitState();
    }
}
