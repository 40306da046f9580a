/*
 * Implements the freight order model as RxJava pipelines. Each method builds an ApiService through
 * ErrorMessages.createService and maps the response through HttpResultFunc with the stored
 * context. The request is subscribed on the IO scheduler and its result is observed on the Android
 * main thread. The presenter adds the resulting subscriptions to its list and updates the view in
 * those main-thread callbacks. Most requests carry the apiKey set in the constructor.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy;

import android.content.Context;

import util.ErrorMessages;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HttpResultFunc;

public class HYOrderModelImpl implements HYOrderContract.HYOrderModel {


    /**
     * Passed to each HttpResultFunc that the pipelines build.
     */
    private Context context;
    /**
     * Set once in the constructor and sent as the key argument of most requests.
     */
    private String apiKey;

    public HYOrderModelImpl(Context context) {
        this.context = context;
        apiKey = "YOUR_APP_KEY";
    }

    @Override
    public Observable<BaseOrder> getBaseOrder(long orderId, String token) {
        // When this succeeds, the presenter ignores the returned BaseOrder and reloads the stored
        // freight DynamicOrder instead.
        return ErrorMessages.createService(ApiService.class).getFreightBaseOrder(orderId, token, apiKey)
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> submitRemark(long id, String token, String remark) {
        // refuseOrder calls this, and a success closes all order activities.
        return ErrorMessages.createService(ApiService.class).submitFreightRemark(id, token, remark, apiKey)
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> finishOrder(long id, String token) {
        // The service receives only the order id and the key.
        return ErrorMessages.createService(ApiService.class).finishFreightOrder(id, apiKey)
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> updateDestination(long orderId, String token, String toPlace, double endLat, double endLng) {
        return null;
    }

    @Override
    public Observable<HYOrder> getOrderDetail(long orderId, String token, int adjustRemainingWaitTime) {
        // startService calls this once the network is available; success starts travel and error
        // -10 leads to syncOrder.
        return ErrorMessages.createService(ApiService.class).getFreightOrderDetail(orderId, apiKey)
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<HYOrder> getOrder(long id) {
        // syncOrder uses this result to replace the stored HYOrder with the server's copy.
        return ErrorMessages.createService(ApiService.class).getFreightOrder(id, apiKey)
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Used by confirmWayPoint: orderId is the freight order and waypointId the way point reached.
     */
    @Override
    public Observable<Object> confirmOrder(long orderId, long waypointId) {
        // Emits once the server confirms; the presenter uses only the success signal, not the
        // Object itself.
        return ErrorMessages.createService(ApiService.class).confirmOrder(orderId, waypointId, "YOUR_APP_KEY")
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
