/*
 * Provides two process-wide helpers. AdsPrivateApi reaches AdManager's networking through
 * reflection and builds AdManager instances. LocaleContextHolder keeps the context and locale that
 * text formatting uses, which only configure can change.
 */
package fi.selbenix.editions.internal.util

import android.app.Application
import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.StorageOption
import java.util.Locale

/** Reaches AdManager parts that are not public API. */
internal object AdsPrivateApi {
    fun appdataNetworking(adManager: AdManager): IAppdataNetworking {
        try {
            // getDeclaredMethod finds only methods declared in AdManager itself, and setting
            // isAccessible allows a non-public one to be called.
            val method = AdManager::class.java.getDeclaredMethod("getAppdataNetworking")
            method.isAccessible = true
            return method.invoke(adManager) as IAppdataNetworking
        } catch (e: Exception) {
            // A missing method, a failed call or a result of the wrong type all surface as
            // IllegalStateException.
            throw IllegalStateException(e)
        }
    }

    fun createAdManager(
        application: Application,
        richieAppId: String,
        storageLocation: StorageOption,
        networking: IAppdataNetworking,
        isProductionBuild: Boolean
    ): AdManager = AdManager(application, richieAppId, storageLocation, networking, isProductionBuild)
}

/** The context and locale the editions format texts with (dates, numbers). */
internal object LocaleContextHolder {
    var context: Context? = null
        private set
    /**
     * Until configure runs, context is null and the locale is US.
     */
    var locale: Locale = Locale.US
        private set

    fun configure(context: Context, locale: Locale) {
        // The application context is kept so this object does not hold on to an Activity.
        this.context = context.applicationContext
        this.locale = locale
    }
}
