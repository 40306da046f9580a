/*
 * State lives in three places. The first is the DynamicOrder row, which most steps re-read by id
 * and type. The second is the flow's own order object, which holds the destination. The third is
 * the per-second counters, fed by a Timer through a main-thread Handler. attach must run before
 * any step, since every step uses the model and view it sets. A -10 refusal on arrival or on
 * starting service reloads the order from the server and resumes the matching step.
 */
package base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import util.AppUtils;
import util.OrderStore;
import util.ToastUtils;

import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HaveErrSubscriberListener;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.MySubscriber;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.NoErrSubscriberListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives a daijia, zhuanche or zhuanxian order's local state, as the errand presenter does: each
 * step writes a subStatus to the stored DynamicOrder and then updates the view: 0 accepted, 1
 * heading to the pickup, 7 arrived, 2 waiting at the pickup, 3 travelling, 5 waiting midway. Only
 * one timer counts wait or travel time at a time. A subclass names its order type and finds and
 * deletes its own order class.
 */
public abstract class FlowPresenter<O extends BaseOrder, M extends FlowModel<O>> extends BasePresenter {

    /**
     * Message codes that the timer task posts; startTimer also uses them to choose which counter
     * runs.
     */
    public static final int WAIT_MESSAGE = 1;
    public static final int TRAVEL_MESSAGE = 2;

    private final String orderType;
    private M model;
    private BaseView view;
    /**
     * Reassigned from each OrderStore update and each fresh lookup, so it holds the latest stored
     * copy after every step.
     */
    private DynamicOrder order;
    /**
     * This flow's own order row; updateDestination writes the new place and coordinates into it.
     */
    private O flowOrder;
    private Context context;
    private Handler handler;

    /**
     * One Timer and task pair drives both counters; the message type captured by the task decides
     * which counter ticks.
     */
    private Timer waitTimer;
    private TimerTask waitTask;
    /**
     * A separate pair for the delayed tip request, so scheduling a tip never cancels the counting
     * timer.
     */
    private TimerTask uiTask;
    private Timer uiTimer;

    private long orderId;
    /**
     * Seconds past the last whole minute. At 60 the minute is recorded through OrderStore and the
     * counter wraps to 0.
     */
    private int waitSeconds;
    private int travelSeconds;
    private String token;

    /**
     * Must be called once after construction. init runs only here, after the model and view are
     * set.
     */
    public void attach(M model, BaseView view) {
        this.model = model;
        this.view = view;
        init();
    }

