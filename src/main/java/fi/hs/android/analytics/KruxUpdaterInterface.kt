/*
 * Defines one entry point that starts updates from consent, login and foreground inputs.
 */
package fi.hs.android.analytics

import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.providers.ConsentProvider
import info.ljungqvist.yaol.Subscription

interface KruxUpdaterInterface {
    /**
     * A null result means no updates started, as when the Krux instance cannot be obtained.
     */
    fun start(consentProvider: ConsentProvider, safe: Safe, unpersistedSettings: UnpersistedSettings): Subscription?
}
