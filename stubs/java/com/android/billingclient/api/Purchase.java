// Stand-in for Play Billing's Purchase (not served by any registry). The stand-in BillingClient
// makes only pending ones: nothing is paid here.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {}
    }

    private final String purchaseToken;
    private final List<String> skus;
    private final int purchaseState;
    private final boolean autoRenewing;

    Purchase(String purchaseToken, List<String> skus, int purchaseState, boolean autoRenewing) {
        this.purchaseToken = purchaseToken;
        this.skus = skus;
        this.purchaseState = purchaseState;
        this.autoRenewing = autoRenewing;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getSkus() {
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
