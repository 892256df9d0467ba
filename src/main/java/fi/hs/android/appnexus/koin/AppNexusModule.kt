package fi.hs.android.appnexus.koin

import com.fenravo.android.koin.snapModule

/**
 * The app-wide AppNexus set-up; providers per screen come from the brand's AdFactoryProvider.
 */
val appNexusModule = snapModule {
    single(definition = AppNexusAdvertisementDefinition)
}
