/*
 * Wraps the screen contract for the daijia order flow. BaseView declares the generic flow
 * callbacks that a presenter invokes. The nested interface adds the daijia screen's own methods
 * and bridges each of those callbacks to one of them through default methods. An implementing
 * screen therefore writes only the daijia-specific methods.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj;

import base.BaseView;

/**
 * Holds the daijia-order view type of the dj package.
 */
public interface OrderFlowView {

    /**
     * The daijia flow screen; the presenter's calls reach it through the BaseView names below.
     */
    interface OrderFlowListener extends BaseView {

        /**
         * The methods from here through showFeeTop have no default, so every implementing screen
         * must provide them. initView, setExpanded and setupCheatingInputs are not reached by any
         * of the defaults below.
         */
        void initView();

        void setExpanded(boolean expand);

        void showAcceptedState();

        void showGoToStartState();

        void showNotTimeState();

        void showInServiceState();

        void showWaitingState();

        void refreshOrder();

        void updateTravelInfo();

        void updateWaitInfo();

        void setupCheatingInputs();

        void showMileageTop();

        void showFeeTop();

        /**
         * Each default forwards one BaseView callback, and the pairing is not by name. For
         * example, showFinish leads to showNotTimeState and hideTip leads to showFeeTop. Changing
         * a pairing changes what the screen does on that flow event.
         */
        @Override
        default void showOrderLoaded() { showAcceptedState(); }

        @Override
        default void showArrived() { showGoToStartState(); }

        @Override
        default void showFinish() { showNotTimeState(); }

        @Override
        default void showTravelState() { showInServiceState(); }

        @Override
        default void showWaitState() { showWaitingState(); }

        @Override
        default void refreshTravelTime() { updateTravelInfo(); }

        @Override
        default void refreshWaitTime() { updateWaitInfo(); }

        /**
         * A destination change triggers a full refreshOrder rather than a narrower update.
         */
        @Override
        default void refreshDestination() { refreshOrder(); }

        @Override
        default void showTipUpdate() { showMileageTop(); }

        @Override
        default void hideTip() { showFeeTop(); }
    }
}
