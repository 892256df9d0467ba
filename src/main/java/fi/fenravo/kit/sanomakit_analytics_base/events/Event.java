package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base of every analytics event: custom parameters for all backends or for one backend type, the
 * backend types it may go to (all when never restricted) and the user's subscription info.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> customParameters = new HashMap<>();
    private final EnumMap<BackendType, HashMap<String, String>> backendParameters = new EnumMap<>(BackendType.class);
    private EnumSet<BackendType> allowedBackendTypes;
    private UserInfoParameter info;

    /** Adds a parameter for every backend; a null value removes it. */
    public void addCustomParameter(String key, String value) {
        put(customParameters, key, value);
    }

    /** Adds a parameter for one backend type only; a null value removes it. */
    public void addCustomParameter(BackendType backendType, String key, String value) {
        HashMap<String, String> parameters = backendParameters.get(backendType);
        if (parameters == null) {
            parameters = new HashMap<>();
            backendParameters.put(backendType, parameters);
        }
        put(parameters, key, value);
    }

    private static void put(Map<String, String> parameters, String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
    }

    /** The parameters for every backend. */
    public Map<String, String> getCustomParameters() {
        return customParameters;
    }

    /** The parameters for every backend together with those for this type (which win). */
    public Map<String, String> getCustomParameters(BackendType backendType) {
        Map<String, String> parameters = new HashMap<>(customParameters);
        HashMap<String, String> own = backendParameters.get(backendType);
        if (own != null) {
            parameters.putAll(own);
        }
        return parameters;
    }

    public void setAllowedBackendTypes(BackendType... backendTypes) {
        allowedBackendTypes = EnumSet.noneOf(BackendType.class);
        allowedBackendTypes.addAll(Arrays.asList(backendTypes));
    }

    public boolean canSendForBackendType(BackendType backendType) {
        return allowedBackendTypes == null || allowedBackendTypes.contains(backendType);
    }

    public UserInfoParameter getInfo() {
        return info;
    }

    public void setInfo(UserInfoParameter info) {
        this.info = info;
    }
}
