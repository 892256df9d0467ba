/*
 * Tracks how long main content has played in wall-clock milliseconds. updateTimer is called on
 * each change of playing state and adds the time elapsed since the previous call when content was
 * playing. invalidateIfNeeded receives progress updates and sets the total to the Long.MIN_VALUE
 * sentinel if the position moves backwards. The getters convert the total to whole seconds through
 * LogVariableBuilder, giving null or "" once invalidated, until reset restores the starting state.
 */
package fi.pridarel.player2.analytics.helpers;

import fi.pridarel.core.base.utils.logging.DevLog;
import fi.pridarel.player2.data.Progress;

public class VideoAccumulatedTime {
    public static final String TAG = "VideoAccumulatedTime";

    public long latestMainContentPosition = 0;    
    public long latestAccumulatedTimestamp = System.currentTimeMillis();            
    public long accumulatedPlayingTimeInMillis = 0;    
    public boolean contentPlaying = false;

    public void updateTimer(boolean watching) {
        final long now = System.currentTimeMillis();
        DevLog.d(TAG, "updateTimer, watching: " + watching);
        // After invalidation nothing is added, so the sentinel is never overwritten by arithmetic.
        // The timestamp still moves forward, so the same interval is never counted twice.
        if (contentPlaying && accumulatedTimeIsValid()) {            
            accumulatedPlayingTimeInMillis += now - latestAccumulatedTimestamp;
        }
        latestAccumulatedTimestamp = now;
        contentPlaying = watching;
    }

    public final boolean accumulatedTimeIsValid() {
        return accumulatedPlayingTimeInMillis != Long.MIN_VALUE;
    }

    public void invalidateIfNeeded(Progress newProgress) {
        // For example, a position of 30000 followed by 12000 disables accumulation; forward or
        // unchanged progress only records the new position.
        if (newProgress.getCurrent() < latestMainContentPosition) {
            accumulatedPlayingTimeInMillis = Long.MIN_VALUE;
            DevLog.d(TAG, "accumulatePlayingTime disabled");
        }

        latestMainContentPosition = newProgress.getCurrent();
    }

    public void reset() {
        DevLog.d(TAG, "reset");
        latestMainContentPosition = 0;    
        latestAccumulatedTimestamp = System.currentTimeMillis();            
        accumulatedPlayingTimeInMillis = 0;    
        contentPlaying = false;
    }

    public String getAccumulatedTimeString() {
        Long accumulated = getAccumulatedTime();
        if (accumulated == null) {
            return "";
        }

        // Unboxes the Long; null was already handled above, so this always gives a decimal number
        // of seconds.
        return "" + (long)accumulated;
    }

    public Long getAccumulatedTime() {
        return LogVariableBuilder.buildAccumulatedPlayingTimeNowInSeconds(accumulatedPlayingTimeInMillis, contentPlaying, latestAccumulatedTimestamp);
    }
}
