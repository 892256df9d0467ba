package fi.hs.android.common.api.providers

import fi.hs.android.common.api.onboarding.OnboardingCard

interface CardProvider {
    /**
     * A fun interface, so a lambda from name to OnboardingCard can implement it.
     */
    fun interface Tag {
        fun create(name: String): OnboardingCard
    }

    fun interface Notifications {
        fun create(): OnboardingCard
    }

    fun interface Location {
        fun create(): OnboardingCard
    }
}
