/*
 * Holds an immutable hour and minute time of day, checked to lie from 00:00 to 23:59. It converts
 * to and from minutes since midnight, and hashing rests on that count.
 */
package com.zallavex.spns.client.android;

import java.util.Calendar;
import java.util.Locale;

public final class SPNSClockTime {

	public final int hours;

	public final int minutes;

	public SPNSClockTime(final int hours, final int minutes) {
		if (hours < 0 || hours >= 24 || minutes < 0 || minutes >= 60) {
			throw new IllegalArgumentException(
					"The hours must be between 0 and 23, and the minutes must be between 0 and 59"
			);
		}
		this.hours = hours;
		this.minutes = minutes;
	}

	public SPNSClockTime(final int minutesOfDay) {
		// For example, 605 becomes 10:05; 1440 gives hour 24, and -1 gives minute -1, so both
		// throw IllegalArgumentException.
		this(minutesOfDay / 60, minutesOfDay % 60);
	}

	public SPNSClockTime(final Calendar calendar) {
		this(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	public int toMinutesOfDay() {
		// The largest value is 23*60+59 = 1439, which fits in a short, so the cast does not change
		// the result.
		return (short) ((hours * 60) + minutes);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final SPNSClockTime that = (SPNSClockTime) o;

		return hours == that.hours && minutes == that.minutes;

	}

	@Override
	public int hashCode() {
		return toMinutesOfDay();
	}

	@Override
	public String toString() {
		// Locale.ROOT keeps ASCII digits, so 7 h 5 min prints as "07:05".
		return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
	}
}
