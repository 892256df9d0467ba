package fi.hs.android.location.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.common.location.SpnsLocation
import fi.hs.android.location.SpnsLocationImpl
import fi.hs.android.location.locationProvider
import org.koin.android.ext.koin.androidContext

/**
 * The user's place (for weather and local news) and the location push switch.
 */
val locationModule: SnapModule
    get() = snapModule {
        single { locationProvider(androidContext(), get(), get(), get(), get()) }
        single<SpnsLocation> { SpnsLocationImpl(get()) }
    }
