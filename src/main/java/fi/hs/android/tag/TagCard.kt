/*
 * Builds an onboarding card that invites the user to follow or unfollow a single tag. The base
 * class receives two lambdas: a factory that creates a Handler for each context and page, and an
 * observable that is true only while the database lane for tagId holds a tag. The Handler takes
 * the card title from that lane and turns the user's follow state from userTagsService into
 * description and button texts. Pressing accept toggles the follow state, and the new state
 * returns through isSetObservable to update both texts.
 */
package fi.hs.android.tag

import android.content.Context
import android.view.View

import androidx.annotation.StringRes

import com.fenravo.android.isNotNull

import fi.hs.android.cards.AbstractOnboardingCard
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.database.Database
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.tag.databinding.TagCardBinding
import fi.hs.android.tag.koin.DelegateProvider

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.primitive

class TagCard(
    db: Database,
    onboardingCardUtils: OnboardingCardUtils,
    remoteConfigComponent: Observable<RemoteConfig>,
    delegateProvider: DelegateProvider,
    userTagsService: UserTagsService,
    tagId: String,
) : AbstractOnboardingCard<TagCard.Handler, TagCardBinding>(
    onboardingCardUtils,
    remoteConfigComponent,
    "tag",
    { context, cardConfig, _, pageId, _ ->
        Handler(context, db, cardConfig, pageId, userTagsService, tagId)
    },
    { _ ->
        db.getTagLane(tagId).observable()
            .map { it?.tag.isNotNull() }
    },
) {
    class Handler(
        private val context: Context,
        db: Database,
        override val card: OnboardingCard,
        override val pageId: Observable<String>,
        private val userTagsService: UserTagsService,
        private val tagId: String,
    ) : OnboardingCard.Handler() {

        /**
         * Emits null while the lane or its tag is missing, which leaves the title field null.
         */
        internal val tagObservable = db.getTagLane(tagId).observable()
            .map { it?.tag }

        private val isSetObservable = userTagsService.isSetObservable(tagId)

        /**
         * Maps the follow state to one of two string resources. For buttonText, a followed tag
         * shows generic_youAreFollowing_label and an unfollowed tag shows
         * generic_startToFollow_label.
         */
        fun ifSetStringObservable(
            @StringRes setResId: Int,
            @StringRes unsetResId: Int,
        ): Observable<String> {
            return isSetObservable.map { isSet ->
                if (isSet) setResId else unsetResId
            }.map { resId ->
                context.getString(resId)
            }
        }

        private val descriptionText = ifSetStringObservable(
            R.string.tag_card_text_followed,
            R.string.tag_card_text_unfollowed,
        )

        private val buttonText = ifSetStringObservable(
            R.string.generic_youAreFollowing_label,
            R.string.generic_startToFollow_label,
        )

        /**
         * The arguments are, in order, the card's visibility, the tag title, the description and
         * the button label, each turned into a bindable field.
         */
        override val data: OnboardingCard.Data = OnboardingCard.Data(
            card.visible(context).primitive(),
            tagObservable.map { it?.title }.observableField(),
            descriptionText.observableField(),
            buttonText.observableField(),
        )

        /**
         * No local state changes here; the displayed texts update only when isSetObservable emits
         * the toggled value.
         */
        override fun onClickAcceptButton(view: View) {
            userTagsService.toggle(tagId)
        }
    }

    override val delegate: BindingDelegate<Handler, TagCardBinding> = delegateProvider.tagCardDelegate
}
