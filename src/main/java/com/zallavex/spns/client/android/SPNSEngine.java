/*
 * Concrete SDK entry point that holds the application context, shared preferences and the
 * single-threaded executor, and forwards public API calls to them. The constructor stores the
 * given configuration and loads the optional inbox and location managers; either may stay null
 * when its classes are absent. It then sets up logging, schedules location monitoring after a
 * configuration refresh, and registers lifecycle callbacks. Location methods do nothing, or return
 * null, when no location manager exists. Network work such as ping and tag retrieval runs on the
 * executor, with outcomes posted to the listener.
 */
package com.zallavex.spns.client.android;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Set;

/**
 * Implementation of {@link SPNS}.
 *
 */
public class SPNSEngine extends SPNS
{
    public final Context appContext;
    public final SPNSExecutor executor;
    public final SPNSPreferences preferences;
    /**
     * Stays null when inbox classes are not on the classpath, and getInboxManager then returns
     * null.
     */
    public SPNSInboxManager inboxManager;
    /**
     * Stays null when location classes are not on the classpath. Every location method below
     * checks for this.
     */
    public SPNSLocationManager locationManager;

    @Override
    public String getVersionName()
    {
        return "2.9.2";
    }

    @Override
    public int getVersionCode()
    {
        return 60;
    }

