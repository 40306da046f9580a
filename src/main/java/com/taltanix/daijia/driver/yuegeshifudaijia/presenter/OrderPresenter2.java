/*
 * Sends the server steps through a shared Rx pipeline and reports every outcome to FlowListener.
 * subscribe runs each request on an io thread and delivers it on the main thread. send then shows
 * the trip or the new end point, while arrived shows the arrived panel or, on an error, resets the
 * slide bar. The clock lives in one Timer field, only stopTimers ends it, and both start methods
 * call stopTimers before starting a new one.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HaveErrSubscriberListener;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HttpResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HttpResultFunc;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.MySubscriber;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.NoErrSubscriberListener;

import java.util.Timer;
import java.util.TimerTask;

import contract.FlowListener;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import util.ErrorMessages;
import util.OrderStore;

/**
 * The server steps and the wait and travel clocks of the older order-flow screens. One clock runs
 * at a time; each second it brings its leg of the stored order up to date and hands the screen
 * the minutes so far.
 */
public class OrderPresenter2 {

    /**
     * Passed as the last argument of every request in this class.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";

    private final Activity activity;
    private final FlowListener listener;
    /**
     * Timer tasks run on the Timer's own thread; this main-looper handler moves each tick onto the
     * UI thread, where the listener and the store lookups run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The running clock, or null when none runs. tick replaces it without cancelling the old one,
     * hence the stopTimers calls before it.
     */
    private Timer timer;