    /**
     * Reads the token and both stored orders up front; order or flowOrder is null when nothing is
     * stored under this id. The Handler is tied to the constructing thread's Looper, so ticks are
     * handled there.
     */
    protected FlowPresenter(Context context, long orderId, String orderType) {
        this.context = context;
        this.orderId = orderId;
        this.orderType = orderType;
        token = DriverApp.getInstance().getDriverInfo().employToken;
        order = DynamicOrder.findByIDAndType(orderId, orderType);
        flowOrder = findOrder(orderId);

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WAIT_MESSAGE:
                        waitSeconds++;
                        // Example: a wait resumed with 45 stored seconds takes 15 more ticks, then
                        // records one minute and shows 0.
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

    /**
     * The stored order of this flow's order class, or null.
     */
    protected abstract O findOrder(long id);

    protected abstract void deleteOrder(long id);

    @Override
    public void acceptOrder() {
        subscriptions.add(model.getBaseOrder(orderId, token)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<BaseOrder>() {
                    @Override
                    public void onNext(BaseOrder baseOrder) {
                        // Re-reads the stored row after the server accepts, so subStatus 0 is
                        // written onto the current copy.
                        order = DynamicOrder.findByIDAndType(orderId, orderType);
                        order.subStatus = 0;
                        order.updateSubstatus();
                        view.showOrderLoaded();
                    }
                })));
    }

    /**
     * Refuses the order with the driver's reason.
     */
    @Override
    public void refuseOrder(String reason) {
        subscriptions.add(model.submitRemark(orderId, token, reason)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<String>() {
                    @Override
                    public void onNext(String s) {
                        // A refused order closes every order screen through ActivityStack; no
                        // local status is written.
                        ActivityStack.getInstance().finishOrderActivities();
                    }
                })));
    }

    /**
     * The driver sets off for the pickup.
     */
    @Override
    public void goToPickup() {
        // Local only: this step sends no request and just stores subStatus 1.
        order = DynamicOrder.findByIDAndType(orderId, orderType);
        order.subStatus = 1;
        order.updateSubstatus();
        view.showArrived();
    }

    /**
     * The slider reached its end: the driver is at the pickup.
     */
    @Override
    public void arrive() {
        subscriptions.add(model.finishOrder(orderId, token)
                .subscribe(new MySubscriber<>(context, true, true, new SyncOnError<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // subStatus 7 is written only after the server accepts the arrival.
                        startFinish();
                    }
                })));
    }

    /**
     * A request the server refuses with code -10 (the order's status does not allow it) loads the
     * server's copy of the order.
     */
    private abstract class SyncOnError<T> implements HaveErrSubscriberListener<T> {
        @Override
        public void onError(int errCode) {
            // Any other error code leaves the local order unchanged.
            if (errCode == -10) {
                syncOrder(orderId);
            }
        }
    }

    @Override
    protected void startFinish() {
        order = DynamicOrder.findByIDAndType(orderId, orderType);
        order.subStatus = 7;
        order.updateSubstatus();
        view.showFinish();
    }

    /**
     * The passenger is on board; needs the network.
     */
    @Override
    public void startService() {
        order = DynamicOrder.findByIDAndType(orderId, orderType);
        // With no network nothing happens here: no status change and no request.
        if (AppUtils.isNetworkAvailable(context)) {
            // Wait accounting is switched off first, and the waitedTime on the returned order is
            // the value the server receives.
            order = OrderStore.updateWaitStatus(order, false);
            subscriptions.add(model.getOrderDetail(orderId, token, order.waitedTime)
                    .subscribe(new MySubscriber<>(context, true, true, new SyncOnError<Object>() {
                        @Override
                        public void onNext(Object o) {
                            if (AppUtils.isVoiceEnabled()) {
                                DriverApp.getInstance().speak("开始服务");
                            }
                            // startTravel keeps using the order object updated just above rather
                            // than re-reading it.
                            startTravel();
                        }
                    })));
        }
    }

    @Override
    protected void startTravel() {
        // Travel accounting, its start time and subStatus 3 are all stored before enterTravelState
        // starts the counter.
        order = OrderStore.updateTravelStatus(order, true);
        order.travelTimeStamp = System.currentTimeMillis();
        order.updateTravelTimestamp();
        order.subStatus = 3;
        order.updateSubstatus();
        enterTravelState();
    }

    @Override
    public void startWait() {
        order = DynamicOrder.findByIDAndType(orderId, orderType);
        order = OrderStore.updateWaitStatus(order, true);
        order.waitTimeStamp = System.currentTimeMillis();
        order.updateWaitTimestamp();
        order.subStatus = 2;
        order.updateSubstatus();
        // enterWaitState restarts the timer, so calling it again does not add a second counter.
        enterWaitState();
    }

    /**
     * Waits midway (5); with state true travel time stops and wait time runs.
     */
    @Override
    public void toggleWaitState(boolean state) {
        switchState(true, state);
    }

    /**
     * Drives on (3); with state true wait time stops and travel time runs.
     */
    @Override
    public void toggleTravelState(boolean state) {
        switchState(false, state);
    }

    private void switchState(boolean wait, boolean state) {
        order = DynamicOrder.findByIDAndType(orderId, orderType);
        // With state false only the status and the timer change; the stored wait and travel flags
        // are left as they are.
        if (state) {
            // The other mode is switched off before this one is switched on, so the store never
            // has both running at once.
            order = wait ? OrderStore.updateTravelStatus(order, false) : OrderStore.updateWaitStatus(order, false);
            order = wait ? OrderStore.updateWaitStatus(order, true) : OrderStore.updateTravelStatus(order, true);
        }
        order.subStatus = wait ? 5 : 3;
        order.updateSubstatus();
        if (wait) {
            enterWaitState();
        } else {
            enterTravelState();
        }
    }

    @Override
    public void enterTravelState() {
        startTimer(TRAVEL_MESSAGE);
        view.refreshTravelTime();
        view.showTravelState();
    }

    @Override
    public void enterWaitState() {
        startTimer(WAIT_MESSAGE);
        view.refreshWaitTime();
        view.showWaitState();
    }

    /**
     * Any text that is not an int, including empty text, reads as 0. For example, "12" gives 12
     * and "1.5" gives 0.
     */
    public int readNumber(EditText input) {
        int number = 0;
        try {
            number = Integer.parseInt(input.getText().toString());
        } catch (Exception e) { }
        return number;
    }

    public void updateDestination(final String toPlace, final double endLat, final double endLng) {
        subscriptions.add(model.updateDestination(orderId, token, toPlace, endLat, endLng)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<String>() {
                    @Override
                    public void onNext(String s) {
                        // Reloaded rather than taken from the field. The new place and coordinates
                        // are written locally only after the server has accepted them.
                        flowOrder = findOrder(orderId);
                        flowOrder.endLat = endLat;
                        flowOrder.endLng = endLng;
                        flowOrder.toPlace = toPlace;
                        flowOrder.updateEndAddr();
                        view.refreshDestination();
                    }
                })));
    }

    void startTimer(final int type) {
        // Cancels the running count first, so switching from wait to travel never leaves both
        // counting.
        stopTimers();
        order = DynamicOrder.findByIDAndType(orderId, orderType);
        if (type == WAIT_MESSAGE) {
            order = OrderStore.updateWaitStatus(order, true);
            // The counter resumes from the stored part-minute instead of 0, so seconds counted
            // before a restart are kept.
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
        // First tick after one second, then one every second. Ticks are posted to the Handler, so
        // the counters change only on its thread.
        waitTimer.schedule(waitTask, 1000, 1000);
    }

    @Override
    public void stopTimers() {
        // A cancelled Timer cannot schedule again, which is why startTimer always builds a new
        // one.
        if (waitTimer != null && waitTask != null) {
            waitTimer.cancel();
            waitTask.cancel();
        }
    }

    @Override
    protected void syncOrder(final long id) {
        ToastUtils.show(context, context.getString(R.string.start_sync_order));
        subscriptions.add(model.getOrder(id)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<O>() {
                    @Override
                    public void onNext(O serverOrder) {
                        // The stored row for this flow is replaced by the server copy; the
                        // DynamicOrder is not reloaded here.
                        deleteOrder(id);
                        serverOrder.saveOrder();
                        flowOrder = serverOrder;
                        // Server status 2 resumes at arrival (subStatus 7) and status 3 resumes
                        // travel; any other status only refreshes the stored order. Nothing
                        // resumes when no DynamicOrder was found.
                        if (order != null && serverOrder.status == 2) {
                            startFinish();
                        } else if (order != null && serverOrder.status == 3) {
                            startTravel();
                        }
                    }
                })));
    }

    @Override
    public void scheduleTipUpdate() {
        scheduleTip(true);
    }

    @Override
    public void scheduleTipHide() {
        scheduleTip(false);
    }

    /**
     * Tells the view 500 ms later to show the tip update or to hide the tip; a pending request is
     * cancelled first.
     */
    private void scheduleTip(final boolean update) {
        // Cancelling the old Timer drops any pending request, and the new one replaces it.
        if (uiTimer != null || uiTask != null) {
            uiTimer.cancel();
            uiTask.cancel();
        }
        uiTimer = new Timer();
        uiTask = new TimerTask() {
            @Override
            public void run() {
                if (update) {
                    view.showTipUpdate();
                } else {
                    view.hideTip();
                }
            }
        };
        // Fires once. Example: a call at 0 ms followed by another at 300 ms leaves only the
        // second, which fires at 800 ms.
        uiTimer.schedule(uiTask, 500);
    }
}
