package fi.fenravo.kit.sanomakit_analytics_base.backend;

import android.content.Context;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.util.PropertiesUtils;

import java.io.IOException;
import java.util.Properties;

/**
 * This class is the base class of the generic backend client implementation.
 * Inherited by the implementing backend client classes.
 */
public abstract class BackendBase implements Backend {

    public Properties props = null;
    public String propertiesFileName;
    public String mLoginId;

    /**
     * Initialize() may replace this name after construction, but only before the properties are
     * first read.
     */
    public BackendBase(String propertiesFileName) {
        this.propertiesFileName = propertiesFileName;
    }

    /**
     * Updates the login information:
     *
     * @param userId    the login id of the user
     * @param loginType the type of login
     */
    public void updateLoginInfo(String userId, Engine.LoginType loginType) {
        // loginType is ignored here; only the id is kept.
        mLoginId = userId;
    }

    public void setShogunIdMD5(String md5id) {
        // Not Implemented by default
    }

    // AdId from Fenravo Backends
    public String fenravoAdId;
    public void setFenravoAdId(String fenravoId) {
         fenravoAdId = fenravoId;
    }

    /**
     * @param context             Context to read 'key=value' pair properties from.
     * @param backendClientName   Backend to initialize
     * @param propertiesFilename  The name of the properties file to use
     * @return Returns the initialized proper binder, wrapped around selected library. If binder fails initialize, method returns null object.
     */
    public static Backend initialize(Context context, String backendClientName, String propertiesFilename) throws BackEndInitializationException {
        BackendBase backendClient = null;
        try {
            // The class needs a public no-argument constructor for newInstance to work.
            backendClient = (BackendBase) Class.forName(backendClientName).newInstance();
            // The override must come before hasPropertiesFile, because that call caches the
            // properties it reads.
            if (!TextUtils.isEmpty(propertiesFilename)) {
                backendClient.propertiesFileName = propertiesFilename;
            }
            // This check loads and caches props, so initializeFromConfigFile reuses them without
            // reading the file again.
            if (backendClient.hasPropertiesFile(context)) {
                return backendClient.initializeFromConfigFile(context);
            }
        } catch (final ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to initialize backend.", e);
        }
        return null;
    }

    /**
     * @return The filename of the properties file
     */
    public final String getPropertiesFileName() {
        return propertiesFileName;
    }

    /**
     * Check if the backend has property file in the project.
     *
     * @param context Context to read 'key=value' pair properties from.
     * @return True if the backend has property file in the project.
     */
    public final boolean hasPropertiesFile(Context context) {
        try {
            // An IOException is logged and counts as no file.
            return getProperties(context, getPropertiesFileName()) != null;
        } catch (IOException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to open " + getPropertiesFileName() + " property file", e);
        }
        return false;
    }

    /**
     * @param context Application context
     * @return a Properties object
     */
    public final Properties getProperties(Context context) throws BackEndInitializationException {
        try {
            // An IOException is logged and null is returned; it is never rethrown as
            // BackEndInitializationException.
            return getProperties(context, getPropertiesFileName());
        } catch (IOException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to open property file.", e);
        }
        return null;
    }

    /**
     * @param context          Application context
     * @param propertiesFilter The filter of the name of the properties file
     * @return a Properties object
     */
    public final Properties getProperties(Context context, String propertiesFilter) throws IOException {
        // The first non-null result is cached, and later calls return it whatever filter they
        // pass. A null result is not cached, so the file is read again on the next call.
        if (props == null) {
            props = PropertiesUtils.readProperties(propertiesFilter, context);
        }

        return props;
    }

    /**
     * Should the event be processed
     *
     * @param event what we should check to be sent
     * @return true if sending to that backend type is relevant
     */
    public boolean shouldSendEventToBackend(Event event) {
        // Null events are never sent.
        return event != null && event.canSendForBackendType(getBackendType());
    }

    public void log(String tag, String msg) {
        // Only msg reaches the logger, at DEBUG level; tag is dropped.
        SKLogger.log(SKLogger.LogType.DEBUG, msg);
    }

    public abstract BackendType getBackendType();

    /**
     * Override only in backends that require specific set up for strict mode
     */
    public void setStrictMode(boolean strictModeEnabled) {

    }


    @Override
    public void shutdown() {
        // default NOOP
    }

    public void setDeviceIdAllowed(boolean allowed) {
    }

}
