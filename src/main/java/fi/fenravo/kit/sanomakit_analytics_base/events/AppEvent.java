/*
 * An analytics event that records which of four app lifecycle steps happened, read back with
 * getType.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * An app lifecycle event.
 */
public class AppEvent extends Event {

    private static final long serialVersionUID = 1L;

    public enum AppEventType {
        Launch, Activation, Deactivation, Close
    }

    private final AppEventType type;

    public AppEvent(AppEventType type) {
        this.type = type;
    }

    public AppEventType getType() {
        return type;
    }
}
