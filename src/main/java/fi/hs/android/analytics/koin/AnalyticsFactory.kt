package fi.hs.android.analytics.koin

import fi.hs.android.analytics.analytics
import fi.hs.android.common.api.analytics.Analytics
import org.koin.core.definition.Definition

/**
 * Koin definition of the app's Analytics: its dependencies are resolved lazily from the scope.
 */
internal val analyticsFactory: Definition<Analytics> = { analytics(this) }
