// Stand-in for Google Cast (play-services-cast / play-services-cast-framework, not served by any
// registry here): only the members the Cast code calls. There are no cast devices, so no session
// ever starts.
package com.google.android.gms.cast.framework;

public class CastOptions {
    private final String receiverApplicationId;
    private final boolean stopReceiverApplicationWhenEndingSession;

    CastOptions(String receiverApplicationId, boolean stopReceiverApplicationWhenEndingSession) {
        this.receiverApplicationId = receiverApplicationId;
        this.stopReceiverApplicationWhenEndingSession = stopReceiverApplicationWhenEndingSession;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public boolean getStopReceiverApplicationWhenEndingSession() {
        return stopReceiverApplicationWhenEndingSession;
    }

    public static class Builder {
        private String receiverApplicationId;
        private boolean stopReceiverApplicationWhenEndingSession;

        public Builder setReceiverApplicationId(String applicationId) {
            receiverApplicationId = applicationId;
            return this;
        }

        public Builder setStopReceiverApplicationWhenEndingSession(boolean stop) {
            stopReceiverApplicationWhenEndingSession = stop;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(receiverApplicationId, stopReceiverApplicationWhenEndingSession);
        }
    }
}
