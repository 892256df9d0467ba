/*
 * Fragment base that ties Rx subscriptions to its view lifecycle through an RxLifecyclable,
 * disposing the registered ones when the view is destroyed.
 */
package fi.pridarel.core.base.rx2

import android.view.View

import androidx.fragment.app.Fragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

open class RxFragment : Fragment() {

    private val rxLifecyclable = RxLifecyclable()

    override fun onPause() {
        rxLifecyclable.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The subscriptions are cleared before super runs.
        rxLifecyclable.onDestroyView()
        super.onDestroyView()
    }

    fun <T : Disposable> unsubscribeOnDestroyView(subscription: T) = rxLifecyclable.unsubscribeOnDestroyView(subscription)

    fun subscribeToggleVisibility(observable: Observable<Boolean>, view: View) {
        unsubscribeOnDestroyView(observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { visible -> view.visibility = if (visible) View.VISIBLE else View.GONE })
    }

}
