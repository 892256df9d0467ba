/*
 * Extends the global preference store with inbox state: the serialized list of inbox items, the
 * time of the last successful download, and the class name of an app-supplied inbox listener. The
 * listener is created by reflection on each load. One shared instance is used, built from the
 * first context passed to getInstance.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SPNSInboxPreferences extends SPNSGlobalPreferences {
    public static SPNSInboxPreferences sInstance;

    public SPNSInboxPreferences(Context context) {
        super(context);
    }

    public static synchronized SPNSInboxPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SPNSInboxPreferences(context);
        }

        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends SPNSInboxManagerListener> validateInboxManagerListener (Class<?> listener)
    {
        // Accepts only classes that implement SPNSInboxManagerListener and are not abstract;
        // interfaces and abstract classes yield null.
        if (SPNSInboxManagerListener.class.isAssignableFrom(listener) &&
                !Modifier.isAbstract(listener.getModifiers())) {
            return (Class<? extends SPNSInboxManagerListener>) listener;
        }

        return null;
    }

    public SPNSInboxManagerListener loadInboxManagerListener()
    {
        String className = getString(Keys.SPNS_INBOX_MANAGER_LISTENER_KEY, null);
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        try {
            // Resolved on each call, so every call builds a new listener instance; newInstance
            // needs an accessible no-argument constructor.
            Class<?> listenerClass = Class.forName(className);
            listenerClass = validateInboxManagerListener(listenerClass);
            if (listenerClass != null) {
                return (SPNSInboxManagerListener) listenerClass.newInstance();
            } else if (SPNSLog.LOG_ENABLED) {
                String.format("Inbox manager listener class is invalid: %s", className);
            }
        } catch (ClassNotFoundException e) {
            if (SPNSLog.LOG_ENABLED) {
                String.format("Inbox manager listener class not found: %s", className);
            }
        } catch (IllegalAccessException e) {
            if (SPNSLog.LOG_ENABLED) {
                String.format("Inbox manager listener class or its nullary constructor is not accessible.: %s", className);
            }
        } catch (InstantiationException e) {
            if (SPNSLog.LOG_ENABLED) {
                String.format("Failed to instantiate inbox manager listener class: %s", className);
            }
        }

        // Reached for an invalid class and for the three caught failures, after which the engine
        // uses its default listener. Other exceptions, such as one thrown inside the listener's
        // constructor, propagate to the caller.
        return null;
    }

    /**
     * Milliseconds between now and the last recorded download, or null if none was recorded; a
     * download recorded 300,000 ms ago returns 300000.
     */
    public Long getTimeSinceLastUpdate() {
        Date lastInboxUpdateTime = getLastInboxUpdateTime();
        if (lastInboxUpdateTime == null) {
            return null;
        }

        Date now = new Date();
        return now.getTime() - lastInboxUpdateTime.getTime();
    }

    public Date getLastInboxUpdateTime() {
        return getDate(Keys.SPNS_LAST_INBOX_MESSAGE_UPDATE_TIME_KEY, null);
    }

    /**
     * Stores the current time and applies it; SPNSInboxMessageWork reads it back to throttle
     * refreshes.
     */
    public void recordInboxUpdateTime() {
        putCurrentDate(Keys.SPNS_LAST_INBOX_MESSAGE_UPDATE_TIME_KEY);
        apply();
    }

    @SuppressWarnings("unchecked")
    public List<SPNSInboxItem> getInboxItems() {
        // A fresh empty ArrayList is the default when nothing is stored; the unchecked cast
        // assumes the stored value is the list that saveInboxItems wrote.
        Serializable serializable = getSerializable(Keys.SPNS_INBOX_MESSAGES_KEY, new ArrayList<SPNSInboxItem>());

        if (serializable != null) {
            return (List<SPNSInboxItem>) serializable;
        }

        return new ArrayList<>();
    }

    public void saveInboxItems(List<SPNSInboxItem> inboxItems)
    {
        try {
            // Stores an ArrayList copy, so callers may pass unmodifiable views, and later changes
            // to the caller's list do not reach the copy.
            putSerializable(Keys.SPNS_INBOX_MESSAGES_KEY, new ArrayList<>(inboxItems));
            apply();
        } catch (IOException e) {

        }
    }

    /**
     * String keys under which inbox state is kept in the global preferences.
     */
    public static class Keys {
        private static final String SPNS_INBOX_MESSAGES_KEY = "inboxItems";

        /**
         * The SPNS_LAST_INBOX_MESSAGE_UPDATE_TIME_KEY key is used for storing the time of the last
         * downloaded inbox messages.
         *
         *  @see SPNSInboxPreferences#getLastInboxUpdateTime()
         */
        private static final String SPNS_LAST_INBOX_MESSAGE_UPDATE_TIME_KEY = "lastInboxUpdateTime";

        private static final String SPNS_INBOX_MANAGER_LISTENER_KEY = "inboxManagerListener";
    }
}
