/*
 * Turns player callbacks into analytics events while keeping per-playback counters (clip,
 * currentBreak, videoId, videoStarted) and a playing-time timer. Most callbacks first update the
 * timer from the player state through accumulatePlayingTime. They then build a fresh variable map
 * with buildClipVariables, add any event-specific keys, and hand the map to logEventTo with an
 * empty static map. Reading the buffering time in buildClipVariables also resets it, so each event
 * reports only the buffering since the previous event. Ad and content callbacks advance the clip
 * and break counters that appear in every later event.
 */
package fi.pridarel.player2.analytics.types;

import fi.pridarel.core.base.utils.logging.DevLog;
import fi.pridarel.core.player.PridarelEnv;
import fi.pridarel.player2.analytics.domain.LoggerSpecification;
import fi.pridarel.player2.analytics.helpers.LogVariableBuilder;
import fi.pridarel.player2.analytics.helpers.VideoAccumulatedTime;
import fi.pridarel.player2.analytics.implementation.json.HeartBeatSpec;
import fi.pridarel.player2.analytics.implementation.json.JSONSpecification;
import fi.pridarel.player2.data.Ad;
import fi.pridarel.player2.data.PlayerStatus;
import fi.pridarel.player2.players.SeekEvent;
import fi.pridarel.player2.players.domain.PlayerState;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns player callbacks into analytics log events and routes each one to the sender registered
 * for its ContextType. Only a PRIDAREL sender is ever registered, so every event goes through that
 * one UrlSender.
 */
@Deprecated
public class DefaultPlayerAnalyticsEventListener implements PlayerAnalyticsEventListener {

    public static final String TAG = DefaultPlayerAnalyticsEventListener.class.getSimpleName();

    /**
     * Filled only in the constructor. logEventTo looks senders up here, and a ContextType without
     * an entry drops the event without error.
     */
    public final Map<ContextType, TypeSender> typeSenders;
    public final PridarelEnv env;
    public final VideoAccumulatedTime videoAccumulatedTime;
    /**
     * Stored by reference and also handed to the UrlSender. buildClipVariables reads "ns_st_ct"
     * from it, and contentStart copies all of it into its event.
     */
    public final Map<String, String> passthroughVariables;
    /**
     * Null unless the main logger specification is a JSONSpecification. getHeartbeatSpec returns
     * it unchanged, so callers must handle null.
     */
    public final HeartBeatSpec heartBeatSpec;

    public DefaultPlayerAnalyticsEventListener(final PridarelEnv env,
                                               LoggerSpecification loggerSpecification,
                                               LoggerSpecification heartbeatLoggerSpecification,
                                               Map<String, String> passthroughVariables) {
        this.env = env;

        videoAccumulatedTime = new VideoAccumulatedTime();
        final UrlSender pridarelSender = new UrlSender(
                env,
                loggerSpecification,
                heartbeatLoggerSpecification,
                passthroughVariables);

        typeSenders = new HashMap<>();
        typeSenders.put(ContextType.PRIDAREL, pridarelSender);

        this.passthroughVariables = passthroughVariables;
        heartBeatSpec = loggerSpecification instanceof JSONSpecification
                ? ((JSONSpecification) loggerSpecification).getHeartBeatSpec()
                : null;

    }

    /**
     * Only the PlayingContent state counts as playing, so ads, pauses and buffering stop the
     * timer. While content plays, the current progress is also passed to the timer so it can
     * invalidate itself.
     */
    public final void accumulatePlayingTime(final PlayerStatus playerStatus) {

        final boolean playStarted = playerStatus.getStateValue() == PlayerState.PlayingContent;
        videoAccumulatedTime.updateTimer(playStarted);

        if (playStarted) {
            videoAccumulatedTime.invalidateIfNeeded(playerStatus.getProgress());
        }
    }

    /**
     * videoStarted makes videoStart act once per listener. clip counts every ad plus the first
     * content start. currentBreak counts midroll breaks. videoId records the clip number at the
     * first content start.
     */
    public boolean videoStarted = false;
    public int clip = 0;
    public int currentBreak = 0;
    public Integer videoId = null;

    @Override
    public void adStarted(final PlayerStatus playerStatus) {
        final Ad ad = playerStatus.getAd();

        // A status without an ad logs nothing and leaves the counters unchanged.
        if (ad == null) {
            return;
        }

        // Example: two prerolls give clip 1 and 2, and the following first contentStart makes clip
        // 3 with videoId 3.
        ++clip;

        // A midroll break is counted once, at the ad whose adPosition is 1, so later ads in the
        // same break keep the same currentBreak.
        if (ad.type == Ad.AdType.midroll && ad.adPosition == 1) {
            ++currentBreak;
        }

        accumulatePlayingTime(playerStatus);
        Map<String, String> clipVariables = buildClipVariables(playerStatus);
        // The event comes from the ad type, so a midroll logs MIDROLL_STARTED.
        logEventTo(ContextType.PRIDAREL, ad.type.getStartedEvent(), clipVariables, Collections.<String, String>emptyMap());
    }

