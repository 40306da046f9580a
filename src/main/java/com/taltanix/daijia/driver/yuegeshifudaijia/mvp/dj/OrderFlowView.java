package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.dj;

import base.BaseView;
import base.Model;
import rx.Observable;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;

/**
 * Groups the daijia-order view and model types that the dj package pairs together.
 */
public interface OrderFlowView {

    /**
     * The daijia flow screen; the presenter's calls reach it through the BaseView names below.
     */
    interface OrderFlowListener extends BaseView {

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

        @Override
        default void refreshDestination() { refreshOrder(); }

        @Override
        default void showTipUpdate() { showMileageTop(); }

        @Override
        default void hideTip() { showFeeTop(); }
    }

    interface OrderFlowModel extends Model {

        Observable<DJOrder> getOrder(long id);

        Observable<Object> getOrderDetail(long orderId, String token, int waitedTime);
    }
}
