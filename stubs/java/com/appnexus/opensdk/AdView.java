// Stand-in for the AppNexus (Xandr) Mobile SDK, com.appnexus.opensdk (not served by any registry),
// written from its callers: fi.fenravo.kit.sanomakit_advertisement and fi.hs.android.appnexus.
// An ad view. No ad server is reachable: every load ends in onAdRequestFailed(UNABLE_TO_FILL),
// posted to the main thread, so the app goes on as it does when no ad is available.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AdView extends FrameLayout {

    private int memberId;
    private String inventoryCode;
    private AdListener adListener;
    private AppEventListener appEventListener;
    private ANClickThroughAction clickThroughAction = ANClickThroughAction.OPEN_DEVICE_BROWSER;
    private final List<Pair<String, String>> customKeywords = new ArrayList<>();
    private boolean destroyed;

    protected AdView(Context context) {
        super(context);
    }

    public void setInventoryCodeAndMemberID(int memberId, String inventoryCode) {
        this.memberId = memberId;
        this.inventoryCode = inventoryCode;
    }

    public String getInventoryCode() {
        return inventoryCode;
    }

    public int getCreativeWidth() {
        return 0;
    }

    public int getCreativeHeight() {
        return 0;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public void setClickThroughAction(ANClickThroughAction clickThroughAction) {
        this.clickThroughAction = clickThroughAction;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new Pair<>(key, value));
    }

    public void clearCustomKeywords() {
        customKeywords.clear();
    }

    /** @return whether a request was started */
    public boolean loadAd() {
        if (destroyed || inventoryCode == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdRequestFailed(this, ResultCode.UNABLE_TO_FILL);
            }
        });
        return true;
    }

    public void activityOnDestroy() {
        destroyed = true;
    }
}
