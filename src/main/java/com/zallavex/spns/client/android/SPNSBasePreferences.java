package com.zallavex.spns.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * SPNSBasePreferences provides common methods to manage the SPNS-related preferences
 * backed by SharedPreferences. This class also offers methods to store and retrieve
 * arbitrary objects that implement Serializable as a Base64 string.
 */
public abstract class SPNSBasePreferences {

    private final SharedPreferences sharedPreferences;
    /**
     * One pending editor shared by all put and remove calls. Nothing is persisted until apply()
     * runs, and reads do not see pending changes.
     */
    private SharedPreferences.Editor editor;

    public SPNSBasePreferences(final Context context, final String preferencesName) {
        sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    private synchronized SharedPreferences.Editor getEditor() {
        // Created lazily so a batch of changes goes into a single editor. apply() discards it to
        // start the next batch.
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        return editor;
    }

    /**
     * Differs from {@link #getStringSet(String, Set)} in that this implementation returns
     * the internal mutable data structure, instead of an immutable copy. Handles ClassCastException
     * when the underlying data store is found to be of a different type, such as a set
     * stored as Serializable.
     */
    private Set<String> getStringSetInternal(final String key, final Set<String> defaultValue) {
        Set<String> result;
        try {
            // getStringSet throws ClassCastException when the key holds a String, which is how
            // serialized values are stored.
            result = sharedPreferences.getStringSet(key, defaultValue);
        } catch (final ClassCastException e) {
            // The set may have been stored as Serializable, so unwrap it here
            final Serializable value = getSerializable(key, null);
            if (value == null) {
                result = defaultValue;
            } else if (value instanceof Set) {
                // SuppressWarnings: value has been verified as a Set above
                @SuppressWarnings("unchecked")
                Set<String> newValue = (Set<String>) value;
                // Other classes may rely on the type of the items in this set.
                for (final Object item : newValue) {
                    // A single non-String item rejects the whole set, because callers iterate it
                    // as Set<String>.
                    if (!(item instanceof String)) {
                        if (SPNSLog.LOG_ENABLED) {
                            String.format("The Set stored for key %s contains items other than String: %s encountered.",
                                          key, item.getClass().getName());
                        }
                        return defaultValue;
                    }
                }
                result = newValue;
            } else {
                if (SPNSLog.LOG_ENABLED) {
                    String.format("The data stored for key %s is not a Set: %s encountered.",
                                  key, value.getClass().getName());
                }
                result = defaultValue;
            }
        }
        return result;
    }

    /**
     * Applies the preference changes requested using the
     * {@code put*} and {@code remove} methods.
     */
    public synchronized void apply() {
        if (editor != null) {
            // apply() writes asynchronously. Calling it with no pending changes does nothing.
            editor.apply();
            editor = null;
        }
    }

    /**
     * Performs {@link Closeable#close()} without throwing an IOException.
     *
     * @param stream the stream to be closed
     */
    public void closeStream(final Closeable stream) {
        try {
            // The stream must be non-null. Close failures are ignored.
            stream.close();
        } catch (final IOException e) {
        }
    }

    /**
     * @see SharedPreferences#getBoolean(String, boolean)
     */
    public boolean getBoolean(final String key, final boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Retrieves a Date from the preferences, or the given {@code defValue}
     * if there is no entry for the given key.
     */
    public Date getDate(String key, Date defValue) {
        // Long.MIN_VALUE marks "no entry", so a date stored with exactly that millisecond value
        // reads back as defValue.
        final long result = getLong(key, Long.MIN_VALUE);
        if (result == Long.MIN_VALUE) {
            return defValue;
        } else {
            return new Date(result);
        }
    }

    /**
     * @see SharedPreferences#getInt(String, int)
     */
    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    /**
     * @see SharedPreferences#getLong(String, long)
     */
    public long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    /**
     * Retrieves a Serializable object from the shared preferences.
     *
     * @param key          the preference item key
     * @param defaultValue default value
     * @return the default value if the object could not be deserialized
     */
    public Serializable getSerializable(final String key, final Serializable defaultValue) {
        // The stored format is Java serialization, Base64-encoded with DEFAULT flags, held as a
        // string. A decoding or deserialization failure, or a non-Serializable result, yields
        // defaultValue.
        final String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        final byte[] bytes = value.getBytes();
        ObjectInputStream input = null;
        Base64InputStream base64Input = null;
        ByteArrayInputStream byteInput = null;
        try {
            byteInput = new ByteArrayInputStream(bytes);
            base64Input = new Base64InputStream(byteInput, Base64.DEFAULT);
            input = new ObjectInputStream(base64Input);
            final Object result = input.readObject();
            if (result instanceof Serializable) {
                return (Serializable) result;
            }
            // fall through
        } catch (final IOException | ClassNotFoundException e) {
            if (SPNSLog.LOG_ENABLED) {
                String.format("Failed to read serialized preferences item. %s", e.getMessage());
            }
            // fall through
        } finally {
            // Each close is guarded because construction can fail partway, leaving later streams
            // null.
            if (input != null) {
                closeStream(input);
            }
            if (base64Input != null) {
                closeStream(base64Input);
            }
            if (byteInput != null) {
                closeStream(byteInput);
            }
        }

        return defaultValue;
    }

    /**
     * @see SharedPreferences#getString(String, String)
     */
    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * Retrieves a set of String values from the preferences.
     * <p>
     * The returned set is an unmodifiable view.
     * @see SharedPreferences#getStringSet(String, Set)
     */
    public Set<String> getStringSet(String key, Set<String> defValue) {
        final Set<String> result = getStringSetInternal(key, defValue);
        if (result == null) {
            return null;
        } else {
            // Wrapped because the set may be the instance held by SharedPreferences, and changing
            // it would bypass the editor.
            return Collections.unmodifiableSet(result);
        }
    }

    /**
     * Returns true if contains mapping for particular key, even if the mapping's value is {@code null}
     */
    public boolean isSet(final String key) {
        // Checks committed data only. A key put but not yet applied is reported as absent.
        return sharedPreferences.contains(key);
    }

    /**
     * @see SharedPreferences.Editor#putBoolean(String, boolean)
     */
    public synchronized void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
    }

    /**
     * Stores the current date and time in the preferences with given key
     */
    public void putCurrentDate(String key) {
        putDate(key, new Date());
    }

    /**
     * Stores given date and time in the preferences with given key.
     */
    public void putDate(String key, Date value) {
        // value must be non-null. Stored as epoch milliseconds.
        putLong(key, value.getTime());
    }

    /**
     * @see SharedPreferences.Editor#putInt(String, int)
     */
    public synchronized void putInt(String key, int value) {
        getEditor().putInt(key, value);
    }

    /**
     * @see SharedPreferences.Editor#putLong(String, long)
     */
    public synchronized void putLong(String key, long value) {
        getEditor().putLong(key, value);
    }

    /**
     * Stores the class's name. If the given class is {@code null}
     * then a call to {@link #remove(String)} is made.
     */
    public void putOrRemoveClass(final String key, final Class value) {
        if (value != null) {
            putString(key, value.getName());
        } else {
            remove(key);
        }
    }

    /**
     * Stores any serializable object in the shared preferences.
     * The object is serialized to a byte array over an internal
     * buffer. This byte array is then encoded as a Base64 string.
     *
     * @param key   the preference item key
     * @param value the value to be serialized and stored
     * @throws java.io.IOException if the object cannot be serialized
     */
    public void putSerializable(final String key, final Serializable value) throws IOException {
        final ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        Base64OutputStream base64Output = null;
        ObjectOutputStream output = null;
        try {
            base64Output = new Base64OutputStream(byteOutput, Base64.DEFAULT);
            output = new ObjectOutputStream(base64Output);
            output.writeObject(value);
        } finally {
            // Closing the ObjectOutputStream flushes its buffer, and closing the Base64 stream
            // writes the final padded block. Both must happen before toByteArray, or the stored
            // string is truncated.
            if (output != null) {
                closeStream(output);
            }
            if (base64Output != null) {
                closeStream(base64Output);
            }
            closeStream(byteOutput);
        }
        final byte[] bytes = byteOutput.toByteArray();
        // Base64 output is ASCII, so the platform default charset turns it into the same text.
        putString(key, new String(bytes));
    }

    /**
     * @see SharedPreferences.Editor#putString(String, String)
     */
    public synchronized void putString(String key, String value) {
        getEditor().putString(key, value);
    }

    /**
     * @see SharedPreferences.Editor#putStringSet(String, Set)
     */
    public synchronized void putStringSet(String key, Set<String> value) {
        getEditor().putStringSet(key, value);
    }

    /**
     * @see SharedPreferences.Editor#remove(String)
     */
    public synchronized void remove(String key) {
        getEditor().remove(key);
    }
}
