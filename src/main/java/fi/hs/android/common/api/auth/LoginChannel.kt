package fi.hs.android.common.api.auth

/**
 * How the user logged in; key is the analytics label.
 */
enum class LoginChannel(val key: String) {
    SINGLE_SIGN_ON("sso"),
    FACEBOOK("facebook"),
    GOOGLE("google"),
    UNKNOWN("unknown"),
}
