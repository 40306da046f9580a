/*
 * Defines the freight order's MVP contract, tying together a screen, a presenter and a network
 * model. HYOrderView maps every generic BaseView callback the presenter raises onto a
 * freight-screen method through default methods. A presenter holding only a BaseView reference
 * therefore still drives the freight screen. HYOrderPresenter and HYOrderModel add the
 * destination, way-point and order-fetch calls, and the model returns RxJava Observables.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.hy;

import base.BasePresenter;
import base.BaseView;
import base.Model;
import rx.Observable;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;

public interface HYOrderContract {

    /**
     * The freight flow screen; the presenter's calls reach it through the BaseView names below.
     * A waypoint the server has confirmed (onOrderCancelled) is a waypoint reached.
     */
    interface HYOrderView extends BaseView {

        void bindOrderInfo();

        void setPanelExpanded(boolean isExpand);

        void showOrderAccepted();

        void showGoingToPlace();

        void showNotTimeState();

        void showTravelling();

        void showWaiting();

        void showFinished();

        void refreshTripStats();

        void refreshWaitStats();

        void initCheatingEditors();

        void showMileageTop();

        void showFeeTop();

        void onArrivedWayPoint();

        @Override
        default void showOrderLoaded() { showOrderAccepted(); }

        @Override
        default void showArrived() { showGoingToPlace(); }

        /**
         * The presenter's finish step, which stores subStatus 7, ends up here in showNotTimeState.
         */
        @Override
        default void showFinish() { showNotTimeState(); }

        @Override
        default void showTravelState() { showTravelling(); }

        @Override
        default void showWaitState() { showWaiting(); }

        @Override
        default void refreshTravelTime() { refreshTripStats(); }

        @Override
        default void refreshWaitTime() { refreshWaitStats(); }

        /**
         * The presenter calls showTipUpdate and hideTip from a 500 ms one-shot Timer, not from its
         * main-thread Handler.
         */
        @Override
        default void showTipUpdate() { showMileageTop(); }

        @Override
        default void hideTip() { showFeeTop(); }

        @Override
        default void onOrderCancelled() { onArrivedWayPoint(); }
    }

    /**
     * Adds destination updates and way-point confirmation to the base presenter.
     */
    abstract public class HYOrderPresenter extends BasePresenter  {

        public abstract void updateDestination(String toPlace, double endLat, double endLng);

        /**
         * The implementation forwards the presenter's orderId and this id to
         * HYOrderModel.confirmOrder.
         */
        public abstract void confirmWayPoint(long waypointId);

    }

    interface HYOrderModel extends Model {

        Observable<HYOrder> getOrder(long id);
        Observable<Object> confirmOrder(long orderId, long waypointId);
        /**
         * The presenter passes the stored order's waitedTime as adjustRemainingWaitTime.
         */
        Observable<HYOrder> getOrderDetail(long orderId, String token, int adjustRemainingWaitTime);

    }

}
