/*
 * Hosts the tag strip: a horizontal RecyclerView between a top part and a bottom part. Inflation
 * sets up stable ids, the layout manager and the padding and spacing decorations. On attach the
 * two parts are measured once, and their heights become the adapter's item margins. The adapter is
 * attached only after that, because binding reads those heights.
 */
package fi.hs.android.personal.tags

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.MeasureSpecBuilder
import com.fenravo.android.extensions.binding
import com.fenravo.android.extensions.view
import fi.hs.android.personal.R
import fi.hs.android.personal.databinding.PersonalTagsStripeBinding

class PersonalTagsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val recycler: RecyclerView by view(R.id.tagsRecycler)
    private val binding: PersonalTagsStripeBinding? by binding()
    val adapter = PersonalTagsAdapter(context)
    val paddingDecoration = PaddingDecoration(context.resources.getDimensionPixelSize(R.dimen.personal_tags_horizontal_margin))
    val spacingDecoration = SpacingDecoration(context.resources.getDimensionPixelOffset(R.dimen.personal_tags_ball_spacing))
    var partsMeasured = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        // RecyclerView refuses to change stable ids once an adapter has observers, so this is done
        // before onAttachedToWindow assigns the adapter.
        adapter.setHasStableIds(true)
        recycler.layoutManager = LinearLayoutManager(recycler.context, LinearLayoutManager.HORIZONTAL, false)
        recycler.addItemDecoration(paddingDecoration)
        recycler.addItemDecoration(spacingDecoration)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Measuring has to come before the adapter is set, or the first binds would use zero
        // margins.
        measureParts()
        recycler.adapter = adapter
    }

    fun measureParts() {
        // If binding is null, partsMeasured stays false, so measuring is tried again on the next
        // attach.
        if (!partsMeasured) {
            binding?.let {
                // Unspecified specs measure each part at its natural height, whatever constraints
                // this view gets from its parent.
                it.topPart.measure(MeasureSpecBuilder.unspecified, MeasureSpecBuilder.unspecified)
                adapter.topPartHeight = it.topPart.measuredHeight

                it.bottomPart.measure(MeasureSpecBuilder.unspecified, MeasureSpecBuilder.unspecified)
                adapter.bottomPartHeight = it.bottomPart.measuredHeight
                partsMeasured = true
            }
        }
    }

}
