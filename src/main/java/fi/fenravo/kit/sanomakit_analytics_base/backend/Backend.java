package fi.fenravo.kit.sanomakit_analytics_base.backend;

import android.content.Context;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import org.json.JSONException;

/**
 * One analytics backend that the Engine sends events to.
 */
public interface Backend {

    /**
     * Sets the backend up from its properties file (see BackendType's default property name).
     */
    Backend initializeFromConfigFile(Context context) throws BackEndInitializationException;

    void sendData(Event event) throws JSONException;

    void shutdown();

    class BackEndInitializationException extends Exception {

        private static final long serialVersionUID = 1L;

        public BackEndInitializationException(String message) {
            super(message);
        }
    }
}
