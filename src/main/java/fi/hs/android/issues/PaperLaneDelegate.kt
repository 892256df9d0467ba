/*
 * Binds each paper lane as a horizontal list of items, reusing item views across lanes.
 * initBinding sets up the inner RecyclerView once per inflated view and gives it the activity's
 * shared pool from viewPoolFor. onBind then swaps in the lane's own data and adapter.
 */
package fi.hs.android.issues

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool

import com.fenravo.android.extensions.getActivity
import com.fenravo.android.throwIfDebug

import fi.hs.android.issues.databinding.PapersLaneLayoutBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate

import java.util.WeakHashMap

internal object PaperLaneDelegate :
    BindingDelegate<PaperData, PapersLaneLayoutBinding>(PapersLaneLayoutBinding::inflate) {

    // One pool per activity so that all paper lanes share their item views
    private val viewPools = WeakHashMap<Activity, RecycledViewPool>()

    /**
     * The map holds its keys weakly, so a pool is dropped along with its activity. A view with no
     * activity gets a new pool from the fallback lambda, which no other lane shares.
     */
    fun viewPoolFor(view: View): RecycledViewPool {
        val activity = view.getActivity()
            ?: return throwIfDebug("RecycledViewPool requested for view without Activity") { RecycledViewPool() }
        return viewPools.getOrPut(activity) { RecycledViewPool() }
    }

    override fun initBinding(root: ViewGroup, binding: PapersLaneLayoutBinding) {
        super.initBinding(root, binding)

        binding.recyclerView.apply {
            layoutManager =
                LinearLayoutManager(root.context, LinearLayoutManager.HORIZONTAL, false)

            setRecycledViewPool(viewPoolFor(root))

            addItemDecoration(PaddingDecoration)
        }
    }

    override fun onBind(binding: PapersLaneLayoutBinding, value: PaperData) {
        binding.data = value
        binding.recyclerView.adapter = value.adapter
    }
}
