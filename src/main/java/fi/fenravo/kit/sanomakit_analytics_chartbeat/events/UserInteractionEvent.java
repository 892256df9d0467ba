package fi.fenravo.kit.sanomakit_analytics_chartbeat.events;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

/**
 * The user touched or typed in the app (Chartbeat counts engaged time from these).
 */
public class UserInteractionEvent extends Event {

    private static final long serialVersionUID = 1L;

    private UserInteractionEventType type;

    public UserInteractionEventType getType() {
        return type;
    }

    public void setType(UserInteractionEventType type) {
        this.type = type;
    }
}
