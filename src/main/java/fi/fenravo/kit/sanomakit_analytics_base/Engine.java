package fi.fenravo.kit.sanomakit_analytics_base;

import android.content.Context;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_base.SKLogger;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The analytics engine: holds the initialized backends and hands every event to each of them
 * (each backend decides whether the event is meant for it).
 */
public final class Engine {

    /** Debug logging of the backends. Set before init. */
    public static boolean DEBUG = false;

    /** Whether the Ratas backend is wanted. Set before init. */
    public static boolean USE_RATAS = false;

    public enum LoginType {
        LOGIN_TYPE_NONE
    }

    private static final Engine INSTANCE = new Engine();

    private final Map<BackendType, Backend> backends = new EnumMap<>(BackendType.class);
    // Events are sent one at a time, in order, off the caller's thread.
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "analytics-engine");
        thread.setDaemon(true);
        return thread;
    });

    private Engine() {
    }

    public static Engine getInstance() {
        return INSTANCE;
    }

    /**
     * Initializes the given backends from their properties files. A backend whose client class or
     * properties file is missing is left out.
     */
    public static void init(Context context, BackendType... backendTypes) throws Backend.BackEndInitializationException {
        for (BackendType type : backendTypes) {
            Backend backend = BackendBase.initialize(context, type.getBackendClientName(), type.getDefaultPropertyName());
            if (backend != null) {
                synchronized (INSTANCE) {
                    INSTANCE.backends.put(type, backend);
                }
            }
        }
    }

    /** The initialized backend of that type, or null. */
    public synchronized Backend getBackend(BackendType type) {
        return backends.get(type);
    }

    public static void send(Event event) {
        send(event, true);
    }

    /**
     * @param async true to send on the engine's sender thread, false to send on the calling thread
     */
    public static void send(final Event event, boolean async) {
        if (event == null) {
            return;
        }
        final List<Backend> targets = INSTANCE.backendList();
        Runnable sending = () -> {
            for (Backend backend : targets) {
                try {
                    backend.sendData(event);
                } catch (Exception e) {
                    SKLogger.log(SKLogger.LogType.ERROR, "Failed to send " + event.getClass().getSimpleName()
                            + " to " + backend.getClass().getSimpleName(), e);
                }
            }
        };
        if (async) {
            INSTANCE.sender.execute(sending);
        } else {
            sending.run();
        }
    }

    /** The app came to the foreground (its Activation event is sent first). */
    public static void activate() {
        SKLogger.log(SKLogger.LogType.DEBUG, "Engine activated");
    }

    /** The app went to the background (its Deactivation event is sent first). */
    public static void deactivate() {
        SKLogger.log(SKLogger.LogType.DEBUG, "Engine deactivated");
    }

    /**
     * Passes the login to every backend.
     *
     * @param sendLoginEvent kept for the kit's API; none of the backends here has a login event
     */
    public static void setLogin(String userId, LoginType loginType, boolean sendLoginEvent) {
        for (Backend backend : INSTANCE.backendList()) {
            if (backend instanceof BackendBase) {
                ((BackendBase) backend).updateLoginInfo(userId, loginType);
            }
        }
    }

    public static void setShogunIdMD5(String md5id) {
        for (Backend backend : INSTANCE.backendList()) {
            if (backend instanceof BackendBase) {
                ((BackendBase) backend).setShogunIdMD5(md5id);
            }
        }
    }

    public void setFenravoAdId(String fenravoAdId) {
        for (Backend backend : backendList()) {
            if (backend instanceof BackendBase) {
                ((BackendBase) backend).setFenravoAdId(fenravoAdId);
            }
        }
    }

    /** Whether the user has opted in to the use of the device id: the kit offers no such opt-in. */
    public boolean isOptedInDeviceId() {
        return false;
    }

    private synchronized List<Backend> backendList() {
        return new ArrayList<>(backends.values());
    }
}
