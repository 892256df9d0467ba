/*
 * Builds one onboarding card per tag id from a shared user tags service. The database, card
 * utilities and remote config come lazily from Koin. The provider passes itself into each card and
 * keeps a single delegate built from the same service.
 */
package fi.hs.android.tag.koin

import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.CardProvider
import fi.hs.android.database.Database
import fi.hs.android.tag.TagCard
import fi.hs.android.tag.TagCardDelegate

import info.ljungqvist.yaol.Observable

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Makes the "follow this tag" cards of tag feeds; all of them share one row delegate.
 */
class DelegateProvider(private val userTagsService: UserTagsService) : CardProvider.Tag, KoinComponent {
    /**
     * Resolved from Koin on first read, which happens inside create.
     */
    private val db: Database by inject()
    private val onboardingCardUtils: OnboardingCardUtils by inject()
    private val remoteConfigComponent: Observable<RemoteConfig> by inject()

    val tagCardDelegate: TagCardDelegate = TagCardDelegate(userTagsService)

    /**
     * Makes a new card on every call, even for a repeated tag id.
     */
    override fun create(tagId: String): OnboardingCard =
        TagCard(db, onboardingCardUtils, remoteConfigComponent, this, userTagsService, tagId)
}
