/*
 * The defaults that presenters call forward to the screen-facing defaults. A screen that
 * implements onArrived or onStartDrive therefore reacts without overriding showArrived or
 * showTravelState. For example, refreshWaitTime calls showWaitTime, and updateWaitSeconds passes
 * its count to showWaitSeconds.
 */
package base;

/**
 * What an order presenter tells its screen. The presenters speak the first group of names; each
 * screen's contract maps them onto its own methods, and a screen that needs none of them keeps
 * the empty defaults. The second group is what the landscape wait screen implements.
 */
public interface BaseView {

    default void showOrderLoaded() { onOrderLoaded(); }

    default void showArrived() { onArrived(); }

    /**
     * showFinish, refreshDestination, showTipUpdate and hideTip forward nowhere, so a screen must
     * override them to react at all.
     */
    default void showFinish() { }

    default void showTravelState() { onStartDrive(); }

    default void showWaitState() { onStartWait(); }

    default void refreshTravelTime() { onDistanceChanged(); }

    default void refreshWaitTime() { showWaitTime(); }

    default void updateWaitSeconds(int second) { showWaitSeconds(second); }

    default void refreshDestination() { }

    default void showTipUpdate() { }

    default void hideTip() { }

    default void onOrderLoaded() { }

    default void onOrderUpdated(boolean flag) { }

    default void showLoading() { }

    default void hideLoading() { }

    default void onArrived() { }

    default void onStartDrive() { }

    default void onStartWait() { }

    default void onEndWait() { }

    default void onDistanceChanged() { }

    default void showWaitTime() { }

    default void onLocationChanged() { }

    default void onFeeChanged() { }

    default void onOrderCancelled() { }

    default void showWaitSeconds(int second) { }

    default void onSettled() { }
}
