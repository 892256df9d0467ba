package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * The user's login and subscription state. The ordinal is the value sent (the backend's legacy
 * subscription info number), so the order is fixed.
 */
public enum UserInfoParameter {
    NOT_LOGGED_IN,
    LOGGED_IN,
    LOGGED_IN_AND_SUBSCRIBED,
    LOGGED_IN_AND_SUBSCRIBED_COMBO,
    LOGGED_IN_AND_SUBSCRIBED_EXTRA
}
