/*
 * Carries out the buttons of one row of the work screen's order list. After each step it tells
 * OrderView2 to redraw that row, or the whole list when the order left or the server refused the
 * step. Accept and refuse use Retrofit callbacks built by answer, while arrive and
 * start-from-pickup use the Rx pipeline in send. Going to the pickup, waiting, resuming after a
 * midway wait and settling stay local. Every step reloads the order by id and type before changing
 * it, and the wait and travel legs are closed through OrderStore before subStatus moves on.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import util.AppUtils;
import util.ErrorMessages;
import util.FeeCalculator;
import util.OrderCancelNotifier;
import util.OrderStore;
import util.ToastUtils;

import view.OrderView2;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WayPoint;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HaveErrSubscriberListener;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HttpResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HttpResultFunc;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.MySubscriber;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.SettleActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.view.WorkActivity;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.ConfirmDialog;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SelectDaohangDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The actions of one row of the work screen's order list (WorkOrderAdapter). Each step writes the
 * order's subStatus to the stored DynamicOrder, as the flow screens do: 0 accepted, 1 heading to
 * the pickup, 7 arrived, 2 waiting at the pickup, 3 travelling, 5 waiting midway, 4 settling.
 * Accepting, refusing, arriving and setting off reach the server first.
 */
public class OrderActionPresenter {

    private OrderView2 view;
    /**
     * The row index passed to refreshOrder; it is fixed at construction, so each presenter serves
     * one list row.
     */
    private int position;

    public OrderActionPresenter(OrderView2 view, int position) {
        this.view = view;
        this.position = position;
    }

    /**
     * Read from DriverApp on every request rather than kept in a field.
     */
    private static String token() {
        return DriverApp.getInstance().getDriverInfo().employToken;
    }

    /**
     * Accepts the order handed to the driver.
     */
    public void acceptOrder(final Context context, final long orderId, final String orderType) {
        // answer dismisses the loading indicator on every outcome.
        view.showLoading(false);
        WorkActivity.acceptOrder(orderId, orderType, answer(context, new Runnable() {
            @Override
            public void run() {
                // Runs only after the server returns code 0. The local order is marked accepted
                // (0) and checked (isCheck 1), and the row is redrawn even when no local copy
                // exists.
                DynamicOrder order = DynamicOrder.findByIDAndType(orderId, orderType);
                if (order != null) {
                    order.subStatus = 0;
                    order.isCheck = 1;
                    order.updateSubStatusAndCheck();
                }
                view.refreshOrder(position);
            }
        }));
    }

