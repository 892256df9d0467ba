/*
 * A KruxUpdaterInterface that does nothing: start ignores the consent provider, safe and settings
 * and returns null, so callers get no Subscription to cancel.
 */
package fi.hs.android.analytics

import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.providers.ConsentProvider
import info.ljungqvist.yaol.Subscription

object DummyKruxConsentUpdater : KruxUpdaterInterface {
    override fun start(
        consentProvider: ConsentProvider,
        safe: Safe,
        unpersistedSettings: UnpersistedSettings
    ): Subscription? {
        // noop
        return null
    }
}
