/*
 * Keeps the server in step with the device. call() refreshes the push token and then picks one API
 * call: a registration if push is on and the token changed, createRegistrationCall when
 * needsSynchronization says so, and the subclass's createApiCall otherwise. It runs that call,
 * records the ping date on success and returns the new token. The three intervals are read from
 * SPNSConstants once, when the class loads. Failures are logged and rethrown as SPNSException.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

public abstract class SPNSSynchronizationTask extends SPNSBackgroundTask<String>
{
	/**
	 * All three intervals are in milliseconds.
	 */
	public static final long fullSyncInterval;
	public static final long fullSyncInhibitedByReceiveInterval;
	public static final long pingInhibitInterval;
	
	static {
		fullSyncInterval =  SPNSConstants.FULL_SYNC_INTERVAL_MILLISECONDS;
		fullSyncInhibitedByReceiveInterval = SPNSConstants.FULL_SYNC_INHIBIT_AFTER_RECEIVE_INTERVAL_MILLISECONDS;
		pingInhibitInterval = SPNSConstants.PING_INHIBIT_INTERVAL_MILLISECONDS;
	}

	public SPNSSynchronizationTask(Context context, SPNSPreferences preferences) {
		super(context, preferences);
	}

	public boolean needsSynchronization(SPNSPreferences preferences)
	{
		// The checks below run in order and the first one that matches decides; a recent receive
		// only holds back the periodic full sync, after every other trigger has been checked.
		long oldVersion = preferences.getAppVersion();
		long actualVersion = SPNSCommonUtility.getAppVersionCode(getContext());
		//noinspection RedundantIfStatement
		if (actualVersion > oldVersion)
			return true;

		String deviceSecret = preferences.getDeviceSecret();
		if (TextUtils.isEmpty(deviceSecret))
			return true;
		
		String lastAdvertisingId = preferences.getAdvertisingId();
		String actualAdvertisingId = SPNSEngineUtility.getAdvertisingId(getContext());
		// A changed advertising id, including none stored yet, forces a sync; the current id must
		// be non-null.
		if (!actualAdvertisingId.equals(lastAdvertisingId))
			return true;
		
		//noinspection RedundantIfStatement
		if (preferences.hasDirtyData())
			return true;

        Date lastFullSync = preferences.getLastFullSyncDate();
        if (lastFullSync == null)
            return true;

		// check if we need to send encryption public key
		if (SPNSEngineUtility.isEncryptionEnabled(getContext())) {
			// While encryption is on, a missing stored public key forces a sync so the key gets
			// sent.
			String encryptionPublicKey = preferences.getString("encryptionPublicKey", null);
			if (TextUtils.isEmpty(encryptionPublicKey))
				return true;
		}

		long now = System.currentTimeMillis();
		Date lastReceiveDate = preferences.getLastReceiveDate();
		// A message received within the inhibit interval, boundary included, skips the periodic
		// sync even when it is overdue.
		if (lastReceiveDate != null && now - lastReceiveDate.getTime() <= fullSyncInhibitedByReceiveInterval)
			return false;

		long msSinceLastFullSync = now - lastFullSync.getTime();
		//noinspection RedundantIfStatement
		if (preferences.isPushEnabled() && msSinceLastFullSync > fullSyncInterval)
			return true;

		return false;
	}

    /**
     * Subclasses can override this to use a different call when a sync is needed.
     */
    public SPNSApiCall<?> createRegistrationCall(Context context, SPNSPreferences preferences) throws SPNSConfigurationException {
        return new SPNSRegistrationApiCall(context, preferences);
    }

	public abstract SPNSApiCall<?> createApiCall(Context context, SPNSPreferences preferences) throws SPNSConfigurationException;

	@Override
	public final String call() throws SPNSException
	{
		Context context = getContext();
		SPNSPreferences preferences = (SPNSPreferences) getPreferences();

		//retrieve registration_id
		SPNSCloudMessagingClient client = new SPNSCloudMessagingClient(context, preferences);
		String oldRegistrationId = preferences.getRegistrationId();
		String newRegistrationId = client.register();

		// if push is enabled and the token changed, always perform a full registration call
		SPNSBackgroundTask<?> taskToPerform;
		// A changed token while push is on forces registration whatever needsSynchronization says;
		// an empty new token throws before anything is sent.
		if (preferences.isPushEnabled() && !newRegistrationId.equals(oldRegistrationId))
		{
			// sanity check against an empty registration id
			if (TextUtils.isEmpty(newRegistrationId))
				throw new SPNSException("Invalid new registration id.");
			taskToPerform = new SPNSRegistrationApiCall(context, preferences);
		}
		else if (needsSynchronization(preferences))
		{
			// otherwise determine which call to perform
			taskToPerform = createRegistrationCall(context, preferences);
		}
		else
		{
			// This may return null, in which case nothing is sent and the new token is still
			// returned.
			taskToPerform = createApiCall(context, preferences);
		}

		if (taskToPerform != null)
		{
			String taskName = taskToPerform.getName();
			if (SPNSLog.LOG_ENABLED)
				Log.d("SPNSSynchronizationTask", String.format("Synchronizing data: %s", taskName));
			try
			{
				taskToPerform.call();
				// Any successful call, a registration included, resets the ping clock, so
				// isPingDue then waits a full interval.
				preferences.setLastPingDate();
				if (SPNSLog.LOG_ENABLED)
					Log.d("SPNSSynchronizationTask", String.format("Synchronization performed successfully: %s",
							taskName));
			}
			catch (SPNSException e)
			{
				if (SPNSLog.LOG_ENABLED)
					Log.w("SPNSSynchronizationTask", String.format("Synchronization failed: %s", taskName), e);
				throw e;
			}
			catch (RuntimeException e)
			{
				if (SPNSLog.LOG_ENABLED)
					Log.w("SPNSSynchronizationTask", String.format("Synchronization failed: %s", taskName), e);
				// Runtime failures are wrapped so callers only ever see SPNSException from this
				// method.
				throw new SPNSException("Failed to perform SPNS background task", e);
			}
		}

		return newRegistrationId;
	}

	public synchronized boolean isPingDue()
	{
		Date lastPing = ((SPNSPreferences) getPreferences()).getLastPingDate();
		// With no recorded ping the time counts from 0, so a ping is due at once; the interval
		// boundary counts as due.
		long lastPingTime = lastPing == null ? 0 : lastPing.getTime();
		return System.currentTimeMillis() - lastPingTime >= pingInhibitInterval;
	}

}
