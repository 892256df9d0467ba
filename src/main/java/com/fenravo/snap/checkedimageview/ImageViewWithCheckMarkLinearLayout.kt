/*
 * Implements a LinearLayout that shows an image with an overlaid check mark and acts as a
 * Checkable. Tapping the image flips the checked state and then notifies the listener. Each change
 * to the checked state, showCheck or showColor runs update(), which sets check-mark visibility and
 * the image's colour filter and then requests a redraw and layout. The image source can be set
 * through three delegated properties: a URL or a resource loaded with Glide, or a drawable passed
 * straight to the view.
 */
package com.fenravo.snap.checkedimageview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenravo.android.extensions.activity
import com.fenravo.android.extensions.isFinishingOrDestroyed
import com.fenravo.android.extensions.viewOpt
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class ImageViewWithCheckMarkLinearLayout
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr),
    Checkable {

    // Both children are looked up by id and may be null, so every use below is null-safe.
    val image: ImageView? by viewOpt(R.id.checkedImageViewImage)

    val check: ImageView? by viewOpt(R.id.checkedImageViewCheck)

    // Only setChecked and toggle change this, and both follow the change with update().
    private var internalIsChecked = false

    interface Listener {
        fun onCheckedImageClick(layout: ImageViewWithCheckMarkLinearLayout)
    }

    // Called after the toggle, so isChecked already reflects the new state.
    var listener: Listener? = null

    // Assigning starts a Glide load. Reading before any assignment throws, because the delegate's
    // field is lateinit.
    var imageUrl: String by RemoteImageDelegate()

    var imageResource: Int by ResourceImageDelegate()

    // Reads and writes go straight to the image view's drawable. Nothing is stored, so the value
    // is null when there is no image child.
    var imageDrawable: Drawable? by DrawableImageDelegate()

    var showColor = false
        set(value) {
            field = value
            update()
        }

    var showCheck = true
        set(value) {
            field = value
            update()
        }

    override fun setChecked(checked: Boolean) {
        internalIsChecked = checked
        update()
    }

    override fun isChecked(): Boolean = internalIsChecked

    override fun toggle() {
        internalIsChecked = !internalIsChecked
        update()
    }

    // The click handler and the first update() run here, after the children exist.
    override fun onFinishInflate() {
        super.onFinishInflate()
        gravity = Gravity.CENTER

        image?.setOnClickListener {
            toggle()
            listener?.onCheckedImageClick(this)
        }

        update()
    }

    // The image owns the click listener, so clickability is forwarded to it too.
    override fun setClickable(clickable: Boolean) {
        image?.isClickable = clickable
        super.setClickable(clickable)
    }

    open fun update() {
        updateCheck()
        updateColor()
        invalidate()
        requestLayout()
    }

    open fun updateCheck() {
        // INVISIBLE keeps the mark's space, so toggling does not shift the layout. For example,
        // with showCheck true and checked false the mark is hidden but still takes up room.
        check?.visibility = if (showCheck && isChecked) View.VISIBLE else View.INVISIBLE
    }

    open fun updateColor() {
        val image = image
        if (image != null) {
            // The filter applies only when showColor is on and the view is unchecked. With
            // showColor true and checked true the filter is cleared.
            if (showColor && !isChecked) {
                if (showColor) {
                    image.setColorFilter(
                        ContextCompat.getColor(
                            image.context,
                            R.color.checked_image_view_unselected_item_color_filter
                        )
                    )
                }
            } else image.clearColorFilter()
        }
    }

    inner class RemoteImageDelegate : ReadWriteProperty<ImageViewWithCheckMarkLinearLayout, String> {

        private lateinit var imageUrl: String

        override fun getValue(thisRef: ImageViewWithCheckMarkLinearLayout, property: KProperty<*>): String = imageUrl

        override fun setValue(thisRef: ImageViewWithCheckMarkLinearLayout, property: KProperty<*>, value: String) {
            imageUrl = value

            // only load image if the base activity is alive
            thisRef.activity?.let {
                // The request uses the outer layout's context and shows the placeholder both while
                // loading and on error.
                if (!it.isFinishingOrDestroyed) {
                    thisRef.image?.let { imageView ->
                        Glide.with(context)
                            .load(imageUrl)
                            .apply(
                                RequestOptions().centerInside()
                                    .placeholder(R.drawable.checked_image_view_placeholder)
                                    .error(R.drawable.checked_image_view_placeholder)
                            )
                            .into(imageView)
                    }
                }
            }
        }
    }

    inner class ResourceImageDelegate : ReadWriteProperty<ImageViewWithCheckMarkLinearLayout, Int> {

        /**
         * Holds 0 until the first assignment; no load happens until then.
         */
        private var resource: Int = 0

        override fun getValue(thisRef: ImageViewWithCheckMarkLinearLayout, property: KProperty<*>): Int = resource

        override fun setValue(thisRef: ImageViewWithCheckMarkLinearLayout, property: KProperty<*>, value: Int) {
            resource = value

            thisRef.image?.let {
                // Unlike the URL delegate, this load runs without checking whether the activity is
                // finishing.
                Glide.with(context).load(resource).into(it)
            }
        }
    }

    class DrawableImageDelegate : ReadWriteProperty<ImageViewWithCheckMarkLinearLayout, Drawable?> {

        override fun getValue(thisRef: ImageViewWithCheckMarkLinearLayout, property: KProperty<*>): Drawable? = thisRef.image?.drawable

        override fun setValue(thisRef: ImageViewWithCheckMarkLinearLayout, property: KProperty<*>, value: Drawable?) {
            thisRef.image?.setImageDrawable(value)
        }

    }
}

/**
 * Uses the same centerInside and placeholder setup as the URL delegate. TagPictureLoader passes it
 * when binding image URLs.
 */
val tagRequestOptions: RequestOptions = RequestOptions()
    .centerInside()
    .placeholder(R.drawable.checked_image_view_placeholder)
    .error(R.drawable.checked_image_view_placeholder)

@BindingAdapter("checkedImageViewIsChecked")
fun checkedImageViewIsChecked(viewWithCheckMarkLinearLayout: ImageViewWithCheckMarkLinearLayout, checked: Boolean) {
    // Goes through setChecked, so update() refreshes the check mark and colour filter.
    viewWithCheckMarkLinearLayout.isChecked = checked
}
