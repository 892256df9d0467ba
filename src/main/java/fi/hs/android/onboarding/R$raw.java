/*
 * Holds keys for raw resource files, which callers open as byte streams through
 * Resources.openRawResource.
 */
package fi.hs.android.onboarding;

public final class R$raw {
    public static final int js_receiver = 2131886576;
    public static final int keep_cronet_api = 2131886577;
    public static final int onboarding_terms_of_use_background = 2131886578;

    private R$raw() {
    }
}
