/*
 * Builds the GlimrHelper for a Koin definition, choosing between a real, initialised helper and a
 * dummy one. The choice reads the glimrEnabled flag from the current RemoteConfig value once, when
 * the definition is resolved.
 */
package fi.hs.android.common.koin

import android.content.Context
import fi.hs.android.common.api.GlimrHelper
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.dummyGlimrHelper
import fi.hs.android.common.glimrHelper
import info.ljungqvist.yaol.Observable
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object GlimrHelperDefinition {
    operator fun invoke(scope: Scope,@Suppress("UNUSED_PARAMETER")parameters: DefinitionParameters): GlimrHelper {
        val remoteConfig by scope.inject<Observable<RemoteConfig>>()
        // The flag is read only at creation, so later config changes do not swap the helper.
        return if(remoteConfig.value.glimrEnabled) {
            // init runs only on the real helper; also returns that same helper.
            glimrHelper(scope.get<ConsentProvider>(), scope.get<Context>(), scope.get<Settings>())
                .also(GlimrHelper::init)
        } else {
            dummyGlimrHelper()
        }
    }
}
