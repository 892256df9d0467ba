/*
 * Supplies Koin with a FirebaseRemoteConfig by returning the Firebase singleton from getInstance,
 * ignoring the scope and any definition parameters passed in.
 */
package fi.hs.android.remoteconfig.koin

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * @see [FirebaseRemoteConfig.getInstance]
 */
internal object FirebaseRemoteConfigDefinition : Function2<Scope, DefinitionParameters, FirebaseRemoteConfig> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }
}
