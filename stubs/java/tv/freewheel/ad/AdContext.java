// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;

/**
 * An ad context whose requests complete (on the main thread) with an empty ad response: no slots.
 */
public class AdContext implements IAdContext {
    /** The response of the last completed request, null before one completes. */
    public Object adResponse;

    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IConstants constants = new Constants();
    private FrameLayout videoDisplayBase;
    private boolean disposed;

    /**
     * The volume is discarded here, while the FreeWheel SDK applies it to the ads it plays.
     */
    @Override
    public void setAdVolume(float volume) {
    }

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void registerVideoDisplayBase(FrameLayout base) {
        videoDisplayBase = base;
    }

    public FrameLayout getTemporalSlotBase() {
        return videoDisplayBase;
    }

    @Override
    public void setActivityState(IConstants.ActivityState state) {
    }

    @Override
    public void setVideoState(IConstants.VideoState state) {
    }

    @Override
    public IConstants getConstants() {
        return constants;
    }

    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
        // Both arguments are ignored: unlike the FreeWheel SDK, which sends the request to an ad
        // server and can time out, this request always succeeds on a later turn of the main
        // thread, and a dispose() before then drops it with no event.
        handler.post(() -> {
            if (disposed) return;
            dispatch(constants.EVENT_REQUEST_INITIATED(), Collections.emptyMap());
            adResponse = new Object();
            Map<String, Object> data = new HashMap<>();
            data.put(constants.INFO_KEY_SUCCESS(), "true");
            dispatch(constants.EVENT_REQUEST_COMPLETE(), data);
        });
    }

    public List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass) {
        return new ArrayList<>();
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    @Override
    public void dispose() {
        disposed = true;
        listeners.clear();
        videoDisplayBase = null;
    }

    private void dispatch(String type, Map<String, Object> data) {
        List<IEventListener> list = listeners.get(type);
        if (list == null) return;
        IEvent event = new IEvent() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public Map<String, Object> getData() {
                return data;
            }
        };
        for (IEventListener listener : new ArrayList<>(list)) {
            listener.run(event);
        }
    }

    private static final class Constants implements IConstants {
        public String EVENT_REQUEST_INITIATED() { return "requestInitiated"; }
        public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
        public String EVENT_SLOT_STARTED() { return "slotStarted"; }
        public String EVENT_SLOT_ENDED() { return "slotEnded"; }
        public String EVENT_ERROR() { return "error"; }
        public String EVENT_AD_IMPRESSION() { return "defaultImpression"; }
        public String EVENT_AD_IMPRESSION_END() { return "adEnd"; }
        public String EVENT_AD_RESUME() { return "_resume"; }
        public String EVENT_AD_PAUSE() { return "_pause"; }
        public String INFO_KEY_SUCCESS() { return "success"; }
    }
}
