/*
 * Service base that disposes the subscriptions registered through unsubscribeOnDestroy when the
 * service is destroyed, and returns a local binder on bind.
 */
package fi.pridarel.core.base.rx2

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import io.reactivex.disposables.Disposable

open class RxService : Service() {
    private val rxLifecyclable = RxLifecyclable()
    private val binder = LocalBinder()

    override fun onBind(intent: Intent): IBinder? = binder

    override fun onDestroy() {
        // The subscriptions are cleared before super runs.
        rxLifecyclable.onDestroy()
        super.onDestroy()
    }

    fun <T : Disposable> unsubscribeOnDestroy(subscription: T) = rxLifecyclable.unsubscribeOnDestroy(subscription)

    inner class LocalBinder : Binder()
}
