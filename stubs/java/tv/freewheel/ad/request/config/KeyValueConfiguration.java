// Stand-in for the FreeWheel AdManager SDK (tv.freewheel.*, not served by any registry): only the
// members the video player calls. It never contacts an ad server and answers every request with no ads.
package tv.freewheel.ad.request.config;

public class KeyValueConfiguration {
    public final String key;
    public final String value;

    public KeyValueConfiguration(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
