/*
 * Fans lifecycle events out to the registered SPNSLifecycleCallback instances. The activity
 * created and started callbacks record the latest activity in a weak reference. The annotated
 * ON_START, ON_RESUME and ON_STOP handlers pass that activity to each callback's started, resumed
 * or stopped method. When no activity is held or it has been collected, events are dropped, not
 * dispatched. All shared state is read and written under the instance lock.
 */
package com.zallavex.spns.client.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Keep
class SPNSLifecycleCallbackManager extends SPNSLifecycleCallback implements LifecycleObserver {
    private static SPNSLifecycleCallbackManager instance;
    /**
     * Notified in registration order; a callback added twice is notified twice.
     */
    private List<SPNSLifecycleCallback> callbacks;
    private WeakReference<Activity> contextWeakReference;

    private SPNSLifecycleCallbackManager() {
        this.callbacks = new ArrayList<>();
    }

    public static synchronized SPNSLifecycleCallbackManager getInstance() {
        if (instance == null) {
            instance = new SPNSLifecycleCallbackManager();
        }

        return instance;
    }

    /**
     * Holds the lock while the callbacks run, so reference updates and registrations from other
     * threads wait until dispatch ends.
     */
    private synchronized void notifyCallbacks(LifecycleFunction lifecycleFunction) {
        if (contextWeakReference == null) {
            return;
        }

        Activity activity = contextWeakReference.get();

        if (activity == null) {
            return;
        }

        if (callbacks.isEmpty()) {
            return;
        }

        for (SPNSLifecycleCallback callback : callbacks) {
            lifecycleFunction.doOnCall(activity, callback);
        }
    }

    private synchronized void updateActivityReference(Activity activity) {
        if (contextWeakReference != null) {
            contextWeakReference.clear();
        }

        // A null activity drops the reference, after which notifyCallbacks dispatches nothing.
        if (activity != null) {
            contextWeakReference = new WeakReference<>(activity);
        } else {
            contextWeakReference = null;
        }
    }

    public synchronized void addSPNSLifecycleCallback(SPNSLifecycleCallback callback) {
        this.callbacks.add(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        updateActivityReference(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the held activity clears the reference; other destroyed activities leave it.
        synchronized (this) {
            if (contextWeakReference != null && contextWeakReference.get() == activity) {
                updateActivityReference(null);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResumed() {
        notifyCallbacks((activity, callback) -> callback.onActivityResumed(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        updateActivityReference(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground() {
        notifyCallbacks((activity, callback) -> callback.onActivityStopped(activity));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground() {
        notifyCallbacks((activity, callback) -> callback.onActivityStarted(activity));
    }

    /**
     * Lets the three event handlers share notifyCallbacks by passing in which callback method to
     * invoke.
     */
    public interface LifecycleFunction {
        void doOnCall(Activity activity, SPNSLifecycleCallback callback);
    }
}
