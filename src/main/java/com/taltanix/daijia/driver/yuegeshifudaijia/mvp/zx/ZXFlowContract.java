/*
 * Defines the zhuanxian flow screen as a BaseView whose default methods forward every generic
 * BaseView call, including showWaitState, to a zhuanxian-specific method. The presenter keeps
 * using the BaseView names while a screen implements only these. For example, showArrived reaches
 * showGoingToPickupState and showTipUpdate reaches showMileageTop.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zx;

import base.BaseView;

/**
 * Holds the zhuanxian-order view type of the zx package.
 */
public interface ZXFlowContract {

    /**
     * The zhuanxian flow screen; the presenter's calls reach it through the BaseView names below.
     */
    interface View2 extends BaseView {

        void showOrderInfo();

        void toggleExpandPanel(boolean expand);

        void showAcceptedState();

        void showGoingToPickupState();

        void showNotTimeState();

        void showTripStartedState();

        void showWaitingState();

        void onDestinationChanged();

        void refreshTripStats();

        void refreshWaitStats();

        void initEditors();

        void showMileageTop();

        void showFeeTop();

        @Override
        default void showOrderLoaded() { showAcceptedState(); }

        @Override
        default void showArrived() { showGoingToPickupState(); }

        @Override
        default void showFinish() { showNotTimeState(); }

        @Override
        default void showTravelState() { showTripStartedState(); }

        /**
         * Unlike the zhuanche contract, the wait state also goes through a renamed method here.
         */
        @Override
        default void showWaitState() { showWaitingState(); }

        @Override
        default void refreshTravelTime() { refreshTripStats(); }

        @Override
        default void refreshWaitTime() { refreshWaitStats(); }

        @Override
        default void refreshDestination() { onDestinationChanged(); }

        @Override
        default void showTipUpdate() { showMileageTop(); }

        @Override
        default void hideTip() { showFeeTop(); }
    }
}
