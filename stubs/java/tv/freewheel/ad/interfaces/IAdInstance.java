// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.ad.interfaces;

import java.util.List;

public interface IAdInstance {
    double getPlayheadTime();

    double getDuration();

    ISlot getSlot();

    ICreativeRendition getActiveCreativeRendition();

    int getAdId();

    List<ICreativeRendition> getAllCreativeRenditions();
}
