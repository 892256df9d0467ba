package fi.fenravo.kit.sanomakit_base;

import android.content.Context;

import fi.fenravo.kit.sanomakit_base.consent.ConsentManager;

/**
 * Entry point of the kit: init sets up the shared parts (consent) once, and the instance gives
 * the app access to them.
 */
public final class FenravoKit {

    /** Debug output of the kit and of the SDKs it drives. */
    public static final boolean DEBUG = false;

    public interface InitializationListener {
        void onInitialized();
    }

    private static FenravoKit instance;

    private FenravoKit() {
    }

    /**
     * Initializes the kit with the application context; the listener is called once the kit is
     * ready, so getInstance() can be used in it.
     */
    public static synchronized void init(Context context, InitializationListener listener) {
        if (instance == null) {
            ConsentManager.getInstance().initialize(context.getApplicationContext());
            instance = new FenravoKit();
        }
        if (listener != null) {
            listener.onInitialized();
        }
    }

    public static synchronized FenravoKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FenravoKit.init must be called first");
        }
        return instance;
    }

    public void useIABConsent(boolean useIABConsent) {
        ConsentManager.getInstance().setUseIABConsent(useIABConsent);
    }

    public String getLatestIABConsentString() {
        return ConsentManager.getInstance().getLatestIABConsentString();
    }
}
