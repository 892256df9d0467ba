package fi.hs.android.consent.koin

import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.consent.consentProvider
import org.koin.core.module.Module

/**
 * Registers one shared ConsentProvider. Each get() is resolved by Koin by type.
 */
val consentModule: Module.() -> Unit = {
    single<ConsentProvider> { consentProvider(get(), get(), get(), get(), get(), get()) }
}
