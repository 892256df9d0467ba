// Stand-in for the Sourcepoint GDPR CMP library 5.x, com.sourcepoint.gdpr_cmplibrary (not served by
// any registry), written from its caller fi.hs.android.consent.ConsentProviderImpl. There is
// no consent server here, and the user has made no choice yet: run() (the check whether a consent
// message is due) shows no dialog and ends in onError, so nothing is recorded and the next check
// asks again; showPm() (the user asked for the privacy settings) hands an empty privacy-manager view
// to onConsentUIReady and then calls onPMReady. Callbacks run on the main thread.
package com.sourcepoint.gdpr_cmplibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class GDPRConsentLib {

    public interface OnConsentUIReadyCallback {
        void run(View view);
    }

    public interface OnConsentUIFinishedCallback {
        void run(View view);
    }

    public interface Callback {
        void run();
    }

    public interface OnActionCallback {
        void run(ActionTypes actionType);
    }

    public interface OnConsentReadyCallback {
        void run(GDPRUserConsent consent);
    }

    public interface OnErrorCallback {
        void run(ConsentLibException error);
    }

    public final int accountId;
    public final String propertyName;
    public final int propertyId;
    public final String pmId;
    private final Activity activity;
    private final Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GDPRConsentLib(Builder builder) {
        this.builder = builder;
        accountId = builder.accountId;
        propertyName = builder.propertyName;
        propertyId = builder.propertyId;
        pmId = builder.pmId;
        activity = builder.activity;
    }

    public static Builder newBuilder(int accountId, String propertyName, int propertyId, String pmId, Activity activity) {
        return new Builder(accountId, propertyName, propertyId, pmId, activity);
    }

    public void run() {
        mainHandler.post(() -> {
            if (builder.onError != null) builder.onError.run(new ConsentLibException("No consent message: consent server not available"));
        });
    }

    public void showPm() {
        mainHandler.post(() -> {
            View view = new FrameLayout(activity);
            if (builder.onConsentUIReady != null) builder.onConsentUIReady.run(view);
            if (builder.onPMReady != null) builder.onPMReady.run();
        });
    }

    public static class Builder {
        private final int accountId;
        private final String propertyName;
        private final int propertyId;
        private final String pmId;
        private final Activity activity;
        OnConsentUIReadyCallback onConsentUIReady;
        OnConsentUIFinishedCallback onConsentUIFinished;
        Callback onMessageReady;
        Callback onPMReady;
        OnActionCallback onAction;
        OnConsentReadyCallback onConsentReady;
        OnErrorCallback onError;

        Builder(int accountId, String propertyName, int propertyId, String pmId, Activity activity) {
            this.accountId = accountId;
            this.propertyName = propertyName;
            this.propertyId = propertyId;
            this.pmId = pmId;
            this.activity = activity;
        }

        public Builder setOnConsentUIReady(OnConsentUIReadyCallback callback) {
            onConsentUIReady = callback;
            return this;
        }

        public Builder setOnConsentUIFinished(OnConsentUIFinishedCallback callback) {
            onConsentUIFinished = callback;
            return this;
        }

        public Builder setOnMessageReady(Callback callback) {
            onMessageReady = callback;
            return this;
        }

        public Builder setOnPMReady(Callback callback) {
            onPMReady = callback;
            return this;
        }

        public Builder setOnAction(OnActionCallback callback) {
            onAction = callback;
            return this;
        }

        public Builder setOnConsentReady(OnConsentReadyCallback callback) {
            onConsentReady = callback;
            return this;
        }

        public Builder setOnError(OnErrorCallback callback) {
            onError = callback;
            return this;
        }

        public GDPRConsentLib build() {
            return new GDPRConsentLib(this);
        }
    }
}
