/*
 * Implements the errand order model as RxJava pipelines. Each method builds an ApiService via
 * ErrorMessages.createService and maps the response through HttpResultFunc with the stored
 * context. The request is subscribed on the IO scheduler and observed on the Android main thread.
 * The presenter adds the resulting subscriptions to its list and acts in those main-thread
 * callbacks. Each request built here carries the apiKey set in the constructor.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt;

import android.content.Context;

import util.ErrorMessages;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HttpResultFunc;

public class PTOrderModelImpl implements PTOrderContract.PTOrderModel {


    private Context context;
    private String apiKey;

    public PTOrderModelImpl(Context context) {
        this.context = context;
        apiKey = "YOUR_APP_KEY";
    }

    @Override
    public Observable<BaseOrder> getBaseOrder(long orderId, String token) {
        // On success, the presenter reloads the stored errand order and sets subStatus 0.
        return ErrorMessages.createService(ApiService.class).getErrandBaseOrder(orderId, token, apiKey)
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> submitRemark(long id, String token, String remark) {
        // On success, the presenter closes all order activities.
        return ErrorMessages.createService(ApiService.class).submitErrandRemark(id, token, remark, apiKey)
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> finishOrder(long id, String token) {
        return null;
    }

    @Override
    public Observable<PTOrder> getOrderDetail(long orderId, String token, int adjustRemainingWaitTime) {
        // Unlike getOrder, this request also sends the token.
        return ErrorMessages.createService(ApiService.class).getErrandOrderDetail(orderId, token, apiKey)
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<PTOrder> getOrder(long id) {
        // syncOrder calls this, and the result replaces the stored PTOrder.
        return ErrorMessages.createService(ApiService.class).getErrandOrder(id, apiKey)
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> updateDestination(long orderId, String token, String toPlace, double endLat, double endLng) {
        // Coordinates go to the service longitude first, then latitude. The presenter changes the
        // stored destination only after this succeeds.
        return ErrorMessages.createService(ApiService.class).updateDestination(orderId, toPlace, endLng, endLat, apiKey)
                .map(new HttpResultFunc<>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
