/*
 * Supplies the Cast framework with its options, taking the receiver application id from a string
 * resource and stopping the receiver app when a session ends. A resource left as "0" makes setup
 * fail immediately.
 */
package fi.pridarel.googlecast.casting

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.googlecast.R

class GoogleCastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val appId = context.resources.getString(R.string.google_cast_app_id)
        // Throwing here makes a missing id fail loudly at the moment the Cast options are built.
        if (appId == "0") throw RuntimeException("Please provide R.string.google_cast_app_id resource")
        DevLog.d("GoogleCastOptionsProvider", "GoogleCastAppId $appId")

        return CastOptions.Builder()
            .setReceiverApplicationId(appId)
            .setStopReceiverApplicationWhenEndingSession(true)
            .build()
    }

    /**
     * Null means no session providers are added beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? = null
}
