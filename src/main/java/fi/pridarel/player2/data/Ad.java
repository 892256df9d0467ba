/*
 * Holds one ad's id, type, durations and flags, and builds it from a FreeWheel ad instance in
 * parseAd. parseAd walks the ad's slot, totalling the durations of its non-sponsored ads and those
 * placed before this ad. It switches the type to sponsroll when the ad unit is listed in the
 * media's sponsored ids. Equality and hashing use only the id, and "-1" marks the no-ad
 * placeholder. AdType ties each ad kind to the start and end events that the analytics listener
 * logs.
 */
package fi.pridarel.player2.data;

import android.content.res.Resources;

import fi.pridarel.core.gatling.data.MediaXml;
import fi.pridarel.player.R;
import fi.pridarel.player2.analytics.types.LogEventType;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.freewheel.ad.AdInstance;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.ICreativeRendition;
import tv.freewheel.ad.interfaces.ISlot;

@Deprecated
public final class Ad {

    public final String id;
    public final int slotPreWatched;
    public final int slotDuration;
    public final int instanceDuration;
    public final int adPosition;
    public final boolean vpaid;
    public final boolean sponsored;
    public final Ad.AdType type;

    /**
     * Two ads are equal when their ids match, whatever their other fields. A null id would throw
     * here and in hashCode.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            Ad ad = (Ad)o;
            return this.id.equals(ad.id);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * Takes adPosition from its argument and leaves both slot durations at zero.
     */
    public Ad(String id, Ad.AdType adType, int adPosition, int unusedIndex, int adDuration, boolean vpaid, boolean sponsored) {
        this.id = id;
        this.slotPreWatched = 0;
        this.slotDuration = 0;
        this.instanceDuration = adDuration;
        this.adPosition = adPosition;
        this.type = adType;
        this.vpaid = vpaid;
        this.sponsored = sponsored;
    }

    /**
     * Keeps the slot durations and always sets adPosition to 0; parseAd builds ads in this form.
     */
    public Ad(String id, Ad.AdType adType, int adDuration, int slotDuration, int slotPreWatched, boolean vpaid, boolean sponsored, boolean unusedFlag) {
        this.id = id;
        this.slotPreWatched = slotPreWatched;
        this.slotDuration = slotDuration;
        this.instanceDuration = adDuration;
        this.adPosition = 0;
        this.type = adType;
        this.vpaid = vpaid;
        this.sponsored = sponsored;
    }

    public static Ad parseAd(MediaXml mediaXml, IAdInstance adInstance, Ad.AdType adType) {

        ISlot slot = adInstance.getSlot();
        // If the ad is not in its slot's list, indexOf gives -1, so no duration counts as
        // pre-watched.
        int index = slot.getAdInstances().indexOf(adInstance);
        int slotDuration = 0;
        int slotPreWatched = 0;

        // Sum durations of non-sponsored ads in the slot, and of those before this ad
        for(int i = 0; i < slot.getAdInstances().size(); ++i) {
            IAdInstance instance = slot.getAdInstances().get(i);

            if(!isSponsored(mediaXml, instance)) {
                int dur = parseDuration(instance);

                slotDuration += dur;

                if(i < index) {
                    slotPreWatched += dur;
                }
            }
        }

        int dur = parseDuration(adInstance);
        // Any active rendition whose content type lacks the substring "video" is flagged as vpaid.
        boolean vpaid = !adInstance.getActiveCreativeRendition().getContentType().contains("video");
        boolean sponsored = isSponsored(mediaXml, adInstance);
        String id = "" + adInstance.getAdId();
        // Sponsorship overrides the type the caller passed.
        Ad.AdType actualType = sponsored ? Ad.AdType.sponsroll : adType;

        return new Ad(id, actualType, dur, slotDuration, slotPreWatched, vpaid, sponsored, true);
    }

    public static int parseDuration(IAdInstance instance) {
        List<ICreativeRendition> crs = instance.getAllCreativeRenditions();
        ICreativeRendition cr = crs.size() > 0 ? crs.get(0) : null;
        // The duration is cast to long before conversion, so any fractional seconds are dropped;
        // 15 becomes 15000 ms.
        int dur = (int)TimeUnit.SECONDS.toMillis((long)instance.getDuration());

        // A zero duration on the instance falls back to its first rendition, or to 0 when it has
        // none.
        if(dur == 0) {
            dur = (int)TimeUnit.SECONDS.toMillis((long)(cr != null ?  cr.getDuration() : 0));
        }

        return dur;
    }

    public static boolean isSponsored(MediaXml mediaXml, IAdInstance adInstance) {
        // Only concrete AdInstance objects can be checked; any other IAdInstance counts as not
        // sponsored.
        return adInstance instanceof AdInstance && mediaXml.getFreeWheelSponsoredIds().contains(((AdInstance)adInstance).ad.adUnit);
    }

    public boolean isValid() {
        // Empty ids and the "-1" placeholder id both count as invalid.
        return !this.id.isEmpty() && !this.id.equals("-1");
    }

    public static Ad getNoAdInstance() {
        // Its id is "-1", so isValid() returns false for it.
        return new Ad("-1", AdType.preroll, 0, 1, 0, false, false);
    }

    public static String adTextSimple(Resources res, Ad adInstance) {
        return adInstance.type == Ad.AdType.sponsroll ? res.getString(R.string.sponsor_title_simple) : res.getString(R.string.ad_title_simple);
    }

    /**
     * Example: 3725000 ms gives 3725 s, 62 min and 1 h, formatted as "1:02:05". 65000 ms has no
     * hours and gives "1:05".
     */
    public static String format(long ms) {
        long seconds = ms / 1000L;
        long minutes = seconds / 60L;
        long hours = minutes / 60L;
        Object[] args = new Object[]{Long.valueOf(minutes % 60L), Long.valueOf(seconds % 60L)};
        String timeFormat = String.format(hours > 0L ? "%02d:%02d" : "%d:%02d", args);

        return hours > 0L ? hours + ":" + timeFormat : timeFormat;
    }

    /**
     * adStarted and adEnded in the analytics listener read these event pairs through
     * getStartedEvent and getEndedEvent.
     */
    public enum AdType {
        preroll(LogEventType.PREROLL_STARTED, LogEventType.PREROLL_ENDED),
        sponsroll(LogEventType.SPONSROLL_STARTED, LogEventType.SPONSROLL_ENDED),
        midroll(LogEventType.MIDROLL_STARTED, LogEventType.MIDROLL_ENDED),
        postroll(LogEventType.POSTROLL_STARTED, LogEventType.POSTROLL_ENDED);

        private final LogEventType startedEvent;
        private final LogEventType endedEvent;

        AdType(LogEventType startedEvent, LogEventType endedEvent) {
            this.startedEvent = startedEvent;
            this.endedEvent = endedEvent;
        }

        public LogEventType getEndedEvent() {
            return this.endedEvent;
        }

        public LogEventType getStartedEvent() {
            return this.startedEvent;
        }
    }
}
