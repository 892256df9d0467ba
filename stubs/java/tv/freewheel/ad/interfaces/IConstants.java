// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    enum TimePositionClass { PREROLL, MIDROLL, POSTROLL }

    enum IdType { CUSTOM }

    enum VideoAssetDurationType { EXACT }

    enum VideoAssetAutoPlayType { ATTENDED }

    enum VideoState { PLAYING, PAUSED, COMPLETED, STOPPED }

    enum ActivityState { CREATED, STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

    String EVENT_REQUEST_INITIATED();

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_ERROR();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_IMPRESSION_END();

    String EVENT_AD_RESUME();

    String EVENT_AD_PAUSE();

    String INFO_KEY_SUCCESS();
}
