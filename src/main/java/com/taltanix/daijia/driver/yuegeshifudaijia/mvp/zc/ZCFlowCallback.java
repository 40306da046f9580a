/*
 * Supplies the zhuanche order type to FlowModel and fetches one zhuanche order by id through the
 * API, using the inherited apiKey and wrapped by the inherited request.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc;

import android.content.Context;

import base.FlowModel;
import util.ErrorMessages;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import rx.Observable;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;

/**
 * Zhuanche-order model: the flow requests of FlowModel for order type zhuanche.
 */
public class ZCFlowCallback extends FlowModel<ZCOrder> {

    public ZCFlowCallback(Context context) {
        super(context, "zhuanche");
    }

    @Override
    public Observable<ZCOrder> getOrder(long id) {
        return request(ErrorMessages.createService(ApiService.class).getZhuancheOrder(id, apiKey));
    }
}
