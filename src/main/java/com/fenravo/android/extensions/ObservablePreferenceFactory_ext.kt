package com.fenravo.android.extensions

import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.milliseconds
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

/**
 * Extension functions to create shared preference if the value is optional.
 */

/**
 *  Observable preference of type Long but which value can be null by defining a null value.
 *
 *  @param [key] long preference key.
 *  @param [defaultValue] value to apply to encoded to Long by defaulting to the special value that is mapped to a null value, if default value is null.
 *  @return Long preference
 */
public fun ObservablePreferenceFactory.longOptPreference(
    key: String,
    defaultValue: () -> Long? = { null }
): MutableObservable<Long?> {
    // This sentinel stands for null in storage. A real stored value equal to it reads back as
    // null, so that single Long value cannot be kept.
    return longPreference(
        key = key,
        defaultValue = { defaultValue() ?: -9223372036854775807L }
    ).twoWayMap(
        leftToRight = { if (it == -9223372036854775807L) null else it },
        rightToLeft = { _, value -> value ?: -9223372036854775807L }
    )
}

/**
 * Observable preference of type Timestamp.AbsoluteTime.
 *
 * @param[key] time preference key
 * @param[defaultValue] time value to apply to encoded by defaulting to the milliseconds.
 * @return Timestamp.AbsoluteTime preference
 */
public fun ObservablePreferenceFactory.timestampPreference(
    key: String,
    defaultValue: () -> Timestamp.AbsoluteTime
): MutableObservable<Timestamp.AbsoluteTime> {
    // The timestamp is stored as a plain Long of milliseconds and can never be null. The default
    // is only used when the key is missing.
    return longPreference(
        key = key,
        defaultValue = { defaultValue().toMilliseconds }
    ).twoWayMap(
        Timestamp.AbsoluteTime.Companion::create,
        { _, time -> time.timestampMs }
    )
}

/**
 * Observable preference of type Timestamp.AbsoluteTime.
 *
 * @param[key] Timestamp.AbsoluteTime preference key.
 * @param[defaultValue] Timestamp.AbsoluteTime value to apply to encoded by defaulting to the milliseconds, null otherwise.
 * @return Timestamp.AbsoluteTime preference else null
 */
public fun ObservablePreferenceFactory.timestampOptPreference(
    key: String,
    defaultValue: () -> Timestamp.AbsoluteTime? = { null }
): MutableObservable<Timestamp.AbsoluteTime?> {
    // Builds on longOptPreference, so null is written as the sentinel. A timestamp whose
    // millisecond value equals the sentinel also reads back as null.
    return longOptPreference(
        key = key,
        defaultValue = { defaultValue()?.timestampMs }
    ).twoWayMap(
        { if (it != null) Timestamp.AbsoluteTime.create(it) else null },
        { _, time -> time?.timestampMs }
    )
}

/**
 * Observable preference of type Duration.
 *
 * @param[key] Duration
 * @param[defaultValue] Duration value to apply to encoded by defaulting to the milliseconds, null otherwise.
 * @return Duration preference else null
 */
public fun ObservablePreferenceFactory.durationOptPreference(
    key: String,
    defaultValue: () -> Duration? = { null }
): MutableObservable<Duration?> {
    // The duration is kept as milliseconds and rebuilt through .milliseconds. Whatever unit it was
    // set with, it reads back as a milliseconds Duration.
    return longOptPreference(
        key = key,
        defaultValue = { defaultValue()?.toMilliseconds }
    ).twoWayMap(
        { if (it != null) it.milliseconds else null },
        { _, durationValue -> durationValue?.toMilliseconds }
    )
}
