// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    void setAdVolume(float volume);

    void setActivity(Activity activity);

    void registerVideoDisplayBase(FrameLayout base);

    void setActivityState(IConstants.ActivityState state);

    void setVideoState(IConstants.VideoState state);

    IConstants getConstants();

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    void addEventListener(String eventType, IEventListener listener);

    void dispose();
}