    public OrderPresenter2(Activity activity, FlowListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Starts an errand order's service on the server, then the screen shows the trip. */
    public void startErrand(long orderId) {
        send(ErrorMessages.createService(ApiService.class).getErrandOrderDetail(orderId, token(), APP_KEY), false);
    }

    /** Arrival at the start is local: the screen shows the not-time panel. */
    public void arriveErrand() {
        listener.showNotTimeState();
    }

    /** A new errand destination; the screen keeps it once the server has it. */
    public void changeEndErrand(long orderId, String toPlace, Double lng, Double lat) {
        send(ErrorMessages.createService(ApiService.class).updateDestination(orderId, toPlace, lng, lat, APP_KEY), true);
    }

    /** Starts a daijia order's drive on the server with the minutes waited at the pickup. */
    public void startDaijia(long orderId, int waitedTime) {
        start(orderId, "daijia", waitedTime);
    }

    public void startZhuanche(long orderId) {
        DynamicOrder order = DynamicOrder.findByIDAndType(orderId, "zhuanche");
        // With no stored order the waited time sent is 0; otherwise it is the stored minutes
        // waited at the pickup.
        start(orderId, "zhuanche", order == null ? 0 : order.waitedTime);
    }

    /** The freight's goods are on the way; then the screen shows the trip. */
    public void startFreight(long orderId) {
        send(ErrorMessages.createService(ApiService.class).getFreightOrderDetail(orderId, APP_KEY), false);
    }

    /** The driver is at the pickup: the screen shows the arrived panel, or resets its slide bar. */
    public void arrive(long orderId) {
        arrived(ErrorMessages.createService(ApiService.class).arriveFlowOrder(orderId, "daijia", token(), APP_KEY));
    }

    public void arriveZhuanche(long orderId) {
        arrived(ErrorMessages.createService(ApiService.class).arriveFlowOrder(orderId, "zhuanche", token(), APP_KEY));
    }

    /** The driver is at the freight's loading place. */
    public void arriveFreight(long orderId) {
        arrived(ErrorMessages.createService(ApiService.class).finishFreightOrder(orderId, APP_KEY));
    }

    public void changeEndDaijia(long orderId, String toPlace, Double lng, Double lat) {
        changeEnd(orderId, "daijia", toPlace, lng, lat);
    }

    public void changeEndZhuanche(long orderId, String toPlace, Double lng, Double lat) {
        changeEnd(orderId, "zhuanche", toPlace, lng, lat);
    }

    private static String token() {
        return DriverApp.getInstance().getDriverInfo().employToken;
    }

    /**
     * The shared start request for daijia and zhuanche, which differ only in orderType and the
     * minutes waited.
     */
    private void start(long orderId, String orderType, int waitedTime) {
        send(ErrorMessages.createService(ApiService.class).startFlowOrder(orderId, orderType, token(), waitedTime, APP_KEY), false);
    }

    private void changeEnd(long orderId, String orderType, String toPlace, Double lng, Double lat) {
        send(ErrorMessages.createService(ApiService.class)
                .updateFlowDestination(orderId, orderType, token(), toPlace, lng, lat, APP_KEY), true);
    }

    /** A step the screen follows once the server has it: the new end point, else the trip. */
    private <T> void send(Observable<HttpResult<T>> call, final boolean endPoint) {
        // Only success is handled here; this listener adds no error step.
        subscribe(call, new MySubscriber<>(activity, true, true, new NoErrSubscriberListener<T>() {
            @Override
            public void onNext(T result) {
                if (endPoint) {
                    listener.onEndPointChanged();
                } else {
                    listener.showTravelState();
                }
            }
        }));
    }

    private void arrived(Observable<HttpResult<Object>> call) {
        // Unlike send, this path calls resetSlider when an error arrives.
        subscribe(call, new MySubscriber<>(activity, true, true, new HaveErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object result) {
                listener.showNotTimeState();
            }

            @Override
            public void onError(int code) {
                listener.resetSlider();
            }
        }));
    }

    private <T> void subscribe(Observable<HttpResult<T>> call, MySubscriber<T> subscriber) {
        // HttpResultFunc turns each HttpResult into the value the subscriber receives.
        call.map(new HttpResultFunc<T>(activity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /** The order is under way (subStatus 3) and its travel clock runs. */
    public void startTravelTiming(long orderId, String orderType) {
        stopTimers();
        // The order is written as under way and checked (isCheck 1) only when it is not already at
        // 3, so resuming a trip writes nothing.
        DynamicOrder order = DynamicOrder.findByIDAndType(orderId, orderType);
        if (order.subStatus != 3) {
            order.subStatus = 3;
            order.isCheck = 1;
            order.updateSubStatusAndCheck();
        }
        runClock(order, orderId, orderType, false);
    }

    /**
     * The old clock stops first, then the wait clock starts; subStatus is left as stored.
     */
    public void startWaitTiming(long orderId, String orderType, boolean byButton) {
        stopTimers();
        runClock(DynamicOrder.findByIDAndType(orderId, orderType), orderId, orderType, true);
    }

    /** Travel timing goes on after a pause when the order is under way. */
    public void resumeTravelTiming(long orderId, String orderType) {
        DynamicOrder order = DynamicOrder.findByIDAndType(orderId, orderType);
        // Restarts the clock only for subStatus 3; a missing order or any other state starts
        // nothing.
        if (order != null && order.subStatus == 3) {
            startTravelTiming(orderId, orderType);
        }
    }

    public void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Ends the other leg and runs the wait leg (wait) or the travel leg; each second the screen
     * gets its minutes so far.
     */
    private void runClock(DynamicOrder order, final long orderId, final String orderType, final boolean wait) {
        // The other leg is closed before this one opens, so an order's wait and travel clocks
        // never count at the same time.
        if (wait) {
            OrderStore.updateTravelStatus(order, false);
            OrderStore.updateWaitStatus(order, true);
        } else {
            OrderStore.updateWaitStatus(order, false);
            OrderStore.updateTravelStatus(order, true);
        }
        tick(new Runnable() {
            @Override
            public void run() {
                // Each tick reloads the order, so changes written elsewhere in the meantime are
                // kept. A deleted order makes the tick do nothing while the Timer keeps running.
                DynamicOrder d = DynamicOrder.findByIDAndType(orderId, orderType);
                if (d == null) {
                    return;
                }
                if (wait) {
                    // Calling updateWaitStatus with true on the running leg returns the order
                    // brought up to date, and its waitedTime goes to the screen.
                    listener.updateWaitTime(OrderStore.updateWaitStatus(d, true).waitedTime);
                } else {
                    // The travel leg works the same way: the travelTime of the updated order goes
                    // to the screen.
                    listener.updateTravelTime(OrderStore.updateTravelStatus(d, true).travelTime);
                }
            }
        });
    }

    private void tick(final Runnable step) {
        // Creates a new Timer on every call; the field keeps only the latest one, so any earlier
        // clock must be stopped first.
        timer = new Timer();
        // The first tick comes after one second and then every second after that, and each tick
        // posts step to the main thread instead of running it on the Timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(step);
            }
        }, 1000, 1000);
    }
}
