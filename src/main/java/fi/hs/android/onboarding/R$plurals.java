/*
 * Holds the single plural-string key, which callers pass to getQuantityString with a count.
 */
package fi.hs.android.onboarding;

public final class R$plurals {
    public static final int mtrl_badge_content_description = 2131820570;

    private R$plurals() {
    }
}
