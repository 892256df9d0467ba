/*
 * The instance methods use the ConnectivityManager of the application context, while the static
 * check uses the manager of the context it is given. When the manager is null, both checks answer
 * false and monitoring does nothing. Monitoring registers a default-network callback and
 * unregisters it when turned off; the synchronized setter ignores calls that ask for the state
 * already in force.
 */
package fi.selbenix.common.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import fi.selbenix.common.Log;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.subjects.PublishSubject;

/**
 * Answers whether a network connection is up and, while monitoring is enabled, emits on
 * connectionListener each time the default network becomes available (true) or is lost (false).
 */
public class NetworkStateProvider {
    private final ConnectivityManager connectivityManager;
    /**
     * A PublishSubject replays nothing, so a new subscriber must call
     * isInternetConnectionAvailable to learn the current state.
     */
    private final PublishSubject<Boolean> connectionSubject = PublishSubject.create();
    private ConnectivityManager.NetworkCallback callback;

    public NetworkStateProvider(Context context) {
        this(context, false);
    }

    public NetworkStateProvider(Context context, boolean monitoringEnabled) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        setMonitoringEnabled(monitoringEnabled);
    }

    public static boolean isInternetConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null && AndroidVersionUtils.INSTANCE.isInternetConnectionAvailable(manager);
    }

    public boolean isInternetConnectionAvailable() {
        return connectivityManager != null && AndroidVersionUtils.INSTANCE.isInternetConnectionAvailable(connectivityManager);
    }

    public Observable<Boolean> getConnectionListener() {
        return connectionSubject;
    }

    public synchronized void setMonitoringEnabled(boolean enabled) {
        // A non-null callback doubles as the monitoring flag, so calling with enabled=true while a
        // callback is registered returns at once and never registers a second one.
        if (connectivityManager == null || enabled == (callback != null)) {
            return;
        }
        if (enabled) {
            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    connectionSubject.onNext(true);
                }

                @Override
                public void onLost(Network network) {
                    // Sends the state checked again, not a plain false, so losing one network
                    // while a connection still counts as available emits true.
                    connectionSubject.onNext(isInternetConnectionAvailable());
                }
            };
            try {
                connectivityManager.registerDefaultNetworkCallback(callback);
            } catch (Exception e) {
                Log.warn(e);
                // After a failed registration monitoring counts as off, so a later call can try
                // again.
                callback = null;
            }
        } else {
            try {
                connectivityManager.unregisterNetworkCallback(callback);
            } catch (Exception e) {
                Log.warn(e);
            }
            // Cleared even when unregistering throws, so the provider always returns to the off
            // state.
            callback = null;
        }
    }
}
