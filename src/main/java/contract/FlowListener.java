package contract;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SlideView;

/**
 * What presenter.OrderPresenter2 tells an order-flow screen, one method per stage or readout.
 * The screen's slide bar reports through the same listener: reaching the end is the arrival
 * check, and moving it changes nothing.
 * <p>
 * The four order-flow screens name each callback differently. Every line below is one callback;
 * the presenter calls its first name, and each name hands on to the next one, so a screen
 * overrides whichever name it knows and the call reaches it.
 */
public interface FlowListener extends SlideView.SlideListener {

    // the going-to-start panel
    default void showAppointing() { showGoToPlaceState(); }
    default void showGoToPlaceState() { enterGoingState(); }
    default void enterGoingState() { showGoingState(); }
    default void showGoingState() { }

    // the wait panel, starting the wait clock
    default void startWaiting(boolean atStartPoint) { showWaitUserState(atStartPoint); }
    default void showWaitUserState(boolean atStartPoint) { enterWaitState(atStartPoint); }
    default void enterWaitState(boolean atStartPoint) { }

    // the service has started
    default void showRunningInfo() { startTravel(); }
    default void startTravel() { enterRunningState(); }
    default void enterRunningState() { showTravelState(); }
    default void showTravelState() { }

    // arrived before the appointment: the not-time panel (status 7)
    default void showTakenOrder() { showPendingState(); }
    default void showPendingState() { enterArrivedState(); }
    default void enterArrivedState() { showNotTimeState(); }
    default void showNotTimeState() { }

    // a request is under way
    default void onPaused() { resetToPickupState(); }
    default void resetToPickupState() { onAbort(); }
    default void onAbort() { hideLoading(); }
    default void hideLoading() { onLoadingStarted(); }
    default void onLoadingStarted() { }

    // the request has ended
    default void dismissLoading3() { dismissLoading2(); }
    default void dismissLoading2() { onDataError(); }
    default void onDataError() { onLoadingFinished(); }
    default void onLoadingFinished() { }

    // the slide bar goes back to its start
    @Override
    default void onSlideReset() { resetSlider(); }
    default void resetSlider() { }

    // the slide bar moved
    default void onSlideIdle() { onIdle(); }
    default void onIdle() { onSliderIdle(); }
    default void onSliderIdle() { onSlideMoved(); }
    default void onSlideMoved() { }

    // the server has the new destination
    default void onEndPointChanged() { onEndAddressChanged(); }
    default void onEndAddressChanged() { onEndPlaceChanged(); }
    default void onEndPlaceChanged() { updateDestination(); }
    default void updateDestination() { }

    default void onEventIgnored() { onSlideReleased(); }
    default void onSlideReleased() { onPlaceCleared(); }
    default void onPlaceCleared() { onClear(); }
    default void onClear() { }

    // the stored order was reloaded
    default void refreshOrder(DynamicOrder order) { onOrderUpdated(order); }
    default void onOrderUpdated(DynamicOrder order) { onOrderLoaded(order); }
    default void onOrderLoaded(DynamicOrder order) { onOrderAdjusted(order); }
    default void onOrderAdjusted(DynamicOrder order) { }

    // minutes waited so far
    default void updateWaitTime(int waitTime) { onWaitTimeUpdate(waitTime); }
    default void onWaitTimeUpdate(int waitTime) { onOrderStatusChanged(waitTime); }
    default void onOrderStatusChanged(int waitTime) { }

    // minutes travelled so far
    default void updateRunTime(int runTime) { updateTravelTime(runTime); }
    default void updateTravelTime(int runTime) { onRunTimeUpdate(runTime); }
    default void onRunTimeUpdate(int runTime) { onTravelTimeChanged(runTime); }
    default void onTravelTimeChanged(int runTime) { }

    default void onTimeTick(long seconds) { onTimeUpdated(seconds); }
    default void onTimeUpdated(long seconds) { onTick(seconds); }
    default void onTick(long seconds) { onOrderCancelled(seconds); }
    default void onOrderCancelled(long seconds) { }

    // the slide bar reached its end: arrival at the start
    default void onArriveCheck() { refreshPickupStatus(); }
    default void refreshPickupStatus() { onOrderChecked(); }
    default void onOrderChecked() { onPickupReady(); }
    default void onPickupReady() { }

    @Override
    default void onSlideProgress(int progress) { onSlideIdle(); }

    @Override
    default void onSlideFinished() { onArriveCheck(); }
}
