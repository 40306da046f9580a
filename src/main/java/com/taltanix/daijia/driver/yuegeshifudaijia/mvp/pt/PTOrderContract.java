package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt;

import base.BasePresenter;
import base.BaseView;
import base.Model;
import rx.Observable;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;

/**
 * Groups the errand-order view, presenter and model types that the pt package pairs together.
 */
public interface PTOrderContract {

    interface PTFlowViewCallbacks extends BaseView { }

    /**
     * Adds destination updates to the base presenter.
     */
    abstract public class PTOrderPresenter extends BasePresenter  {

        public abstract void updateDestination(String toPlace, double endLat, double endLng);

    }

    interface PTOrderModel extends Model {

        Observable<PTOrder> getOrder(long id);
        Observable<PTOrder> getOrderDetail(long orderId, String token, int adjustRemainingWaitTime);

    }

}
