// Stand-in for the AppNexus (Xandr) Mobile SDK, com.appnexus.opensdk (not served by any registry),
// written from its callers: fi.fenravo.kit.sanomakit_advertisement and fi.hs.android.appnexus.
// A creative size in dp.
package com.appnexus.opensdk;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
