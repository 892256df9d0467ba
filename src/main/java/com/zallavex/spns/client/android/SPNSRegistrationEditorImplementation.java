/*
 * Collects pending registration edits and applies them in commit: the push flag, the in-app flag,
 * a replacement tag set, and tags to add or remove. A null Boolean or a null tags field means
 * "unchanged". commit writes the edits into SPNSPreferences while holding the lock on that object.
 * It then hands SPNSExecutor a task that compares the state before and after the edit and syncs
 * when they differ. The editing methods return this so calls can be chained.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SPNSRegistrationEditorImplementation implements SPNSRegistrationEditor
{

	public final SPNSPreferences preferences;
	public final Context context;
	public Boolean pushEnabled;
    public Boolean inAppEnabled;

    /**
     * When non-null, commit uses this set itself as the new tag set, changing it in place with the
     * added and removed tags.
     */
    public Set<String> tags;
	/**
	 * addTag and removeTag keep the two sets disjoint, so the later call wins: addTag("a") then
	 * removeTag("a") leaves "a" only in removedTags.
	 */
	public final Set<String> addedTags = new HashSet<String>();
	public final Set<String> removedTags = new HashSet<String>();

	public SPNSRegistrationEditorImplementation(Context context, SPNSPreferences preferences)
	{
		this.preferences = preferences;
		this.context = context;
	}

	public static void debug(String what, String operation, Collection<String> elements)
	{
		if (SPNSLog.LOG_ENABLED)
		{
			StringBuilder sb = new StringBuilder();
			sb.append(what).append(operation);
			if (elements != null && !elements.isEmpty())
			{
				sb.append(": ");
				Iterator<String> iterator = elements.iterator();
				sb.append(iterator.next());
				while (iterator.hasNext())
				{
					sb.append(", ").append(iterator.next());
				}
			}
		}
	}

	public static void debug(String what, String operation)
	{
		debug(what, operation, null);
	}

	public static void warn(@SuppressWarnings("SameParameterValue") String message)
	{
	}

	/**
	 * 191 characters are allowed and 192 throw; callers must pass a non-null tag.
	 */
	public static void validateTag(String tag) throws SPNSTagNameTooLongException
	{
		int length = tag.length();
		if (length > 191)
			throw new SPNSTagNameTooLongException(tag, 191);
	}

	@Override
	public void commit()
	{
		commit(null);
	}

	@Override
	public SPNSRegistrationEditorImplementation addTag(String tag) throws SPNSTagNameTooLongException
	{
		if (tag == null)
			warn("The tag is null, not adding");
		else
		{
			// Validation happens before any set changes, so a rejected tag leaves the pending
			// edits as they were.
			validateTag(tag);
			if (removedTags.contains(tag))
				removedTags.remove(tag);
			addedTags.add(tag);
		}
		return this;
	}

	/**
	 * Persists the pending changes and schedules their synchronization.
	 */
	public void commit(SPNSTaskListener listener)
	{
		// Locking the shared preferences object stops two commits from interleaving their reads of
		// the old state with their writes.
		synchronized (preferences)
		{
			// Read current state
			final boolean oldPushEnabled = preferences.isPushEnabled();
            final boolean oldInAppEnabled = preferences.isInAppEnabled();

            final Set<String> oldTags = preferences.getTags();
			final SPNSQuietTime oldQuietTime = preferences.getQuietTime();

			// Process updates
			if (pushEnabled != null)
			{
				debug("Persisting change: ", pushEnabled.booleanValue() ? "enabling push" : "disabling push");
				preferences.setPushEnabled(pushEnabled);
			}

            if (inAppEnabled != null)
            {
                debug("Persisting change: ", inAppEnabled.booleanValue() ? "enabling in-app" : "disabling in-app");
                preferences.setInAppEnabled(inAppEnabled);
            }

            Set<String> tagsToSave;
			if (tags != null)
			{
				debug("Persisting change: ", "setting tags", tags);
				tagsToSave = tags;
			}
			else
			{
				// Without a replacement set, the edits are applied to a copy of the stored tags.
				tagsToSave = new HashSet<String>(preferences.getTags());
			}

			if (!addedTags.isEmpty())
			{
				debug("Persisting change: ", "adding tags", addedTags);
				// Order is replace, add, remove: stored {a,b} with added {c} and removed {a}
				// becomes {b,c}.
				tagsToSave.addAll(addedTags);
			}

			if (!removedTags.isEmpty())
			{
				debug("Persisting change: ", "removing tags", removedTags);
				tagsToSave.removeAll(removedTags);
			}

			// The tags are written even when nothing changed; the later comparison decides whether
			// a sync is needed.
			preferences.setTags(tagsToSave);

			// Submit request to server if there is a change
			SPNSExecutor.getInstance().executeTaskConditionallyAfterConfigUpdate(context,
					preferences,
					new Runnable()
					{
                        @Override
						public void run()
						{
							try
							{
								// The change task reads the new values from preferences when it is
								// built and compares them with the captured old ones; an
								// SPNSException from the sync is swallowed here.
								new SPNSSynchronizationOfChangeTask(context, preferences, oldPushEnabled, oldInAppEnabled, oldTags, oldQuietTime).call();
							}
							catch (SPNSException ignored)
							{
							}
						}
					},
					null,
					listener);
		}
	}

    @Override
	public SPNSRegistrationEditorImplementation enablePush()
	{
		// Nothing is written until commit.
		pushEnabled = true;
		return this;
	}

	@Override
	public SPNSRegistrationEditorImplementation removeTag(String tag)
	{
		if (tag == null)
			warn("The tag is null, not removing");
		else
		{
			if (addedTags.contains(tag))
				addedTags.remove(tag);
			removedTags.add(tag);
		}
		return this;
	}

}
