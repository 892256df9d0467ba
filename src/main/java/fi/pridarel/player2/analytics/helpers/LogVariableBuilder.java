/*
 * Builds the values written to video analytics logs: a reference to a clicked recommendation, a
 * stream type code for ads, accumulated playing time in seconds, the segment count and the clip
 * length. Every method is static and works only on its arguments.
 */
package fi.pridarel.player2.analytics.helpers;

import fi.pridarel.core.gatling.data.MediaXml;
import fi.pridarel.core.gatling.data.Recommendations;
import fi.pridarel.core.ovpauth.OVPAuthToken;
import fi.pridarel.player2.data.Ad;

public class LogVariableBuilder {

    /**
     * For example, recommendation with refId "42" gives "rec:42"; any other type, or null, gives
     * "".
     */
    public static String buildVidRef(Recommendations.RecommendationType refType, String refId) {
        if (refType == Recommendations.RecommendationType.recommendation || refType == Recommendations.RecommendationType.next_in_sequence) {// vain 'recommendation' ja 'next_in_sequence klikit loggaavat vid_ref-arvoksi
            return refType.getRefType() + ":" + refId;
        }
        
        return "";
    }
    
    /**
     * A null adType returns defaultValue unchanged. Otherwise the prefix is "aa" for audio and
     * "va" for video, and the autoplay countdown takes precedence over the ad position: an audio
     * midroll gives "aa12", or "aa21" during a countdown.
     */
    public static String buildNsStCt(String defaultValue, boolean autoplayCountdown, Ad.AdType adType, boolean audioAd) {
        if (adType == null) {
            return defaultValue;
        }

        final String streamType = audioAd ? "aa" : "va";

        if (autoplayCountdown) {
            return streamType + "21";
        }

        switch (adType) {
            case preroll:
                return streamType + "11";
            case midroll:
                return streamType + "12";
            case postroll:
                return streamType + "13";                
            default:
                return streamType + "00";
        }
    }

    /**
     * Long.MIN_VALUE marks an invalidated timer and gives null. While playing, time since the last
     * update is added before integer division truncates: 4500 ms plus 700 ms gives 5.
     */
    public static Long buildAccumulatedPlayingTimeNowInSeconds(long accumulatePlayingTimeMillis, boolean contentPlaying, long latestAccumulatedTimestamp) {
        if (accumulatePlayingTimeMillis == Long.MIN_VALUE) {
            return null;
        }
        
        if (contentPlaying) {                        
            final long timeSinceLastUpdateMs = System.currentTimeMillis() - latestAccumulatedTimestamp;
            return (accumulatePlayingTimeMillis + timeSinceLastUpdateMs) / 1000;                
        } else {
            return accumulatePlayingTimeMillis / 1000;   
        }
    }
    
    /**
     * With three midrolls, a non-empty token gives 4 for a regular user and 1 for a user without
     * ads; an empty token gives 4.
     */
    public static int buildTotalSegments(MediaXml mediaXml, OVPAuthToken ovpAuthToken) {
        int midrollCount = mediaXml.getMidrollTimings().size();
        
        // users without ads get no midroll segments
        int totalSegments = ovpAuthToken.showUserNoAds() ? 0 : midrollCount;
        
        // one more for the main content; an empty token always counts every midroll
        if (ovpAuthToken.isNotEmpty()) {
            totalSegments += 1;
        } else {
            totalSegments = midrollCount + 1;
        }
        
        return totalSegments;
    }

    /**
     * Returns 0 only for a staff user with no ad response; every other case returns the main video
     * duration.
     */
    public static long buildClipLengthMs(boolean hasAdResponse, boolean pridarelStaffUser, long mainVideoDurationMs) {
        return !hasAdResponse && pridarelStaffUser ? 0 : mainVideoDurationMs;
    }
}
