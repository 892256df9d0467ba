/*
 * Holds an immutable daily quiet window given by two clock times, neither of which may be null.
 * isCurrentlyQuiet compares the current minute of the day with both ends and handles windows that
 * cross midnight. equals and hashCode use both ends, so two windows can be compared when looking
 * for changes.
 */
package com.zallavex.spns.client.android;

import java.util.Calendar;

public final class SPNSQuietTime
{
	public final SPNSClockTime start, end;

	public SPNSQuietTime(SPNSClockTime start, SPNSClockTime end)
	{
		if (start == null || end == null)
			throw new IllegalArgumentException("The arguments cannot be null");
		this.start = start;
		this.end = end;
	}

	public boolean isCurrentlyQuiet()
	{
		SPNSClockTime currentTime = new SPNSClockTime(Calendar.getInstance());

		int currentMinOfDay = currentTime.toMinutesOfDay();
		int startMinOfDay = start.toMinutesOfDay();
		int endMinOfDay = end.toMinutesOfDay();
		// Both bounds are inclusive. For 22:00–07:00, start is 1320 and end is 420, so start > end
		// and the else branch applies: 23:30 (1410) is quiet and 12:00 (720) is not. When start
		// equals end, only that one minute is quiet.
		if (startMinOfDay <= endMinOfDay)
		{
			return startMinOfDay <= currentMinOfDay && currentMinOfDay <= endMinOfDay;
		}
		else
		{
			return startMinOfDay <= currentMinOfDay || currentMinOfDay <= endMinOfDay;
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SPNSQuietTime that = (SPNSQuietTime) obj;
		return start.equals(that.start) && end.equals(that.end);
	}

	public SPNSClockTime getEnd() {
		return end;
	}

	public SPNSClockTime getStart() {
		return start;
	}

	@Override
	public int hashCode()
	{
		// Built from the same two fields as equals, so equal windows hash alike.
		int result = start.hashCode();
		result = 31 * result + end.hashCode();
		return result;
	}

}
