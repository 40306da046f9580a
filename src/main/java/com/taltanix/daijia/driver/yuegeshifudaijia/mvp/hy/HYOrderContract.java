package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy;

import base.BasePresenter;
import base.BaseView;
import base.Model;
import rx.Observable;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;

/**
 * Groups the freight-order view, presenter and model types that the hy package pairs together.
 */
public interface HYOrderContract {

    interface HYOrderView extends BaseView { }

    /**
     * Adds destination updates and cancel-by-driver to the base presenter.
     */
    abstract public class HYOrderPresenter extends BasePresenter  {

        public abstract void updateDestination(String toPlace, double endLat, double endLng);

        public abstract void cancelOrder(long tagerDriverId);

    }

    interface HYOrderModel extends Model {

        Observable<HYOrder> getOrder(long id);
        Observable<Object> confirmOrder(long orderId, long id);
        Observable<HYOrder> getOrderDetail(long orderId, String token, int adjustRemainingWaitTime);

    }

}
