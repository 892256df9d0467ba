package fi.fenravo.kit.sanomakit_analytics_base;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * How the user got to a view (a click, a notification, a swipe...). One shared instance per
 * standard reference; its value is the string that analytics and intents carry.
 */
public class ActionRef implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum StandardActionRef {
        Click, Notif, Widget, SwipeRightArticle, SwipeLeftArticle, SwipeRight, SwipeLeft, SwipeRightCat, SwipeLeftCat
    }

    private static final Map<StandardActionRef, ActionRef> INSTANCES = new EnumMap<>(StandardActionRef.class);

    private final String value;

    private ActionRef(String value) {
        this.value = value;
    }

    public static synchronized ActionRef getInstance(StandardActionRef standardActionRef) {
        ActionRef actionRef = INSTANCES.get(standardActionRef);
        if (actionRef == null) {
            actionRef = new ActionRef(standardActionRef.name());
            INSTANCES.put(standardActionRef, actionRef);
        }
        return actionRef;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
