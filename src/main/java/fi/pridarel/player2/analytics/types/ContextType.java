package fi.pridarel.player2.analytics.types;

/**
 * The receivers an analytics event can be sent to.
 */
public enum ContextType {
    PRIDAREL
}