    @Override
    public void adEnded(final PlayerStatus playerStatus) {
        accumulatePlayingTime(playerStatus);
        Map<String, String> clipVariables = buildClipVariables(playerStatus);
        // Unlike adStarted, this requires a current ad, since getAd() is dereferenced without a
        // check.
        logEventTo(ContextType.PRIDAREL, playerStatus.getAd().type.getEndedEvent(), clipVariables, Collections.<String, String>emptyMap());
    }

    @Override
    public void contentStart(final PlayerStatus playerStatus) {

        // Marks the timer as playing without checking the player state, unlike
        // accumulatePlayingTime.
        videoAccumulatedTime.updateTimer(true);
        // Copied so the shared passthrough map is not changed. Clip variables are added afterwards
        // and override passthrough keys with the same name.
        Map<String, String> variables = new HashMap<>(passthroughVariables);

        // Only the first content start takes a clip number. Content resuming after a midroll break
        // keeps the same videoId and does not advance clip.
        if (videoId == null) {
            DevLog.d(TAG, "real contentStart");
            ++clip;
            videoId = clip;
        } else {
            DevLog.d(TAG, "contentStart after ads");
        }

        variables.putAll(buildClipVariables(playerStatus));
        logEventTo(ContextType.PRIDAREL, LogEventType.CONTENT_START, variables, Collections.<String, String>emptyMap());
    }

    @Override
    public void contentEnd(final PlayerStatus playerStatus) {

        accumulatePlayingTime(playerStatus);
        Map<String, String> variables = buildClipVariables(playerStatus);
        logEventTo(ContextType.PRIDAREL, LogEventType.CONTENT_END, variables, Collections.<String, String>emptyMap());
    }

    @Override
    public void videoStart(final PlayerStatus playerStatus) {

        if (videoStarted) {
            return;
        }

        videoStarted = true;
        // The timer is reset before the first start event, so that event's accumulated playing
        // time starts from a reset timer.
        videoAccumulatedTime.reset();

        final boolean autostart = playerStatus.getLoadContext().getAutostart();

        logEventTo(
                ContextType.PRIDAREL,
                autostart ? LogEventType.VIDEO_AUTOSTART : LogEventType.VIDEO_START,
                buildClipVariables(playerStatus), Collections.<String, String>emptyMap());
    }

    /**
     * Senders receive dynamic and static variables as separate maps. Every callback here passes an
     * empty static map.
     */
    public final void logEventTo(final ContextType type, final LogEventType eventType, final Map<String, String> dynamic, final Map<String, String> staticVariables) {
        final TypeSender typeSender = typeSenders.get(type);
        if (typeSender != null) {

            typeSender.sendLogEvent(
                    eventType,
                    dynamic,
                    staticVariables);
        }
    }

    /**
     * Sends to every registered sender regardless of ContextType.
     */
    public final void logEventToAll(final LogEventType eventType, final Map<String, String> dynamic, final Map<String, String> staticVariables) {
        for (TypeSender typeSender : typeSenders.values()) {

            typeSender.sendLogEvent(
                    eventType,
                    dynamic,
                    staticVariables);
        }
    }

    @Override
    public void heartbeat(final PlayerStatus playerStatus) {

        accumulatePlayingTime(playerStatus);
        Map<String, String> variables = buildClipVariables(playerStatus);
        logEventTo(ContextType.PRIDAREL, LogEventType.HEARTBEAT, variables, Collections.<String, String>emptyMap());
    }

    @Override
    public void stop(final PlayerStatus playerStatus) {
        accumulatePlayingTime(playerStatus);

        Map<String, String> variables = buildClipVariables(playerStatus);
        logEventTo(ContextType.PRIDAREL, LogEventType.STOP, variables, Collections.<String, String>emptyMap());
    }

    @Override
    public void seek(final PlayerStatus playerStatus) {

        accumulatePlayingTime(playerStatus);

        // Requires a seek in progress, since the seek event is dereferenced without a check.
        final SeekEvent seekEvent = playerStatus.getSeekingNow();

        Map<String, String> variables = buildClipVariables(playerStatus);
        // Both positions are sent in seconds, obtained by dividing the millisecond values by 1000.
        variables.put("seek_start_position", "" + (seekEvent.getPreviousMs() / 1000));
        variables.put("seek_end_position", "" + (seekEvent.getNextMs() / 1000));
        logEventTo(ContextType.PRIDAREL, LogEventType.DRAGGED, variables, Collections.<String, String>emptyMap());
    }

    @Override
    public void pause(final PlayerStatus playerStatus) {
        accumulatePlayingTime(playerStatus);

        Map<String, String> variables = buildClipVariables(playerStatus);
        // Pause goes to every registered sender. With only PRIDAREL registered, this reaches the
        // same sender as logEventTo.
        logEventToAll(LogEventType.PAUSE, variables, Collections.<String, String>emptyMap());
    }

