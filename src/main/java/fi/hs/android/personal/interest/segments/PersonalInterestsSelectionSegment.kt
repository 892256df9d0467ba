/*
 * Lays out interest tiles in rows of three and keeps the set of checked tag ids in the
 * subscribedTags observable. init seeds the observable with the constructor's tags and adds one
 * Delegate entry whose Data wraps that same observable. Binding builds each tile checked if its id
 * string is in the set, and each tile click adds or removes that string, so the observable follows
 * the user's choices.
 */
package fi.hs.android.personal.interest.segments

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space

import com.fenravo.android.MeasureSpecBuilder
import com.fenravo.android.extensions.context

import fi.hs.android.personal.R
import fi.hs.android.personal.databinding.PersonalInterestsContainerBinding
import fi.hs.android.personal.databinding.PersonalInterestsItemBinding
import fi.hs.android.personal.databinding.PersonalInterestsItemRowBinding
import fi.hs.android.personal.interest.PersonalInterestsItemView
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.ConstantSegment
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.mutableObservable

/**
 * This segment is responsible for presenting PersonalInterests identified by string id.
 */
class PersonalInterestsSelectionSegment(
    personalInterestsTags: Set<String>
) : ConstantSegment() {

    val subscribedTags: MutableObservable<Set<String>> = mutableObservable(emptySet())

    object Delegate :
        BindingDelegate<Data, PersonalInterestsContainerBinding>(PersonalInterestsContainerBinding::inflate) {

        override fun onBind(binding: PersonalInterestsContainerBinding, value: Data) = with(binding) {
            val itemSpacing =
                context.resources.getDimensionPixelSize(R.dimen.personal_interest_item_spacing)
            // Clearing first keeps a rebind from stacking a second copy of the rows.
            interestViewContainer.removeAllViews()
            lateinit var rowBinding: PersonalInterestsItemRowBinding
            items.forEachIndexed { index, item ->
                // Three items per row
                if (index % 3 == 0) {
                    rowBinding = createHorizontalLayout(context).apply {
                        interestViewContainer.addView(root)
                    }
                }
                rowBinding.items.addView(
                    createInterestItemView(
                        context,
                        value.subscribedTags,
                        item,
                        itemSpacing
                    )
                )
            }

            interestViewContainer.addView(createBottomSpacer(context))
        }

        /**
         * Create inflated view for Personal Interests item.
         */
        fun createInterestItemView(
            context: Context,
            observable: MutableObservable<Set<String>>,
            item: Item,
            topMargin: Int
        ): PersonalInterestsItemView {
            val personalInterestsItemView = PersonalInterestsItemBinding
                .inflate(LayoutInflater.from(context), null, false)
                .personalInterestsItemView.apply {
                    text = item.title
                    // The id is stored as a string tag; the click listener casts it back and uses
                    // it as the set entry, which matches the membership test below.
                    tag = item.id.toString()
                    imageUrl = item.imageUrl
                    listener = object : PersonalInterestsItemView.Listener {
                        override fun onInterestItemClick(view: PersonalInterestsItemView) {
                            val tag = view.tag as String
                            if (view.isChecked) {
                                // On this read-only Set, += and -= reassign value with a new set
                                // rather than mutating the old one.
                                observable.value += tag
                            } else {
                                observable.value -= tag
                            }
                        }
                    }
                    // Set after the listener is attached. The setter only refreshes the overlay
                    // and never calls the listener, so binding does not write to the observable.
                    isChecked = item.id.toString() in observable.value
                }

            // Zero width with weight 1 shares the row's width among its tiles, and the item
            // spacing is used as both the top and the bottom margin.
            personalInterestsItemView.layoutParams =
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    .apply {
                        this.topMargin = topMargin
                        this.bottomMargin = topMargin
                    }

            return personalInterestsItemView
        }

        /**
         * Add transparent bottom spacing as tall as the bottom buttons layout.
         */
        fun createBottomSpacer(context: Context): Space =
            Space(context, null).apply {
                // The buttons layout is inflated only to be measured and is never attached; its
                // measured height becomes the spacer's height.
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.personal_interests_buttons, null, false)
                with(MeasureSpecBuilder) {
                    view.measure(unspecified, unspecified)
                }
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    view.measuredHeight
                )
            }

        fun createHorizontalLayout(context: Context): PersonalInterestsItemRowBinding =
            PersonalInterestsItemRowBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * The observable is seeded before the Delegate entry is added, so the first bind already sees
     * the initial tags.
     */
    override val init: Segment.SegmentTransaction.() -> Unit = {
        subscribedTags.value = personalInterestsTags
        add(Delegate, Data(subscribedTags))
    }

    /**
     * Wraps the observable itself rather than a copy of its set, so clicks in bound tiles update
     * subscribedTags directly.
     */
    data class Data(
        val subscribedTags: MutableObservable<Set<String>>
    )
}
