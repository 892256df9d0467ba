/*
 * Builds the values that analytics URLs are filled with and fires those URLs as background
 * requests. getAnalyticsPlaceholders merges caller-supplied variables with player, account and
 * consent values from the options and the authentication state. logUrls sends each URL through the
 * analytics API and keeps every running request in one shared CompositeDisposable.
 */
package fi.pridarel.core.player

import fi.pridarel.core.authentication.AuthenticationState
import fi.pridarel.core.base.utils.BackendProfile
import fi.pridarel.core.base.utils.helpers.WebUtils
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.player.analytics.AnalyticsApi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.security.NoSuchAlgorithmException

open class PridarelEnv(
    open val options: PridarelEnvOptions,
    open val account: AuthenticationState,
    val backendProfile: BackendProfile,
    val analyticsApi: AnalyticsApi
) {
    private val onGoingAnalyticsRequestDisposables = CompositeDisposable()

    fun getAnalyticsPlaceholders(passthroughVariables: Map<String, String>): MutableMap<String, String> {
        val shogunId = account.getShogunIdSynchronous()
        // The passthrough map is copied, so the caller's map is left untouched. Every fixed key
        // written below overwrites a passthrough entry of the same name.
        val variables = HashMap(passthroughVariables)

        // Player
        variables["player_name"] = options.playerName
        variables["client_site"] = options.playerName
        variables["platform_type"] = options.platformType
        variables["player_type"] = "app"
        variables["player_version"] = options.applicationVersion
        variables["page_name"] = options.packageName

        // The following two variables need special handling:
        // the id is hashed, and an anonymous user gets "anon" as scapi_id
        try {
            // A blank id becomes anon, and any other id becomes its MD5 hash. scapi_id_e is always
            // the hash of the id and is never replaced by anon.
            variables["scapi_id"] = if (shogunId.isNullOrBlank()) "anon" else WebUtils.md5(shogunId)
            variables["scapi_id_e"] = WebUtils.md5(shogunId)
        } catch (exception: NoSuchAlgorithmException) {
            variables["scapi_id"] = "anon"
            variables["scapi_id_e"] = ""
        }

        // Video playback data
        variables["mirrored"] = "0"
        variables["ab"] = "false"

        // Account data
        variables["service_name"] = options.service
        variables["service_role"] = account.getUserRoleSynchronous()
        variables["browser_url"] = WebUtils.encodeUTF8(options.packageName)
        // Marketing consent is reported only on TV, from the device targeting flag. The purpose
        // consents below are reported only on other devices.
        if(options.isTV) {
            variables["marketing_consent"] = if (options.isDeviceAdTargetingEnabled) "1" else "0"
        }
        variables["gacid"] = options.gacid
        variables["eid"] = "androidadid:${options.androidAdId}"
        variables["advertising_id"] = options.androidAdId
        variables["current_site"] = options.nsSite
        variables["gaid"] = options.gaid
        variables["pne"] = if (options.pushNotificationsEnabled) "1" else "0"
        variables["consent_odc"] = if (options.isOdcTargetingEnabled) "OPTIN" else "OPTOUT"

        if (!options.isTV) {
            variables["consent_p1"] = if (options.consentPurpose1) "1" else "0"
        }

        if (!options.isTV) {
            variables["spad"] = if (options.consentSPAD) "1" else "0"
            variables["spam"] = if (options.consentSPAM) "1" else "0"
            variables["spcx"] = if (options.consentSPCX) "1" else "0"
            variables["spma"] = if (options.consentSPMA) "1" else "0"
            variables["sppd"] = if (options.consentSPPD) "1" else "0"
            // Summarizes the five purpose flags in one string. With all consents granted it reads
            // sppd: 1,spcx: 1,spam: 1,spma: 1,spad: 1.
            variables["custom_purposes"] = "sppd: ${if (options.consentSPPD) "1" else "0"}," +
                    "spcx: ${if (options.consentSPCX) "1" else "0"}," +
                    "spam: ${if (options.consentSPAM) "1" else "0"}," +
                    "spma: ${if (options.consentSPMA) "1" else "0"}," +
                    "spad: ${if (options.consentSPAD) "1" else "0"}"
        }

        // Make sure program id and production id placeholders always exist
        if (!variables.containsKey("m4_program_id")) {
            variables["m4_program_id"] = ""
        }
        if (!variables.containsKey("m4_production_id")) {
            variables["m4_production_id"] = ""
        }

        // Fall back to the passed duration for content_length
        if (!variables.containsKey("content_length") && passthroughVariables.containsKey("duration")) {
            // For example, passthrough {duration: 120} without content_length yields
            // content_length 120. A content_length supplied by the caller is kept.
            variables["content_length"] = passthroughVariables.getValue("duration")
        }

        return variables
    }

    /**
     * A null list and blank URLs are skipped. Each request is subscribed at once, and its outcome
     * is only logged, never returned to the caller.
     */
    fun logUrls(urls: List<String>?) {
        urls?.let { items ->
            for (url in items) {
                if (url.isNullOrBlank()) continue
                var disposable: Disposable? = null
                // The finally step removes the request from the shared set once it succeeds, fails
                // or is disposed, so the set holds only requests still in flight.
                disposable = analyticsApi.makeAnalyticsRequest(url)
                    .doFinally { disposable?.let { onGoingAnalyticsRequestDisposables.delete(it) } }
                    .subscribe({ _ ->
                        DevLog.v(TAG(this), "Made GET request to $url")
                    }, { _ ->
                        DevLog.w(TAG(this), "Failed to make request to $url")
                    })
                // If the request ended during subscribe, the finally step ran while disposable was
                // still null. This check keeps such a finished request from being added and then
                // never removed.
                if (!disposable.isDisposed) onGoingAnalyticsRequestDisposables.add(disposable)
            }
        }
    }
}
