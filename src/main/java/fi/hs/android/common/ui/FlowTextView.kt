/*
 * Splits one text between two TextViews so it flows around an obstacle view. The top part fills
 * the height beside the obstacle, and the rest continues below it. The children are found by id in
 * the inflated layout. Both parts are selectable and handle links with
 * LinkSelectionMovementMethod.
 */
package fi.hs.android.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.fenravo.android.extensions.view
import fi.hs.android.common.R

class FlowTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var content: CharSequence? = null

    private val topTextView by view<TextView>(R.id.topText)
    private val bottomTextView by view<TextView>(R.id.bottomText)
    private val obstacleView by view<View>(R.id.obstacleView)

    override fun onFinishInflate() {
        super.onFinishInflate()
        topTextView.setTextIsSelectable(true)
        topTextView.movementMethod = LinkSelectionMovementMethod

        bottomTextView.setTextIsSelectable(true)
        bottomTextView.movementMethod = LinkSelectionMovementMethod
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        content?.let {
            topTextView.text = it
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // The first measure lays the whole text into the top view. Its layout then gives the
            // line at the obstacle's measured height, and text up to that line's end stays on top.
            val lineForVertical = topTextView.layout.getLineForVertical(obstacleView.measuredHeight)
            val endIndex = topTextView.layout.getLineEnd(lineForVertical)

            topTextView.text = it.subSequence(0, endIndex)
            bottomTextView.text = it.subSequence(endIndex, it.length)
        }
        // Measures again so the children size to the split texts. With null content, only this
        // pass runs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