    @Override
    public void resume(final PlayerStatus playerStatus) {
        accumulatePlayingTime(playerStatus);

        Map<String, String> variables = buildClipVariables(playerStatus);
        logEventTo(ContextType.PRIDAREL, LogEventType.PLAY, variables, Collections.<String, String>emptyMap());
    }

    @Override
    public void pauseButton(final PlayerStatus playerStatus) {
        accumulatePlayingTime(playerStatus);

        Map<String, String> variables = buildClipVariables(playerStatus);
        logEventTo(ContextType.PRIDAREL, LogEventType.PAUSE_BUTTON, variables, Collections.<String, String>emptyMap());
    }

    @Override
    public void playButton(final PlayerStatus playerStatus) {
        accumulatePlayingTime(playerStatus);

        Map<String, String> variables = buildClipVariables(playerStatus);
        logEventTo(ContextType.PRIDAREL, LogEventType.PLAY_BUTTON, variables, Collections.<String, String>emptyMap());
    }

    @Override
    public void trickPlay(final PlayerStatus playerStatus) {

        accumulatePlayingTime(playerStatus);
        DevLog.d(TAG, "trickPlay: " + playerStatus.getPlaybackSpeed());

        final Map<String, String> variables = buildClipVariables(playerStatus);
        logEventTo(ContextType.PRIDAREL, LogEventType.TRICK_PLAY, variables, Collections.<String, String>emptyMap());
    }

    @Override
    public void sleepTimer(final PlayerStatus playerStatus, final int sleepTimeInMins) {
        accumulatePlayingTime(playerStatus);

        DevLog.d(TAG, "sleep timer: " + sleepTimeInMins);

        final Map<String, String> variables = buildClipVariables(playerStatus);
        // Sleep time is sent in minutes as given by the caller.
        variables.put("sleeptime", "" + sleepTimeInMins);
        logEventTo(ContextType.PRIDAREL, LogEventType.SLEEP_TIMER_ENABLED, variables, Collections.<String, String>emptyMap());
    }

    /**
     * Returns a new mutable HashMap on each call, so callers can add event-specific keys. Call it
     * once per event: it resets the buffering counter, so a second call would report zero
     * rebuffering.
     */
    public final Map<String, String> buildClipVariables(final PlayerStatus playerStatus) {
        final Map<String, String> clipVariables = new HashMap<>();

        final boolean isAd = playerStatus.getAd() != null;
        final boolean isLive = playerStatus.getLoadContext().getMediaXml().isLive();

        clipVariables.put("is_ad", "" + isAd);
        clipVariables.put("video_accumulated_playing_time", videoAccumulatedTime.getAccumulatedTimeString());
        clipVariables.put("clip_number", "" + clip);
        // Ads always report part 1. Content reports currentBreak + 1, so content after two midroll
        // breaks is part 3.
        clipVariables.put("part_number_of_clip", isAd ? "1" : ("" + (currentBreak + 1)));
        clipVariables.put("live", !isLive ? "0" : "1");
        clipVariables.put("clip_dimensions", playerStatus.getLoadContext().getMediaXml().getDimensions());
        clipVariables.put("clip_length_ms", "" + LogVariableBuilder.buildClipLengthMs(isAd, isLive, playerStatus.getProgress().getMax()));
        clipVariables.put("total_number_of_parts", "" +
                LogVariableBuilder.buildTotalSegments(playerStatus.getLoadContext().getMediaXml(), env.getAccount().getOVPAuthTokenSynchronous()));
        clipVariables.put("classification_type", (LogVariableBuilder.buildNsStCt(
                passthroughVariables.get("ns_st_ct"),
                isLive,
                isAd ? playerStatus.getAd().type : null,
                playerStatus.getLoadContext().getMediaXml().isAudio())));
        clipVariables.put("vidref", LogVariableBuilder.buildVidRef(playerStatus.getLoadContext().getRecommendation(),
                playerStatus.getLoadContext().getRecommendationSource()));
        clipVariables.put("video_absolute_position", "" + playerStatus.getProgress().getCurrent());

        clipVariables.put("video_rebuffering_duration", "" + playerStatus.getBufferingTimeInMs().getValue());
        DevLog.d(TAG, "video_rebuffering_duration " + playerStatus.getBufferingTimeInMs().getValue());
        // Reset after the value is read, so the next event counts buffering from here.
        playerStatus.getBufferingTimeInMs().reset();

        if (isAd) {
            // Only ad events carry the break index.
            clipVariables.put("current_break_index", "" + currentBreak);
        }

        // Speed is floored to one decimal place, so 1.25 becomes 1.2 and 1.99 becomes 1.9.
        clipVariables.put("trickplay_speed",
                "" + BigDecimal.valueOf(playerStatus.getPlaybackSpeed()).setScale(1, RoundingMode.FLOOR).doubleValue());
        // Wall-clock time at the moment the map is built, not when the sender delivers it.
        clipVariables.put("timestamp", "" + System.currentTimeMillis());

        DevLog.d(TAG, "clipVariables: " + clipVariables);

        return clipVariables;
    }

    public HeartBeatSpec getHeartbeatSpec() {
        return heartBeatSpec;
    }
}
