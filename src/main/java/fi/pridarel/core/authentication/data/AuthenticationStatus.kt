/*
 * Open base type that session states such as Authenticated extend.
 */
package fi.pridarel.core.authentication.data

open class AuthenticationStatus
