package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc;

import android.content.Context;

import util.ErrorMessages;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HttpResultFunc;

/**
 * Zhuanche-order model. Each request maps its result through HttpResultFunc, runs on the io
 * scheduler and delivers on the Android main thread.
 */
public class ZCFlowCallback implements ZCFlowContract.ZCFlowModel {

    private static final String ORDER_TYPE = "zhuanche";
    private Context context;
    private String apiKey;

    public ZCFlowCallback(Context context) {
        this.context = context;
        apiKey = "YOUR_APP_KEY";
    }

    @Override
    public Observable<BaseOrder> getBaseOrder(long orderId, String token) {
        return ErrorMessages.createService(ApiService.class).acceptFlowOrder(orderId, ORDER_TYPE, token, apiKey)
                .map(new HttpResultFunc<BaseOrder>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> submitRemark(long id, String token, String remark) {
        return ErrorMessages.createService(ApiService.class).refuseFlowOrder(id, ORDER_TYPE, token, remark, apiKey)
                .map(new HttpResultFunc<String>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> finishOrder(long id, String token) {
        return ErrorMessages.createService(ApiService.class).arriveFlowOrder(id, ORDER_TYPE, token, apiKey)
                .map(new HttpResultFunc<Object>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> getOrderDetail(long orderId, String token, int waitedTime) {
        return ErrorMessages.createService(ApiService.class).startFlowOrder(orderId, ORDER_TYPE, token, waitedTime, apiKey)
                .map(new HttpResultFunc<Object>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ZCOrder> getOrder(long id) {
        return ErrorMessages.createService(ApiService.class).getZhuancheOrder(id, apiKey)
                .map(new HttpResultFunc<ZCOrder>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<String> updateDestination(long orderId, String token, String toPlace, double endLat, double endLng) {
        // Coordinates reach the service as longitude then latitude, as in the errand model.
        return ErrorMessages.createService(ApiService.class).updateFlowDestination(orderId, ORDER_TYPE, token, toPlace, endLng, endLat, apiKey)
                .map(new HttpResultFunc<String>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
