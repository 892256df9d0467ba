package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Change task run after an editor commit. It compares values from before the commit with the
 * preferences current at construction.
 */
public class SPNSSynchronizationOfChangeTask extends SPNSSynchronizationTask
{
	public final Set<String> addedTags;
	public final Set<String> removedTags;
	public final boolean hasChanges;

	public SPNSSynchronizationOfChangeTask(Context context, SPNSPreferences preferences,
                                           boolean oldPushEnabled, boolean oldInAppEnabled,
                                           Set<String> oldTags, SPNSQuietTime oldQuietTime) {
		super(context, preferences);

		boolean newPushEnabled = preferences.isPushEnabled();
        boolean newInAppEnabled = preferences.isInAppEnabled();

        Set<String> newTags = preferences.getTags();
		SPNSQuietTime newQuietTime = preferences.getQuietTime();

		// addedTags gets the tags present only in the new set, and removedTags the tags present
		// only in the old set.
		addedTags = difference(newTags, oldTags);
		removedTags = difference(oldTags, newTags);

		// The XOR catches a quiet time appearing or disappearing. The tag term requires more than
		// one differing tag; a single differing tag is still caught in needsSynchronization.
		hasChanges = newPushEnabled != oldPushEnabled
                || newInAppEnabled != oldInAppEnabled
                || (oldQuietTime == null ^ newQuietTime == null)
				|| newQuietTime != null && !newQuietTime.equals(oldQuietTime) || addedTags.size() + removedTags.size() > 1;
	}

	public static <T> Set<T> difference(Set<T> set1, Set<T> set2)
	{
		Set<T> result = new HashSet<T>(set1);
		result.removeAll(set2);
		return result;
	}

	@Override
	public boolean needsSynchronization(SPNSPreferences preferences)
	{
		// first check inherited implementation
		if (super.needsSynchronization(preferences))
			return true;

		// if data has changed, we must sync
		if (hasChanges)
			return true;

		// if there are tags to modify, we must sync
		return !addedTags.isEmpty() || !removedTags.isEmpty();
	}

	/**
	 * Returning null means that when no sync is needed, call() sends nothing.
	 */
	@Override
	public SPNSApiCall<?> createApiCall(Context context, SPNSPreferences preferences)
	{
		// do nothing
		return null;
	}

	@Override
	public String getName()
	{
		return "Synchronization due to data changes";
	}

}
