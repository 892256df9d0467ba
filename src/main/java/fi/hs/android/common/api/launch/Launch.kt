/*
 * Splash-screen startup contract that passes FueStep values, with a first-time-only flag, to a
 * caller-supplied suspending handler.
 */
package fi.hs.android.common.api.launch

import android.content.Context
import kotlinx.coroutines.CoroutineScope

interface Launch {

    interface Handler {
        suspend fun fueStep(step: FueStep, displayOnlyOnFirstTime: Boolean)
    }

    suspend fun runInSplashScreen(context: Context, scope: CoroutineScope, handler: Handler)
}
