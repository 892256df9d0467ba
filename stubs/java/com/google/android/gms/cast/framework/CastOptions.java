// Stand-in for Google Cast (play-services-cast / play-services-cast-framework, not served by any
// registry here): only the members the Cast code calls. There are no cast devices, so no session
// ever starts; the options are taken and not kept.
package com.google.android.gms.cast.framework;

public class CastOptions {
    CastOptions() {
    }

    public static class Builder {
        public Builder setReceiverApplicationId(String applicationId) {
            return this;
        }

        public Builder setStopReceiverApplicationWhenEndingSession(boolean stop) {
            return this;
        }

        public CastOptions build() {
            return new CastOptions();
        }
    }
}
