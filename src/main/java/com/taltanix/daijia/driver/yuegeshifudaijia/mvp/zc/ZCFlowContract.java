/*
 * Defines the zhuanche flow screen as a BaseView whose default methods forward each generic
 * BaseView call to a zhuanche-specific method, so a screen implements only these names. For
 * example, showArrived lands on showGoToPlaceState and refreshTravelTime on updateTripInfo.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.zc;

import base.BaseView;

/**
 * Holds the zhuanche-order view type of the zc package.
 */
public interface ZCFlowContract {

    /**
     * The zhuanche flow screen; the presenter's calls reach it through the BaseView names below.
     */
    interface ZCFlowView extends BaseView {

        void initViews();

        void setExpanded(boolean expanded);

        void showAcceptedState();

        void showGoToPlaceState();

        void showNotTimeState();

        void showServingState();

        /**
         * Has the same signature as BaseView's showWaitState, so this one method serves both and
         * needs no forwarding default.
         */
        void showWaitState();

        void refreshOrder();

        void updateTripInfo();

        void updateWaitInfo();

        void initCheatingInputs();

        void showMileageTip();

        void showFeeTip();

        @Override
        default void showOrderLoaded() { showAcceptedState(); }

        @Override
        default void showArrived() { showGoToPlaceState(); }

        @Override
        default void showFinish() { showNotTimeState(); }

        @Override
        default void showTravelState() { showServingState(); }

        @Override
        default void refreshTravelTime() { updateTripInfo(); }

        @Override
        default void refreshWaitTime() { updateWaitInfo(); }

        @Override
        default void refreshDestination() { refreshOrder(); }

        @Override
        default void showTipUpdate() { showMileageTip(); }

        @Override
        default void hideTip() { showFeeTip(); }
    }
}
