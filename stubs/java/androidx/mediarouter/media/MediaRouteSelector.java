// Stand-in for androidx.mediarouter (not served by any registry here): only the members the Cast
// code calls. It knows no routes but the default (local) one, so nothing can be cast.
package androidx.mediarouter.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> controlCategories;

    MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = Collections.unmodifiableList(controlCategories);
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            if (!categories.contains(category)) categories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(categories));
        }
    }
}
