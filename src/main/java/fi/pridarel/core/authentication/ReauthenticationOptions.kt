package fi.pridarel.core.authentication

/**
 * How far a re-authentication goes; FullReauthentication renews every session.
 */
sealed class ReauthenticationOptions {
    object FullReauthentication : ReauthenticationOptions()
}
