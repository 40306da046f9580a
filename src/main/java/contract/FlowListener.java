/*
 * Every method has a body, so a screen can implement FlowListener and pass itself to
 * SlideView.setSlideListener without writing any slide methods. A screen that overrides
 * onSlideReset, onSlideProgress or onSlideFinished cuts the hand-on to resetSlider, onSlideMoved
 * or onArriveCheck unless it calls them itself.
 */
package contract;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.widget.SlideView;

/**
 * What presenter.OrderPresenter2 tells an order-flow screen, one method per stage or readout.
 * The screen's slide bar reports through the same listener: reaching the end is the arrival
 * check, and moving it changes nothing.
 * <p>
 * Each callback below has one name and an empty default, so each of the four order-flow screens
 * overrides only the callbacks it acts on. The SlideView.SlideListener methods hand on to them:
 * onSlideProgress to onSlideMoved, onSlideFinished to onArriveCheck and onSlideReset to
 * resetSlider.
 */
public interface FlowListener extends SlideView.SlideListener {

    // the going-to-start panel
    default void showGoToPlaceState() { }

    // the wait panel, starting the wait clock
    default void showWaitUserState(boolean atStartPoint) { }

    // the service has started
    default void showTravelState() { }

    // arrived before the appointment: the not-time panel (status 7)
    default void showNotTimeState() { }

    // a request is under way
    default void onLoadingStarted() { }

    // the request has ended
    default void onLoadingFinished() { }

    // the slide bar goes back to its start
    @Override
    default void onSlideReset() { resetSlider(); }
    /**
     * Reached here through onSlideReset, after SlideView has already moved its thumb back.
     */
    default void resetSlider() { }

    // the slide bar moved
    default void onSlideMoved() { }

    // the server has the new destination
    default void onEndPointChanged() { }

    default void onPlaceCleared() { }

    // the stored order was reloaded
    default void refreshOrder(DynamicOrder order) { }

    // minutes waited so far
    default void updateWaitTime(int waitTime) { }

    // minutes travelled so far
    default void updateTravelTime(int travelTime) { }

    /**
     * Takes seconds as a long, unlike the int counts of the two update methods above.
     */
    default void onTimeTick(long seconds) { }

    // the slide bar reached its end: arrival at the start
    default void onArriveCheck() { }

    /**
     * The percentage is dropped, so a screen that needs it overrides this method instead of
     * onSlideMoved.
     */
    @Override
    default void onSlideProgress(int progress) { onSlideMoved(); }

    /**
     * Fires once per finished slide, after SlideView has already put the thumb back.
     */
    @Override
    default void onSlideFinished() { onArriveCheck(); }
}
