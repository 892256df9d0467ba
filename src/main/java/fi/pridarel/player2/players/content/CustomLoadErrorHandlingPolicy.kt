/*
 * Keeps ExoPlayer's default retry behaviour with a minimum retry count chosen by the caller. An
 * HTTP 403 instead returns an unset delay, which ExoPlayer treats as a fatal error and does not
 * retry.
 */
package fi.pridarel.player2.players.content

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

class CustomLoadErrorHandlingPolicy(minRetryCount: Int) : DefaultLoadErrorHandlingPolicy(minRetryCount) {
  override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
    val ex = loadErrorInfo.exception
    if (ex is HttpDataSource.InvalidResponseCodeException && ex.responseCode == 403) {
      // No retry on 403
      return C.TIME_UNSET
    } else {
      return super.getRetryDelayMsFor(loadErrorInfo) // default handling
    }
  }
}
