// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.request.config.utils.Size;

public class AdRequestConfiguration {
    public final String serverUrl;
    public final String profile;
    public final Size playerSize;
    private SiteSectionConfiguration siteSectionConfiguration;
    private VideoAssetConfiguration videoAssetConfiguration;
    private final List<KeyValueConfiguration> keyValues = new ArrayList<>();

    public AdRequestConfiguration(String serverUrl, String profile, Size playerSize) {
        this.serverUrl = serverUrl;
        this.profile = profile;
        this.playerSize = playerSize;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration configuration) {
        siteSectionConfiguration = configuration;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration configuration) {
        videoAssetConfiguration = configuration;
    }

    public void addKeyValueConfiguration(KeyValueConfiguration configuration) {
        keyValues.add(configuration);
    }
}
