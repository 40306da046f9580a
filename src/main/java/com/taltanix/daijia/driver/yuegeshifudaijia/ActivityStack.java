/*
 * Tracks the app's screens so that whole groups can be closed at once. push adds a screen, and
 * every finish method works in three steps: take a snapshot of the live screens through alive(),
 * call finish() on those that match, then prune again so the finished screens leave the list. All
 * access goes through one lazily made instance and synchronized methods, so prune() only runs
 * while the lock is held.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The open screens, oldest first. Screens are pushed in onCreate and never popped, so the stack
 * holds weak references and drops destroyed or finishing screens whenever it is walked.
 * <ul>
 * <li>Order screens are those started for one order: their intent carries an {@code orderId}
 * extra (the order flows, settlement, cancel and transfer screens).</li>
 * <li>Work-car screens have "workcar" in their class name; waiting screens have "waiting".</li>
 * </ul>
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized void push(Activity activity) {
        // Dropping dead references before each add keeps the list from growing with screens that
        // are never popped.
        prune();
        activities.add(new WeakReference<>(activity));
    }

    /**
     * The live screens, oldest first.
     */
    private synchronized List<Activity> alive() {
        prune();
        // A copy lets callers finish screens while prune() later edits the backing list.
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> ref : activities) {
            list.add(ref.get());
        }
        return list;
    }

    private void prune() {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
    }

    public synchronized void finishAll() {
        for (Activity activity : alive()) {
            activity.finish();
        }
        // Finished screens now report isFinishing(), so this prune removes them.
        prune();
    }

    public void exitApp(Context context) {
        finishAll();
    }

    public void finishWaitingActivities() {
        finishNamed("waiting");
    }

    public void finishWorkCarActivities() {
        finishNamed("workcar");
    }

    public synchronized void finishOrderActivities() {
        for (Activity activity : alive()) {
            // Only the presence of the extra counts, not its value.
            if (activity.getIntent() != null && activity.getIntent().hasExtra("orderId")) {
                activity.finish();
            }
        }
        prune();
    }

    private synchronized void finishNamed(String part) {
        for (Activity activity : alive()) {
            // Lower-casing first lets "WorkCarActivity" match "workcar".
            if (activity.getClass().getSimpleName().toLowerCase().contains(part)) {
                activity.finish();
            }
        }
        prune();
    }
}
