/*
 * Defines the errand order's MVP contract. PTFlowViewCallbacks maps each generic BaseView callback
 * the presenter raises, including refreshDestination, onto an errand-screen method through default
 * methods. A presenter holding only a BaseView reference therefore drives the errand screen.
 * PTOrderPresenter adds destination updates to BasePresenter, and PTOrderModel adds order and
 * detail fetches that return RxJava Observables.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.pt;

import base.BasePresenter;
import base.BaseView;
import base.Model;
import rx.Observable;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;

public interface PTOrderContract {

    /**
     * The errand flow screen; the presenter's calls reach it through the BaseView names below.
     */
    interface PTFlowViewCallbacks extends BaseView {

        void initViews();

        void expandPanel(boolean extend);

        void showAccepted();

        void showGoingToStart();

        void showAcceptedNoTime();

        void showInService();

        void showWaitingUser();

        void refreshOrder();

        void refreshTripFees();

        void refreshWaitInfo();

        void setupCheatingInputs();

        void showMileageTop();

        void showFeeTop();

        @Override
        default void showOrderLoaded() { showAccepted(); }

        @Override
        default void showArrived() { showGoingToStart(); }

        /**
         * The errand finish step, subStatus 7, is shown through showAcceptedNoTime.
         */
        @Override
        default void showFinish() { showAcceptedNoTime(); }

        @Override
        default void showTravelState() { showInService(); }

        @Override
        default void showWaitState() { showWaitingUser(); }

        @Override
        default void refreshTravelTime() { refreshTripFees(); }

        @Override
        default void refreshWaitTime() { refreshWaitInfo(); }

        /**
         * Reached after the server accepts a new destination in
         * PTOrderPresenterImpl.updateDestination.
         */
        @Override
        default void refreshDestination() { refreshOrder(); }

        @Override
        default void showTipUpdate() { showMileageTop(); }

        @Override
        default void hideTip() { showFeeTop(); }
    }

    abstract public class PTOrderPresenter extends BasePresenter  {

        public abstract void updateDestination(String toPlace, double endLat, double endLng);

    }

    interface PTOrderModel extends Model {

        Observable<PTOrder> getOrder(long id);
        /**
         * The presenter passes the stored order's waitedTime as adjustRemainingWaitTime.
         */
        Observable<PTOrder> getOrderDetail(long orderId, String token, int adjustRemainingWaitTime);

    }

}
