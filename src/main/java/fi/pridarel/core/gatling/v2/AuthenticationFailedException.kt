/*
 * Carries no message or cause; only its type signals the failure.
 */
package fi.pridarel.core.gatling.v2

class AuthenticationFailedException : Exception()
