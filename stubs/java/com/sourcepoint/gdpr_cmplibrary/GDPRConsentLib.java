// Stand-in for the Sourcepoint GDPR CMP library 5.x, com.sourcepoint.gdpr_cmplibrary (not served by
// any registry), written from its caller fi.hs.android.consent.ConsentProviderImpl. The property's
// message, categories and vendors come from the stand-in consent service (the stand-in server's
// /consent/{property name}, off the main thread); the user's choice is kept in this library's
// SharedPreferences. run() (the check whether a consent message is due) reports a kept choice
// through onConsentReady with no view; with none kept it hands the message view (the message and
// the buttons "Hyväksy kaikki" and "Hylkää kaikki") to onConsentUIReady, then calls onMessageReady.
// showPm() (the user asked for the privacy settings) always hands the view to onConsentUIReady,
// then calls onPMReady. A button keeps the choice and calls onAction, onConsentReady (accept: the
// property's categories and vendors; reject: none; no IAB consent string) and onConsentUIFinished.
// If the service does not answer, onError. Callbacks run on the main thread.
package com.sourcepoint.gdpr_cmplibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import standin.server.Json;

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

    private final String propertyName;
    private final Activity activity;
    private final Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GDPRConsentLib(Builder builder) {
        this.builder = builder;
        propertyName = builder.propertyName;
        activity = builder.activity;
    }

    public static Builder newBuilder(int accountId, String propertyName, int propertyId, String pmId, Activity activity) {
        return new Builder(accountId, propertyName, propertyId, pmId, activity);
    }

    public void run() {
        SharedPreferences kept = activity.getSharedPreferences("gdpr_cmplibrary", Context.MODE_PRIVATE);
        if (kept.contains("categories")) {
            mainHandler.post(() -> {
                if (builder.onConsentReady != null) builder.onConsentReady.run(consent(kept.getStringSet("categories", null), kept.getStringSet("vendors", null)));
            });
        } else show(builder.onMessageReady);
    }

    public void showPm() {
        show(builder.onPMReady);
    }

    /** Fetches the property off the main thread, then hands its message view to onConsentUIReady and calls {@code ready}. */
    private void show(Callback ready) {
        new Thread(() -> {
            Map<?, ?> property;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("standin.port", "18080")
                        + "/consent/" + URLEncoder.encode(propertyName, "UTF-8")).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new java.io.IOException("HTTP " + connection.getResponseCode());
                try (InputStream in = connection.getInputStream()) {
                    property = (Map<?, ?>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (builder.onError != null) builder.onError.run(new ConsentLibException("No consent message: " + e));
                });
                return;
            }
            mainHandler.post(() -> {
                View view = view(property);
                if (builder.onConsentUIReady != null) builder.onConsentUIReady.run(view);
                if (ready != null) ready.run();
            });
        }, "gdpr-cmp").start();
    }

    /** The message at the bottom: its text over the accept and reject buttons. */
    @SuppressWarnings("unchecked")
    private View view(Map<?, ?> property) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.BOTTOM);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(activity);
        text.setTextColor(Color.BLACK);
        text.setText((String) property.get("message"));
        panel.addView(text);
        for (boolean accept : new boolean[] {true, false}) {
            Button button = new Button(activity);
            button.setText(accept ? "Hyväksy kaikki" : "Hylkää kaikki");
            button.setOnClickListener(v -> choose(accept ? ActionTypes.ACCEPT_ALL : ActionTypes.REJECT_ALL,
                    accept ? new HashSet<>((List<String>) property.get("categories")) : Set.of(),
                    accept ? new HashSet<>((List<String>) property.get("vendors")) : Set.of(), view));
            panel.addView(button);
        }
        view.addView(panel);
        return view;
    }

    private void choose(ActionTypes action, Set<String> categories, Set<String> vendors, View view) {
        activity.getSharedPreferences("gdpr_cmplibrary", Context.MODE_PRIVATE).edit()
                .putStringSet("categories", categories).putStringSet("vendors", vendors).apply();
        if (builder.onAction != null) builder.onAction.run(action);
        if (builder.onConsentReady != null) builder.onConsentReady.run(consent(categories, vendors));
        if (builder.onConsentUIFinished != null) builder.onConsentUIFinished.run(view);
    }

    /** The consent to these categories and vendors: each vendor is granted each category. */
    private static GDPRUserConsent consent(Set<String> categories, Set<String> vendors) {
        GDPRUserConsent consent = new GDPRUserConsent();
        consent.acceptedCategories = new ArrayList<>(categories);
        consent.acceptedVendors = new ArrayList<>(vendors);
        for (String vendor : vendors) {
            GDPRUserConsent.VendorGrant grant = new GDPRUserConsent.VendorGrant();
            grant.vendorGrant = true;
            for (String category : categories) grant.purposeGrants.put(category, true);
            consent.vendorGrants.put(vendor, grant);
        }
        return consent;
    }

    public static class Builder {
        private final String propertyName;
        private final Activity activity;
        OnConsentUIReadyCallback onConsentUIReady;
        OnConsentUIFinishedCallback onConsentUIFinished;
        Callback onMessageReady;
        Callback onPMReady;
        OnActionCallback onAction;
        OnConsentReadyCallback onConsentReady;
        OnErrorCallback onError;

        Builder(int accountId, String propertyName, int propertyId, String pmId, Activity activity) {
            this.propertyName = propertyName;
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
