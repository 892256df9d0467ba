/*
 * Turns Cast framework session callbacks into updates on the GoogleCastLayer passed in. A session
 * that starts or resumes sets active to true, and a session that ends or fails to start or resume
 * sets it to false. Failures also publish a GoogleCastException whose flag comes from
 * showToastForGoogleCastErrorCode. Starting, suspending, ending and resuming-in-progress callbacks
 * only log. syncAndSetupCurrentCastSession is always called before active emits true, except for a
 * resume that follows a suspension.
 */
package fi.pridarel.googlecast.casting.implementation

import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener

import fi.pridarel.core.base.utils.GoogleCastException
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG

class GoogleCastSessionManagerListener(private val googleCastLayer: GoogleCastLayer) : SessionManagerListener<Session> {
    override fun onSessionStarting(session: Session) {
        DevLog.d(TAG, "onSessionStarting: $session")
    }

    override fun onSessionStarted(session: Session, sessionId: String) {
        DevLog.d(TAG, "onSessionStarted: $session")
        googleCastLayer.syncAndSetupCurrentCastSession()
        googleCastLayer.active.onNext(true)
    }

    override fun onSessionStartFailed(session: Session, errorCode: Int) {
        DevLog.d(TAG, "onSessionStartFailed: $session")
        // The raw code goes into the exception message and is also mapped to the exception's
        // boolean. For example, code 7 gives true.
        googleCastLayer.googleCastExceptions.onNext(GoogleCastException("onSessionStartFailed $errorCode", errorCode.showToastForGoogleCastErrorCode()))
        googleCastLayer.active.onNext(false)
    }

    override fun onSessionResumeFailed(session: Session, errorCode: Int) {
        DevLog.d(TAG, "onSessionResumeFailed: $session $errorCode")
        googleCastLayer.googleCastExceptions.onNext(GoogleCastException("onSessionResumeFailed $errorCode", errorCode.showToastForGoogleCastErrorCode()))
        googleCastLayer.active.onNext(false)
    }

    override fun onSessionSuspended(session: Session, reason: Int) {
        DevLog.d(TAG, "onSessionSuspended: $session")
    }

    override fun onSessionEnded(session: Session, error: Int) {
        DevLog.d(TAG, "onSessionEnded: $session $error")
        // Emits false whatever the error value is, including zero for a normal end.
        googleCastLayer.active.onNext(false)
    }

    override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
        DevLog.d(TAG, "onSessionResumed: $session")
        // A resume after a suspension keeps the existing setup and only re-emits active. Any other
        // resume reruns the setup, as a new session does.
        if (wasSuspended.not()) {
            googleCastLayer.syncAndSetupCurrentCastSession()
        }
        googleCastLayer.active.onNext(true)
    }

    override fun onSessionResuming(session: Session, sessionId: String?) {
        DevLog.d(TAG, "onSessionResuming: $session")
    }

    override fun onSessionEnding(session: Session) {
        DevLog.d(TAG, "onSessionEnding: $session")
    }
}

// Error codes 15 and 2005 are not shown to the user as a toast
fun Int.showToastForGoogleCastErrorCode(): Boolean {
    // Builds a two-element list on each call and inverts membership. For example, 2005 gives false
    // and 2004 gives true.
    return listOf(15, 2005).contains(this).not()
}
