// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class VideoAssetConfiguration {
    public final String id;
    public final IConstants.IdType idType;
    public final double duration;
    public final IConstants.VideoAssetDurationType durationType;
    public final IConstants.VideoAssetAutoPlayType autoPlayType;

    public VideoAssetConfiguration(String id, IConstants.IdType idType, int duration,
            IConstants.VideoAssetDurationType durationType, IConstants.VideoAssetAutoPlayType autoPlayType) {
        this.id = id;
        this.idType = idType;
        this.duration = duration;
        this.durationType = durationType;
        this.autoPlayType = autoPlayType;
    }
}
