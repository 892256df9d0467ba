// Stand-in for androidx.mediarouter (not served by any registry here): only the members the Cast
// code calls. It knows no routes but the default (local) one, so nothing can be cast; a selector
// takes its control categories and keeps none.
package androidx.mediarouter.media;

public final class MediaRouteSelector {
    MediaRouteSelector() {
    }

    public static final class Builder {
        public Builder addControlCategory(String category) {
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector();
        }
    }
}
