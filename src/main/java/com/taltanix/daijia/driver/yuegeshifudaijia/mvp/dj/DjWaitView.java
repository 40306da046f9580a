/*
 * Despite its name this class is a FlowModel, the model for DJOrder with order type "daijia". Its
 * one override fetches a daijia order from the server for the flow.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj;

import android.content.Context;

import base.FlowModel;
import util.ErrorMessages;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import rx.Observable;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;

/**
 * Daijia-order model: the flow requests of FlowModel for order type daijia.
 */
public class DjWaitView extends FlowModel<DJOrder> {

    public DjWaitView(Context context) {
        super(context, "daijia");
    }

    /**
     * Builds an ApiService through ErrorMessages.createService and calls getDaijiaOrder with the
     * id and the inherited apiKey. The returned call goes through FlowModel's request, whose
     * Observable the caller subscribes to.
     */
    @Override
    public Observable<DJOrder> getOrder(long id) {
        return request(ErrorMessages.createService(ApiService.class).getDaijiaOrder(id, apiKey));
    }
}
