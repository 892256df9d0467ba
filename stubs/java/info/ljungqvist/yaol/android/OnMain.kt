// Stand-in for yaol-android (info.ljungqvist.yaol.android, not served by any registry):
// main-thread subscriptions and lifecycle closing, written from the callers in src/main/java.
package info.ljungqvist.yaol.android

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import java.io.Closeable

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val isOnMain: Boolean get() = Looper.myLooper() == Looper.getMainLooper()

/** Runs body on the main thread: now when already there unless post, else posted; skipped once closed. */
private fun Subscription.onMain(post: Boolean, body: () -> Unit) {
    if (!post && isOnMain) body()
    else mainHandler.post { if (!isClosed) body() }
}

/** The subscription handed out here; the inner one is set right after subscribing. */
private class MainSubscription : Subscription {
    @Volatile
    var inner: Subscription? = null
        set(value) {
            field = value
            if (isClosed) value?.close()
        }

    @Volatile
    override var isClosed: Boolean = false
        private set

    override fun close() {
        isClosed = true
        inner?.close()
    }
}

/** Calls body on the main thread with each new value. */
fun <T> Observable<T>.onChangeOnMain(body: (T) -> Unit): Subscription {
    val subscription = MainSubscription()
    subscription.inner = onChange { value -> subscription.onMain(false) { body(value) } }
    return subscription
}

/**
 * Calls body on the main thread with the current value and then with each new value. The first
 * run is posted to the main looper when isFireOnSubscribe is true (it then reads the value when
 * it runs), else it runs now when on the main thread.
 */
fun <T> Observable<T>.runAndOnChangeOnMain(isFireOnSubscribe: Boolean = true, body: (T) -> Unit): Subscription =
    onChangeOnMain(body).also { subscription ->
        subscription.onMain(isFireOnSubscribe) { body(value) }
    }

/** Calls body on the main thread with each new value until it returns true. */
fun <T> Observable<T>.onChangeUntilTrueOnMain(body: (T) -> Boolean): Subscription {
    val subscription = MainSubscription()
    subscription.inner = onChange { value ->
        subscription.onMain(false) { if (body(value)) subscription.close() }
    }
    return subscription
}

/** Closes this when owner is destroyed (at once if it already is). Call on the main thread. */
fun Closeable.closeOnDestroy(owner: LifecycleOwner) {
    val lifecycle = owner.lifecycle
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        close()
        return
    }
    lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
                close()
            }
        }
    })
}