    /**
     * Asks for a reason and refuses the order; the order then leaves the device.
     */
    public void confirmCancel(final Context context, final long orderId, final String orderType) {
        // Final so that the click handler can read, through getInput, the reason typed into this
        // same dialog.
        final ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                view.showLoading(false);
                // After code 0 the order is removed from the device, other listeners are told
                // through OrderCancelNotifier, and the whole list reloads because a row is gone.
                WorkActivity.refuseOrder(orderId, orderType, builder.getInput(), answer(context, new Runnable() {
                    @Override
                    public void run() {
                        WorkActivity.removeLocalOrder(orderId, orderType);
                        OrderCancelNotifier.notifyRemoved(orderId, orderType);
                        view.refreshOrderList();
                    }
                }));
            }
        });
        ConfirmDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The server's answer to accepting or refusing: code 0 runs accepted; another code shows its
     * message and reloads the list; a failed request shows the network error.
     */
    private Callback<NormalBody> answer(final Context context, final Runnable accepted) {
        return new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                view.dismissLoading();
                // Any non-200 status is reported like a lost connection, through onFailure.
                if (response.code() != 200) {
                    onFailure(null, null);
                    return;
                }
                NormalBody body = response.body();
                if (body.code == 0) {
                    accepted.run();
                } else {
                    ToastUtils.show(context, ErrorMessages.getMessage(context, body.code));
                    // Besides the toast, the whole list reloads, not just this row.
                    view.refreshOrderList();
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                view.dismissLoading();
                ToastUtils.show(context, ErrorMessages.getMessage(context, ErrorMessages.NETWORK_ERROR));
            }
        };
    }

    /**
     * Calls the passenger.
     */
    public void callPassenger(Context context, String phone) {
        AppUtils.callPhone(context, phone);
    }

    /**
     * Starts waiting: at the pickup (2) or midway (5). A running trip is paused.
     */
    public void updateWaitStatus(DynamicOrder order, int subStatus) {
        // Works on a fresh copy from the store rather than the passed row object.
        DynamicOrder d = DynamicOrder.findByIDAndType(order.orderId, order.orderType);
        if (d == null) {
            return;
        }
        // A running trip (3) has its travel leg closed first, so travel and wait time never count
        // together. For example, at 3 the travel is paused, the wait starts, and subStatus becomes
        // 5 for a midway stop.
        if (d.subStatus == 3) {
            d = OrderStore.updateTravelStatus(d, false);
        }
        // OrderStore returns the updated order, so d is reassigned to carry the changed time
        // fields.
        d = OrderStore.updateWaitStatus(d, true);
        d.subStatus = subStatus;
        d.updateSubstatus();
        view.refreshOrder(position);
    }

    /**
     * The driver sets off for the pickup.
     */
    public void goToPickup(DynamicOrder order) {
        DynamicOrder d = DynamicOrder.findByIDAndType(order.orderId, order.orderType);
        if (d == null) {
            return;
        }
        // Purely local: setting off for the pickup sends nothing to the server.
        d.subStatus = 1;
        d.updateSubstatus();
        view.refreshOrder(position);
    }

    /**
     * The driver is at the pickup.
     */
    public void arriveAtPlace(final Context context, final DynamicOrder order, String orderType) {
        // The arrival goes to the server first. The order is marked 7 only in the done callback,
        // so a failed request leaves the row as it was.
        send(context, ErrorMessages.createService(ApiService.class).arriveFlowOrder(order.orderId, orderType, token(), null),
                new Runnable() {
                    @Override
                    public void run() {
                        DynamicOrder d = DynamicOrder.findByIDAndType(order.orderId, order.orderType);
                        if (d != null) {
                            d.subStatus = 7;
                            d.updateSubstatus();
                        }
                        view.refreshOrder(position);
                    }
                });
    }

    /**
     * The trip starts or goes on: from the pickup (7, 2) the server is told, with the minutes
     * waited; after a midway wait (5) the trip simply resumes.
     */
    public void startDriving(final Context context, DynamicOrder order, String orderType) {
        DynamicOrder d = DynamicOrder.findByIDAndType(order.orderId, order.orderType);
        if (d == null) {
            return;
        }
        // The wait leg is closed in every case, so the d.waitedTime sent below holds the full wait
        // at the pickup.
        d = OrderStore.updateWaitStatus(d, false);
        // Returns before any request is made, so the server is told of a start only once, from the
        // pickup.
        if (d.subStatus == 5) {
            travel(d);
            return;
        }
        // A final copy for the callback, which runs after the request completes, on the main
        // thread.
        final DynamicOrder waited = d;
        send(context, ErrorMessages.createService(ApiService.class).startFlowOrder(d.orderId, orderType, token(), d.waitedTime, null),
                new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtils.isVoiceEnabled()) {
                            DriverApp.getInstance().speak("开始服务");
                        }
                        travel(waited);
                    }
                });
    }

    /**
     * Sends a flow step; done runs once the server has it. Code -10 (the order's state has moved
     * on) reloads the list.
     */
    private void send(Context context, Observable<HttpResult<Object>> call, final Runnable done) {
        // HttpResultFunc turns each HttpResult into the value the listener receives. The request
        // runs on an io thread, and the callbacks run on the main thread, where the view is
        // touched.
        call.map(new HttpResultFunc<Object>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(context, true, true, new HaveErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        done.run();
                    }

                    @Override
                    public void onError(int errCode) {
                        // Only -10 reloads the list; other error codes change nothing here.
                        if (errCode == -10) {
                            view.refreshOrderList();
                        }
                    }
                }));
    }

    /**
     * The shared end of both start paths: it opens the travel leg, marks the order travelling (3),
     * saves it and redraws the row.
     */
    private void travel(DynamicOrder d) {
        d = OrderStore.updateTravelStatus(d, true);
        d.subStatus = 3;
        d.updateSubstatus();
        view.refreshOrder(position);
    }

    /**
     * Asks, then ends the trip and opens the settlement.
     */
    public void showSettleDialog(final Context context, final DynamicOrder order, final String orderType) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.hint))
                .setMessage(context.getString(R.string.settle_hint))
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order is reloaded at click time; if it is missing, the dialog closes
                        // without settling.
                        DynamicOrder d = DynamicOrder.findByIDAndType(order.orderId, order.orderType);
                        if (d == null) {
                            return;
                        }
                        // Whichever clock leg is running is closed first, so the stored travel or
                        // wait time is final before the order moves to settling (4); other states
                        // close nothing.
                        if (d.subStatus == 3) {
                            d = OrderStore.updateTravelStatus(d, false);
                        } else if (d.subStatus == 2 || d.subStatus == 5) {
                            d = OrderStore.updateWaitStatus(d, false);
                        }
                        d.subStatus = 4;
                        d.updateSubstatus();
                        new FeeCalculator(d.orderId, d.orderType);
                        view.refreshOrder(position);
                        Intent intent = new Intent(context, SettleActivity.class);
                        intent.putExtra("orderId", d.orderId);
                        intent.putExtra("orderType", orderType);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
    }

    /**
     * Navigation to the pickup before the passenger is met, else to the destination.
     */
    public void openNavigation(Activity activity, DynamicOrder order, BaseOrder baseOrder) {
        WayPoint target = new WayPoint();
        // subStatus -1, 0 and 1 navigate to the start point; every other value, such as 7 or 3,
        // navigates to the end point.
        if (order.subStatus == -1 || order.subStatus == 0 || order.subStatus == 1) {
            target.address = baseOrder.fromPlace;
            target.lat = baseOrder.startLat;
            target.lng = baseOrder.startLng;
        } else {
            target.address = baseOrder.toPlace;
            target.lat = baseOrder.endLat;
            target.lng = baseOrder.endLng;
        }
        // Coordinates that are both 0 count as no known place, and only a toast is shown.
        if (target.lat == 0 && target.lng == 0) {
            ToastUtils.show(activity, activity.getString(R.string.invalid_place));
            return;
        }
        SelectDaohangDialog dialog = new SelectDaohangDialog();
        Bundle bundle = new Bundle();
        // The driver's current location from DriverApp is the start of the route.
        bundle.putDouble("myLat", DriverApp.getInstance().getBdLocation().getLatitude());
        bundle.putDouble("myLng", DriverApp.getInstance().getBdLocation().getLongitude());
        bundle.putDouble("endLat", target.lat);
        bundle.putDouble("endLng", target.lng);
        dialog.setAddress(target.address);
        dialog.setActivity(activity);
        dialog.setArguments(bundle);
        dialog.show(activity.getFragmentManager(), "daohang");
    }

    /**
     * A freight order reached its next waypoint: the trip pauses there (5) until the driver sets
     * off again, or settles at the last one.
     */
    public void arriveWaypoint(Context context, long orderId) {
        DynamicOrder d = DynamicOrder.findByIDAndType(orderId, "freight");
        if (d == null) {
            return;
        }
        List<WayPoint> points = WayPoint.findByOrderId(orderId);
        // pointNo stops at the last index: with 3 waypoints (indexes 0 to 2) it goes 0, 1, 2 and
        // then stays at 2.
        if (d.pointNo < points.size() - 1) {
            d.pointNo++;
            d.updatePointNo();
        }
        // updateWaitStatus reloads the order from the store, so the pointNo write above must come
        // first. It then pauses the trip and marks the midway wait (5).
        updateWaitStatus(d, 5);
    }

    /**
     * Whether the appointment time has come.
     */
    public boolean isTimeUp(long time) {
        // Compares against the device clock in milliseconds, so time must be an epoch-millisecond
        // timestamp.
        return System.currentTimeMillis() >= time;
    }
}
