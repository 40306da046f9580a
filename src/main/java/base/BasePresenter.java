/*
 * Every step here is an empty hook, so a presenter overrides only the steps its flow has. The
 * lifecycle methods are built on those hooks: resume re-enters the wait state, while pause and
 * stop halt the timers. destroy halts the timers, cancels every request held in subscriptions,
 * then calls release.
 */
package base;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the order presenters. The order screens reach a presenter through this type: the
 * settle dialog stops it, the landscape screens resume, pause and end a wait with it.
 */
public abstract class BasePresenter {

    /**
     * Requests are added here so destroy can cancel them all at once. After unsubscribe, anything
     * added later is unsubscribed immediately.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    public void acceptOrder() { }

    public void refuseOrder(String remark) { }

    public void goToPickup() { }

    public void arrive() { }

    protected void startFinish() { }

    public void startService() { }

    protected void startTravel() { }

    public void startWaitingTimer() { }

    protected void startWait() { }

    public void toggleWaitState(boolean wait) { }

    public void toggleTravelState(boolean travel) { }

    public void enterTravelState() { }

    public void enterWaitState() { }

    public void stopTimers() { }

    protected void syncOrder(long id) { }

    public void scheduleTipUpdate() { }

    public void scheduleTipHide() { }

    public void init() { }

    public void release() { }

    /**
     * Ends a midway wait and drives on.
     */
    public void endWait(boolean travel) {
        toggleTravelState(travel);
    }

    public void resume() {
        enterWaitState();
    }

    public void pause() {
        stopTimers();
    }

    public void stop() {
        stopTimers();
    }

    public void destroy() {
        stopTimers();
        subscriptions.unsubscribe();
        release();
    }
}
