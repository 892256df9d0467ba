package fi.hs.android.common.api.providers

import fi.hs.android.common.api.onboarding.OnboardingCard

interface CardProvider {
    /**
     * A fun interface, so a lambda from tag id to OnboardingCard can implement it.
     */
    fun interface Tag {
        fun create(tagId: String): OnboardingCard
    }

    fun interface Notifications {
        fun create(): OnboardingCard
    }

    fun interface Location {
        fun create(): OnboardingCard
    }
}
