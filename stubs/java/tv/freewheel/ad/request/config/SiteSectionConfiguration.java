// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class SiteSectionConfiguration {
    public final String id;
    public final IConstants.IdType idType;

    public SiteSectionConfiguration(String id, IConstants.IdType idType) {
        this.id = id;
        this.idType = idType;
    }
}
