package fi.hs.android.remoteconfig.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.remoteConfigComponent
import info.ljungqvist.yaol.Observable
import org.koin.android.ext.koin.androidContext

/**
 * The Firebase Remote Config instance and the app's remote config built from it, one each.
 */
val remoteConfigModule: SnapModule
    get() = snapModule {
        single<FirebaseRemoteConfig>(definition = FirebaseRemoteConfigDefinition)
        single<Observable<RemoteConfig>> {
            remoteConfigComponent(get(), get(), get(), androidContext(), get(), get(), get(), get(), get())
        }
    }
