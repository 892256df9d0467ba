/*
 * Koin scope helpers that build the Safe services, filling each constructor argument with get(),
 * which resolves by the parameter's type.
 */
package fi.hs.android.safe.koin

import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeDialogs
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.safe.InternalSafe
import fi.hs.android.safe.safeDialogs
import fi.hs.android.safe.safeLoginManager
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope

/** The public [Safe] is the one [InternalSafe] of the container. */
internal fun Scope.safeBinding(): Safe = get<InternalSafe>()

/**
 * Six arguments come from get() and one is the application.
 */
internal fun Scope.safeDialogsBinding(): SafeDialogs =
    safeDialogs(get(), get(), get(), get(), get(), androidApplication(), get())

/**
 * The context comes from androidContext() and the other two arguments from get().
 */
internal fun Scope.safeLoginManagerBinding(): SafeLoginManager =
    safeLoginManager(androidContext(), get(), get())
