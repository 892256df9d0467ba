/*
 * Builds a map of user session timeouts from remote config. Each Key in keys is parsed as an
 * optional Duration and paired with its UserSession. getUserSessionTimeouts wraps that map in an
 * anonymous UserSessionTimeouts that delegates every Map call to it, and the Parser extension is a
 * shorthand for that call.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.time.Duration

import fi.hs.android.common.api.config.RemoteConfig.UserSession
import fi.hs.android.common.api.config.RemoteConfig.UserSessionTimeouts
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

internal val keys = mapOf(
  Key.USER_SESSION_TIMEOUT_FEED to UserSession.FEED,
  Key.USER_SESSION_TIMEOUT_SETTINGS to UserSession.SETTINGS,
  Key.USER_SESSION_TIMEOUT_VIDEO_PLAYER to UserSession.VIDEO_PLAYER,
  Key.USER_SESSION_TIMEOUT_WEBVIEW to UserSession.WEBVIEW,
  Key.USER_SESSION_TIMEOUT_IMAGE_GALLERY to UserSession.MEDIA_GALLERY,
  Key.USER_SESSION_TIMEOUT_EDITION to UserSession.EDITION,
  Key.USER_SESSION_TIMEOUT_ARTICLE to UserSession.ARTICLE,
  Key.USER_SESSION_TIMEOUT_DEFAULT to UserSession.DEFAULT
)

internal fun getParseTimeouts(parser: Parser): Map<UserSession, Duration> {
  return keys.keys
      .mapNotNull { key ->
        val type = keys[key]
        val duration = parser.parseDurationOpt(key)
        // Keys whose duration parses to null are dropped, so a session with no configured value is
        // simply absent from the map.
        if (type != null && duration != null) {
          type to duration
        } else {
          null
        }
      }
      .toMap()
}

internal fun getUserSessionTimeouts(parser: Parser): UserSessionTimeouts {
  // The delegate map is built once, when this object is created, so later parser changes are not
  // reflected.
  return object : UserSessionTimeouts, Map<UserSession, Duration> by getParseTimeouts(parser) {}
}

internal fun Parser.userSessionTimeouts(): UserSessionTimeouts {
  return getUserSessionTimeouts(this)
}