    public SPNSEngine(Context context, SPNSConfiguration config) throws SPNSConfigurationException
    {
        if(SPNSLog.LOG_ENABLED) { String.format("SPNS client SDK version: %s", getVersionName()); }

        // Only the application context is kept, so the engine does not hold the activity or
        // service that was passed in.
        appContext = context.getApplicationContext();
        preferences = SPNSPreferences.getInstance(appContext);
        // The configuration is stored before the preference reads that follow.
        preferences.setSPNSConfiguration(config);
        executor = SPNSExecutor.getInstance();

        try
        {
            // NoClassDefFoundError is caught so the engine still starts without the inbox classes,
            // leaving the field null.
            inboxManager = SPNSInboxManagerEngine.getInstance(context);
        }
        catch(NoClassDefFoundError ignored) { /* Inbox classes not available */ }

        try
        {
            locationManager = SPNSLocationManager.getInstance(context);
        }
        catch(NoClassDefFoundError ignored) { /* Location classes not available */ }

        SPNSLog.initialize(preferences.isDebugEnabled());

        if(SPNSLog.LOG_ENABLED)
        {
            String registrationId = getRegistrationId();
            if(registrationId != null)
            {
                String.format("Google Cloud Messaging registration ID: %s", registrationId);
            }
        }

        // The configuration task runs first. Whether it succeeds or fails, the automatic-updates
        // flag is then read, and monitoring is queued only if it is true.
        executor.executeTaskConditionallyAfterConfigUpdate(context, preferences, this::enableLocationMonitoring, preferences::isAutomaticLocationUpdatesEnabled, null);

        SPNSLifecycleCallbackManager lifeCycleCallbackManager = SPNSLifecycleCallbackManager.getInstance();
        // The ping callback is always added. The inbox and location callbacks are added only when
        // their managers loaded.
        lifeCycleCallbackManager.addSPNSLifecycleCallback(new SPNSPingLifeCycleCallback());
        if(inboxManager != null)
        {
            lifeCycleCallbackManager.addSPNSLifecycleCallback(new SPNSInboxLifecycleCallback());
        }
        if(locationManager != null)
        {
            lifeCycleCallbackManager.addSPNSLifecycleCallback(new SPNSLocationLifeCycleCallback(locationManager));
        }
        // The manager observes process lifecycle events. The following unregister-then-register
        // pair keeps its activity callbacks from being added twice when an engine is built more
        // than once.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifeCycleCallbackManager);

        ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifeCycleCallbackManager);
        ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(lifeCycleCallbackManager);
    }

    /**
     * The flag is persisted first, then monitoring starts at once rather than waiting for a
     * configuration refresh.
     */
    @Override
    public void enableAutomaticBackgroundLocationReporting()
    {
        preferences.setAutomaticLocationUpdates(true);
        enableLocationMonitoring();
    }

    @Override
    public void disableAutomaticBackgroundLocationReporting()
    {
        preferences.setAutomaticLocationUpdates(false);
        disableLocationMonitoring();
    }

    public final void enableLocationMonitoring()
    {
        if(locationManager != null)
        {
            locationManager.startLocationMonitoring(appContext);
        }
    }

    /**
     * Turning off monitoring also clears the user's location stored on the server.
     */
    public final void disableLocationMonitoring()
    {
        if(locationManager != null)
        {
            locationManager.stopLocationMonitoring(appContext);
            locationManager.clearUserLocationOnServer(appContext);
        }
    }

    @Override
    public boolean isAutomaticBackgroundLocationReportingEnabled()
    {
        return preferences.isAutomaticLocationUpdatesEnabled();
    }

    @Override
    public void setGeotagProvider(Class<? extends SPNSGeotagProvider> geotagProvider)
    {
        if(locationManager != null)
        {
            locationManager.setGeotagProvider(geotagProvider);
        }
    }

    @Override
    public Class<? extends SPNSGeotagProvider> getGeotagProvider()
    {
        return locationManager != null ? locationManager.getGeotagProvider() : null;
    }

    @Override
    public void setLocationAccuracy(int desiredAccuracy)
    {
        if(locationManager != null)
        {
            locationManager.setLocationAccuracy(desiredAccuracy);
        }
    }

    @Override
    public void setLocationGeotagPrivacy(SPNSGeotagPrivacy geotagPrivacy)
    {
        if(locationManager != null)
        {
            locationManager.setLocationGeotagPrivacy(geotagPrivacy);
        }
    }

    @Override
    public void setLocationPrivacyDecimals(int desiredPrivacy)
    {
        if(locationManager != null)
        {
            locationManager.setLocationPrivacyDecimals(desiredPrivacy);
        }
    }

    @Override
    public void setNotificationBuilder(Class<? extends PushNotificationBuilder> notificationBuilder)
    {
        preferences.setPushNotificationBuilder(notificationBuilder);
    }

    @Override
    public Class<? extends PushNotificationBuilder> getNotificationBuilder()
    {
        return preferences.getPushNotificationBuilder();
    }

    @Override
    public void ping()
    {
        ping(null);
    }

    @Override
    public void ping(SPNSTaskListener updateDeviceListener)
    {
        // Like the constructor, this waits for the configuration task. With a null condition the
        // sync task always runs. Its SPNSException is swallowed, so the listener gets
        // onSuccess(null) even then, and only unchecked exceptions reach onFailure.
        executor.executeTaskConditionallyAfterConfigUpdate(appContext, preferences, () -> {
            try
            {
                new SPNSSynchronizationOrPingTask(appContext, preferences).call();
            }
            catch(SPNSException ignore) {}}
        , null, updateDeviceListener);
    }

    @Override
    public void sendLocation(Location location)
    {
        if(locationManager != null)
        {
            locationManager.sendLocationUpdate(appContext, location);
        }
    }

    @Override
    public void sendDeliveryStatistics(Long requestId, SPNSDeliveryStatisticsEvent type)
    {
        SPNSDeliveryStatisticsApiCall.sendStatistics(appContext, preferences, requestId, type);
    }

    @Override
    public SPNSInboxManager getInboxManager()
    {
        return inboxManager;
    }

    @Override
    public void enableQuietTime(SPNSQuietTime quietTime)
    {
        // A null quiet time is ignored, and the stored setting is left as it was.
        if(quietTime != null)
        {
            preferences.setQuietTime(quietTime);
        }
    }

    @Override
    public void disableQuietTime()
    {
        preferences.disableQuietTime();
    }

    @Override
    public void getServerTags(SPNSTagsRetrieverListener listener)
    {
        SPNSTagsRetrieverApiCall call;

        // If the call cannot be built, the listener is told on the calling thread, not the main
        // thread. A null listener is skipped.
        try
        {
            call = new SPNSTagsRetrieverApiCall(appContext, preferences);
        }
        catch(SPNSConfigurationException e)
        {
            if(listener != null)
            {
                listener.onFailure(e);
            }
            return;
        }

        // Otherwise the result reaches the listener on the main thread through the executor.
        executor.executeTask(call, listener);
    }

    @Override
    public Set<String> getTags()
    {
        return preferences.getTags();
    }

    @Override
    public String getDeviceSecret()
    {
        return preferences.getDeviceSecret();
    }

    @Override
    public String getRegistrationId()
    {
        return preferences.getRegistrationId();
    }

    @Override
    public boolean isPushEnabled()
    {
        return preferences.isPushEnabled();
    }

    @Override
    public boolean isLocationEnabled()
    {
        return preferences.isLocationSendingEnabled();
    }

    @Override
    public boolean isInAppEnabled()
    {
        return preferences.isInAppEnabled();
    }

    @Override
    public SPNSRegistrationEditor editRegistration()
    {
        return new SPNSRegistrationEditorImplementation(appContext, preferences);
    }

    @Override
    @Deprecated
    public void enableLocation() { enableAutomaticBackgroundLocationReporting(); }

    @Override
    @Deprecated
    public void disableLocation() { disableAutomaticBackgroundLocationReporting(); }
}
