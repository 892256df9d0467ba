/*
 * The two kinds of user interaction a UserInteractionEvent reports.
 */
package fi.fenravo.kit.sanomakit_analytics_chartbeat.events;

public enum UserInteractionEventType {
    USER_INTERACTED, USER_TYPED
}
