/*
 * A FlowModel for zhuanxian orders, used as ZXFlowPresenter's model type. It gives the base the
 * zhuanxian type and fetches one order by id through the API with the inherited apiKey, wrapped by
 * the inherited request.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx;

import android.content.Context;

import base.FlowModel;
import util.ErrorMessages;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import rx.Observable;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;

/**
 * Zhuanxian-order model: the flow requests of FlowModel for order type zhuanxian.
 */
public class ZXFlowViewAdapter extends FlowModel<ZXOrder> {

    public ZXFlowViewAdapter(Context context) {
        super(context, "zhuanxian");
    }

    @Override
    public Observable<ZXOrder> getOrder(long id) {
        return request(ErrorMessages.createService(ApiService.class).getZhuanxianOrder(id, apiKey));
    }
}
