/*
 * Drives the freight order's on-screen lifecycle. Each driver action stores a new subStatus on the
 * freight DynamicOrder, sometimes calls the server through HYOrderModelImpl, and then tells the
 * bound BaseView which state to show. Travel and wait time are tracked by one Timer whose task
 * posts WAIT_MESSAGE or TRAVEL_MESSAGE every second to a Handler. The Handler counts the seconds
 * and refreshes the view at each full minute. bind must be called after construction and before
 * any action. A -10 server error from arrive or startService resyncs the order from the server.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import base.BaseView;
import util.AppUtils;
import util.OrderStore;
import util.ToastUtils;

import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HaveErrSubscriberListener;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.MySubscriber;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.NoErrSubscriberListener;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.OldMiddleWaitActivity;

import java.util.Timer;
import java.util.TimerTask;

public class HYOrderPresenterImpl extends HYOrderContract.HYOrderPresenter {

    /**
     * Used as msg.what codes: the ticker task posts one of these each second and the Handler picks
     * which counter to advance.
     */
    public static final int WAIT_MESSAGE = 1;
    public static final int TRAVEL_MESSAGE = 2;

    /**
     * Both this and view stay null until bind, so any action that reaches them earlier throws a
     * NullPointerException.
     */
    private HYOrderModelImpl model;
    private BaseView view;
    private Context context;
    private Handler handler;
    /**
     * Reassigned from findByIDAndType or from OrderStore's return value at most steps, so no older
     * reference should be kept across calls.
     */
    private DynamicOrder order;
    /**
     * The HYOrder row that updateDestination edits.
     */
    private HYOrder hyOrder;

    /**
     * Shared by wait and travel ticking: startTimer cancels the previous pair and schedules a new
     * one, so only one counter runs at a time.
     */
    private Timer waitTimer;

    private TimerTask waitTask;
    /**
     * One-shot 500 ms timer for the tip show and hide callbacks, replaced on each schedule call.
     */
    private TimerTask uiTask;
    private Timer uiTimer;

    private long orderId;
    /**
     * Seconds into the current minute of waiting or travelling. startTimer seeds them from the
     * order's adjustRemaining fields, and the Handler wraps them back to 0 at 60.
     */
    private int waitSeconds;
    private int travelSeconds;
    private String token;

    /**
     * Must run before any other presenter action, since the constructor leaves model and view
     * null; the init it calls is empty here.
     */
    public void bind(HYOrderModelImpl model, BaseView view) {
        this.model = model;
        this.view = view;
        init();
    }

    public HYOrderPresenterImpl(Context context, long orderId) {
        this.context = context;
        this.orderId = orderId;
        // The employ token is read once here and sent with the accept, refuse and detail requests.
        token = DriverApp.getInstance().getDriverInfo().employToken;
        order = DynamicOrder.findByIDAndType(orderId, "freight");
        hyOrder = HYOrder.findByID(orderId);

        // counts the seconds ticked by the running timer; every full minute the view is refreshed
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The Handler uses the Looper of the thread that built the presenter, so counting
                // and view refreshes happen there rather than on the Timer thread.
                switch (msg.what) {
                    case WAIT_MESSAGE:
                        waitSeconds++;
                        // Only an exact 60 triggers the minute refresh: with adjustRemainingWait
                        // at 45, the first refresh comes after 15 ticks and then every 60.
                        if (waitSeconds == 60) {
                            order = OrderStore.updateWaitStatus(order, true);
                            view.refreshWaitTime();
                            waitSeconds = 0;
                        }
                        // Only OldMiddleWaitActivity gets per-second updates, and because the
                        // reset runs first it sees 0 rather than 60 at each minute boundary.
                        if (view instanceof OldMiddleWaitActivity) {
                            view.updateWaitSeconds(waitSeconds);
                        }
                        break;
                    case TRAVEL_MESSAGE:
                        travelSeconds++;
                        // Travel follows the same minute cycle, but no view hears of the
                        // individual seconds.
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

    @Override
    public void acceptOrder() {
        // The BaseOrder in the response is not read; success alone triggers the local update.
        subscriptions.add(model.getBaseOrder(orderId, token)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<BaseOrder>() {
                    @Override
                    public void onNext(BaseOrder order) {
                        handleOrder(order);
                    }

                    private void handleOrder(BaseOrder order) {
                        // Qualified with HYOrderPresenterImpl.this because the parameter named
                        // order shadows the field. The order is reloaded and given subStatus 0
                        // before the view shows the accepted state.
                        HYOrderPresenterImpl.this.order = DynamicOrder.findByIDAndType(HYOrderPresenterImpl.this.orderId, "freight");
                        HYOrderPresenterImpl.this.order.subStatus = 0;
                        HYOrderPresenterImpl.this.order.updateSubstatus();
                        view.showOrderLoaded();
                    }

                }))
        );
    }

    @Override
    public void refuseOrder(String remark) {
        subscriptions.add(model.submitRemark(orderId, token, remark)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<String>() {
                    @Override
                    public void onNext(String s) {
                        handleResult(s);
                    }

                    private void handleResult(String s) {
                        // The remark was accepted, so all order screens on the ActivityStack are
                        // closed; the string result is ignored.
                        ActivityStack.getInstance().finishOrderActivities();
                    }

                }))
        );
    }

    @Override
    public void goToPickup() {
        // Heading to the pickup is purely local: subStatus 1 is stored without any server call.
        order = DynamicOrder.findByIDAndType(orderId, "freight");
        order.subStatus = 1;
        order.updateSubstatus();
        view.showArrived();
    }

    @Override
    public void arrive() {
        // Finishing goes to the server first, and the local finish step runs only when that
        // request succeeds.
        subscriptions.add(model.finishOrder(orderId, token)
                .subscribe(new MySubscriber<>(context, true, true, new HaveErrSubscriberListener<Object>() {

                    @Override
                    public void onNext(Object o) {
                        startFinish();
                    }

                    @Override
                    public void onError(int errCode) {
                        // Error -10 resyncs the order from the server through syncOrder; any other
                        // code is dropped here.
                        if (errCode == -10) {
                            syncOrder(orderId);
                        }
                    }

                }))
        );
    }

    @Override
    protected void startFinish() {
        // Reloads the order and stores subStatus 7. Called after finishOrder succeeds, and from
        // syncOrder when the server status is 3.
        order = DynamicOrder.findByIDAndType(orderId, "freight");
        order.subStatus = 7;
        order.updateSubstatus();
        view.showFinish();
    }

    @Override
    public void startService() {
        order = DynamicOrder.findByIDAndType(orderId, "freight");
        // With no network nothing happens, not even a message, and the order keeps its current
        // subStatus.
        if (AppUtils.isNetworkAvailable(context)) {
            // The waitedTime of the freshly reloaded order is passed as adjustRemainingWaitTime.
            subscriptions.add(model.getOrderDetail(orderId, token, order.waitedTime)
                    .subscribe(new MySubscriber<>(context, true, true, new HaveErrSubscriberListener<BaseOrder>() {
                        @Override
                        public void onNext(BaseOrder order) {
                            handleOrder(order);
                        }

                        private void handleOrder(BaseOrder order) {
                            // The optional spoken prompt plays before the travel state starts; the
                            // response body itself is not used.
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
                    }))
            );
        }
    }

    @Override
    protected void startTravel() {
        // Turns travel on through OrderStore, stamps the current time, stores subStatus 3, then
        // starts the travel ticker. startTimer reloads the order, so these fields must be written
        // through their update calls before enterTravelState, or the presenter's copy loses them.
        order = OrderStore.updateTravelStatus(order, true);
        long now = System.currentTimeMillis();
        order.travelTimeStamp = now;
        order.updateTravelTimestamp();
        order.subStatus = 3;
        order.updateSubstatus();
        enterTravelState();
    }

    @Override
    public void startWaitingTimer() {
        startWait();
    }

    @Override
    protected void startWait() {
        // Mirrors startTravel for waiting: wait flag on, wait timestamp, subStatus 2, then the
        // wait ticker.
        order = OrderStore.updateWaitStatus(order, true);
        long now = System.currentTimeMillis();
        order.waitTimeStamp = now;
        order.updateWaitTimestamp();
        order.subStatus = 2;
        order.updateSubstatus();
        enterWaitState();
    }

    @Override
    public void toggleWaitState(boolean wait) {
        // With wait false the OrderStore flag is left as it is, yet subStatus 5 is still stored
        // and the wait ticker still starts.
        if (wait) {
            order = OrderStore.updateWaitStatus(order, wait);
        }
        order.subStatus = 5;
        order.updateSubstatus();
        enterWaitState();
    }

    @Override
    public void toggleTravelState(boolean travel) {
        // With travel false the flag is untouched, but subStatus 3 and the travel ticker still
        // apply.
        if (travel) {
            order = OrderStore.updateTravelStatus(order, travel);
        }
        order.subStatus = 3;
        order.updateSubstatus();
        enterTravelState();
    }

    @Override
    public void enterTravelState() {
        // The ticker starts before the refresh, so startTimer's reloaded order and seeded counter
        // are in place when the view redraws.
        startTimer(TRAVEL_MESSAGE);
        view.refreshTravelTime();
        view.showTravelState();
    }

    @Override
    public void enterWaitState() {
        // Same order as enterTravelState: timer first, then refresh, then the state change.
        startTimer(WAIT_MESSAGE);
        view.refreshWaitTime();
        view.showWaitState();
    }

    /**
     * Parses the whole EditText text as an int, and any failure gives 0. For example, "42" gives
     * 42, while "", "4.2" or out-of-range text give 0.
     */
    int readNumber(EditText input) {
        int number = 0;
        try {
            number = Integer.parseInt(input.getText().toString());
        } catch (Exception e) { }
        return number;
    }

    @Override
    public void init() {

    }

    @Override
    public void release() {

    }

    @Override
    public void updateDestination(final String toPlace, final double endLat, final double endLng) {
        // Destination changes here are local only: the HYOrder row is updated and the view
        // refreshed, with no request to the server.
        hyOrder.endLat = endLat;
        hyOrder.endLng = endLng;
        hyOrder.toPlace = toPlace;
        hyOrder.updateEndAddr();
        view.refreshDestination();
    }

    void startTimer(final int type) {
        // Cancels the running ticker first, so two counters never tick together.
        stopTimers();
        order = DynamicOrder.findByIDAndType(orderId, "freight");
        if (type == WAIT_MESSAGE) {
            // Entering wait turns the travel flag off, and entering travel turns the wait flag
            // off. The counter then resumes from the stored remaining seconds.
            order = OrderStore.updateTravelStatus(order, false);
            waitSeconds = order.adjustRemainingWait;
        } else if (type == TRAVEL_MESSAGE) {
            order = OrderStore.updateWaitStatus(order, false);
            travelSeconds = order.adjustRemainingTravel;
        }
        // A cancelled java.util.Timer cannot schedule again, so each start builds a new one. The
        // first tick comes after 1000 ms and then every 1000 ms. The task only posts to the
        // handler, so counting stays on the handler's thread.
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
        // Does nothing before the first startTimer; Timer.cancel discards any pending ticks.
        if (waitTimer != null && waitTask != null) {
            waitTimer.cancel();
            waitTask.cancel();
        }
    }


    @Override
    public void confirmWayPoint(long waypointId) {
        // The view hears of the way point only after the server confirms it.
        subscriptions.add(model.confirmOrder(orderId, waypointId)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<Object>() {

                    @Override
                    public void onNext(Object object) {
                        view.onOrderCancelled();

                    }

                }))
        );

    }


    @Override
    protected void syncOrder(final long id) {
        // Shows the sync toast before the request, then replaces the stored HYOrder with the
        // server copy.
        ToastUtils.show(context, context.getString(R.string.start_sync_order));
        subscriptions.add(model.getOrder(id)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<HYOrder>() {
                    @Override
                    public void onNext(HYOrder order) {
                        handleOrder(order);
                    }

                    private void handleOrder(HYOrder order) {
                        // The stored row is deleted before the server copy is saved under the same
                        // id.
                        HYOrder.deleteById(id);
                        order.saveOrder();
                        // The field is named explicitly because the parameter shadows it. A server
                        // status of 3 runs the finish step and 4 starts travel; any other status
                        // only updates storage. With no tracked order, both are skipped.
                        if (HYOrderPresenterImpl.this.order != null) {
                            if (order.status == 3) {
                                startFinish();
                            } else if (order.status == 4) {
                                startTravel();
                            }
                        }
                    }

                }))
        );
    }

    @Override
    public void scheduleTipUpdate() {
        // Cancels a pending tip callback, so only the latest of several rapid calls fires, 500 ms
        // after it.
        if (uiTimer != null || uiTask != null) {
            uiTimer.cancel();
            uiTask.cancel();
        }
        uiTimer = new Timer();
        uiTask = new TimerTask() {
            @Override
            public void run() {
                // This view method runs on the Timer's background thread, not through the Handler.
                view.showTipUpdate();
            }
        };
        uiTimer.schedule(uiTask, 500);
    }

    @Override
    public void scheduleTipHide() {
        if (uiTimer != null || uiTask != null) {
            uiTimer.cancel();
            uiTask.cancel();
        }
        uiTimer = new Timer();
        uiTask = new TimerTask() {
            @Override
            public void run() {
                // Same replace-and-delay pattern as scheduleTipUpdate on the same uiTimer, so a
                // hide cancels a pending update and vice versa.
                view.hideTip();
            }
        };
        uiTimer.schedule(uiTask, 500);
    }

}
