package fi.hs.android.remoteconfig.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import fi.hs.android.common.api.AppRandom
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.remoteConfigComponent
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import kotlin.random.Random
import org.koin.android.ext.koin.androidContext

/**
 * The Firebase Remote Config instance and the app's remote config built from it, one each.
 */
val remoteConfigModule: SnapModule
    get() = snapModule {
        single<FirebaseRemoteConfig>(definition = FirebaseRemoteConfigDefinition)
        // The installation's random number (split test variants): drawn on first use, then kept.
        single<AppRandom> {
            val random = ObservablePreferenceFactory.createWithDefaultSharedPreferencesName(androidContext())
                .longPreference("appRandom") { Random.nextLong() }
                .also { it.value = it.value }
            object : AppRandom { override val longObservable = random }
        }
        single<Observable<RemoteConfig>> {
            remoteConfigComponent(get(), get(), get(), androidContext(), get(), get(), get(), get(), get())
        }
    }
