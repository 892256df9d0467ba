/*
 * Registers one shared ConsentProvider for injection, built by consentProvider from six values
 * resolved from the container.
 */
package fi.hs.android.consent.koin

import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.consent.consentProvider
import com.fenravo.android.koin.snapModule

val consentModule = snapModule {
    single<ConsentProvider> { consentProvider(get(), get(), get(), get(), get(), get()) }
}
