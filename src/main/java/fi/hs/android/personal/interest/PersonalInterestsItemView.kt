/*
 * A tile that shows a label, an image loaded by Glide and a check overlay, and reports taps to a
 * Listener. Tapping the image flips isChecked before the listener is called. The showCheck and
 * isChecked setters both re-run update, so the overlay and the image's selected state follow every
 * change. The text and image properties go through delegates that write straight into the child
 * views, so those views must be bound before the properties are set.
 */
package fi.hs.android.personal.interest

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenravo.android.extensions.view

import fi.hs.android.personal.R

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PersonalInterestsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * When false, the check overlay stays hidden and the image stays unselected, whatever
     * isChecked is.
     */
    var showCheck: Boolean = true
        set(value) {
            field = value
            update()
        }

    var isChecked: Boolean = false
        set(value) {
            field = value
            update()
        }

    var text by TextDelegate()
    var imageUrl by RemoteImageDelegate()
    var imageResource by ResourceImageDelegate()

    private val checkedImageViewCheck: ImageView by view(R.id.checkedImageViewCheck)
    private val interestItemImage: ImageView by view(R.id.interestItemImage)
    private val interestItemLabel: TextView by view(R.id.interestItemLabel)

    var listener: Listener? = null

    interface Listener {
        fun onInterestItemClick(view: PersonalInterestsItemView)
    }

    /**
     * Refresh item view to reflect it's current state.
     */
    fun update() {
        updateCheck()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        gravity = Gravity.CENTER
        // The toggle runs before the callback, so the listener reads the new state from isChecked.
        interestItemImage.setOnClickListener {
            isChecked = !isChecked
            listener?.onInterestItemClick(this)
        }
        update()
    }

    fun updateCheck() {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout. For example,
        // showCheck true with isChecked false gives INVISIBLE and an unselected image.
        checkedImageViewCheck.visibility = if (showCheck && isChecked) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        interestItemImage.isSelected = showCheck && isChecked
    }

    /**
     * Keeps no state of its own: the value lives in the label, and each read returns the label's
     * current text.
     */
    class TextDelegate : ReadWriteProperty<PersonalInterestsItemView, String> {
        override fun getValue(
            thisRef: PersonalInterestsItemView,
            property: KProperty<*>
        ) = thisRef.interestItemLabel.text.toString()

        override fun setValue(
            thisRef: PersonalInterestsItemView,
            property: KProperty<*>,
            value: String
        ) {
            thisRef.interestItemLabel.text = value
        }
    }

    inner class RemoteImageDelegate : ReadWriteProperty<PersonalInterestsItemView, String> {
        /**
         * Reading before the first assignment throws, because the lateinit field is still unset.
         */
        lateinit var imageUrl: String
        override fun getValue(
            thisRef: PersonalInterestsItemView,
            property: KProperty<*>
        ) = imageUrl

        override fun setValue(
            thisRef: PersonalInterestsItemView,
            property: KProperty<*>,
            value: String
        ) {
            imageUrl = value
            // The same placeholder shows while the image loads and when loading fails.
            Glide.with(context).load(imageUrl).apply(
                RequestOptions().placeholder(R.drawable.personal_interests_placeholder)
                    .error(R.drawable.personal_interests_placeholder)
            )
                .into(thisRef.interestItemImage)
        }
    }
    inner class ResourceImageDelegate : ReadWriteProperty<PersonalInterestsItemView, Int> {
        /**
         * Reads return 0 until a resource has been assigned.
         */
        var resource: Int = 0
        override fun getValue(
            thisRef: PersonalInterestsItemView,
            property: KProperty<*>
        ) = resource

        override fun setValue(
            thisRef: PersonalInterestsItemView,
            property: KProperty<*>,
            value: Int
        ) {
            resource = value
            Glide.with(context).load(resource)
                .into(thisRef.interestItemImage)
        }
    }
}
