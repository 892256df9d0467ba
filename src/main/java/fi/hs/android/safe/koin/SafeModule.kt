/*
 * Registers singleton bindings that expose this package's implementations through the common auth
 * interfaces, including Safe, SafeManager and SafeUrlProvider. Each get() argument is resolved by
 * type from the same dependency container.
 */
package fi.hs.android.safe.koin

import com.fenravo.android.koin.snapModule

import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeDialogs
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeUrlProvider
import fi.hs.android.safe.InternalSafe
import fi.hs.android.safe.createSafeManager
import fi.hs.android.safe.safeUrlProvider

val safeModule = snapModule {

    single { InternalSafe.create(get(), get()) }

    single<Safe> { safeBinding() }

    single<SafeDialogs> { safeDialogsBinding() }

    single<SafeLoginManager> { safeLoginManagerBinding() }

    single<SafeManager> {
        createSafeManager(get(), get(), get(), get(), get(), get())
    }

    single<SafeUrlProvider> { safeUrlProvider(get(), get()) }
}
