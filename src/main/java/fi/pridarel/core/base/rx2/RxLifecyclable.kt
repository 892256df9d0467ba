/*
 * Groups Disposables into one CompositeDisposable per lifecycle event; an owner registers each
 * subscription under an event and calls the matching method when that event happens, which
 * disposes everything registered for it so far.
 */
package fi.pridarel.core.base.rx2

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class RxLifecyclable {

    private val onPauseDisposables = CompositeDisposable()
    private val onDestroyViewDisposables = CompositeDisposable()
    private val onStopDisposables = CompositeDisposable()
    private val onDestroyDisposables = CompositeDisposable()
    private val onReleaseDisposables = CompositeDisposable()
    private val onReleaseVideoDisposables = CompositeDisposable()

    /**
     * Returns its argument so that registration can wrap a subscribe call inline.
     */
    open fun <T : Disposable> unsubscribeOnDestroyView(subscription: T): T {
        onDestroyViewDisposables.add(subscription)
        return subscription
    }

    open fun <T : Disposable> unsubscribeOnStop(subscription: T): T {
        onStopDisposables.add(subscription)
        return subscription
    }

    open fun <T : Disposable> unsubscribeOnDestroy(subscription: T): T {
        onDestroyDisposables.add(subscription)
        return subscription
    }

    open fun <T : Disposable> unsubscribeOnRelease(subscription: T): T {
        onReleaseDisposables.add(subscription)
        return subscription
    }

    open fun <T : Disposable> unsubscribeOnReleaseVideo(subscription: T): T {
        onReleaseVideoDisposables.add(subscription)
        return subscription
    }

    /**
     * JvmName is needed because this extension and the one-argument method take the same parameter
     * on the JVM and would otherwise share a signature.
     */
    @JvmName("unsubscribeThisOnRelease")
    fun <T : Disposable> T.unsubscribeOnRelease(): T = unsubscribeOnRelease(this)

    @JvmName("unsubscribeThisOnReleaseVideo")
    fun <T : Disposable> T.unsubscribeOnReleaseVideo(): T = unsubscribeOnReleaseVideo(this)

    open fun onPause() {
        // Unlike dispose, clear leaves the container usable after disposing its members, so the
        // same set can take new subscriptions later.
        onPauseDisposables.clear()
    }

    open fun onDestroyView() {
        onDestroyViewDisposables.clear()
    }

    open fun onStop() {
        onStopDisposables.clear()
    }

    open fun onDestroy() {
        onDestroyDisposables.clear()
    }

    open fun onRelease() {
        onReleaseDisposables.clear()
    }

    open fun onReleaseVideo() {
        onReleaseVideoDisposables.clear()
    }
}
