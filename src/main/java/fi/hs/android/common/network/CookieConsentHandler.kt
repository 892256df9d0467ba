/*
 * Appends cookie consent query parameters to URLs, building the consent value from five boolean
 * observables of a ConsentProvider. The FinalUrl overloads unwrap the value, delegate to the
 * private String version and wrap the result again.
 */
package fi.hs.android.common.network

import com.fenravo.android.orThrowIfDebug
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.toFinalUrl
import fi.hs.android.common.api.providers.ConsentProvider
import info.ljungqvist.yaol.Observable
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

open class CookieConsentHandler(
    consentProvider: ConsentProvider
) {

    /**
     * Each flag becomes one digit in a fixed order, so sppd=true, spcx=false, spam=true,
     * spma=true, spad=false gives "10110".
     */
    private val consentStringObservable: Observable<String> =
        consentProvider.sppdObservable.toInt()
            .join(consentProvider.spcxObservable.toInt(),
                consentProvider.spamObservable.toInt(),
                consentProvider.spmaObservable.toInt(),
                consentProvider.spadObservable.toInt(),
                { sppd, spcx, spam, spma, spad -> "$sppd$spcx$spam$spma$spad" })

    private val consentString: String by consentStringObservable

    fun addCookieConsent(url: String): String {
        return addCookieConsent(url, consentString)
    }

    fun addCookieConsent(url: FinalUrl): FinalUrl {
        return addCookieConsent(url, consentString)
    }

    fun addCookieConsent(url: FinalUrl, consentString: String): FinalUrl {
        return addCookieConsent(url.value, consentString).toFinalUrl()
    }

    /**
     * setQueryParameter replaces any existing T_ccs or cc values instead of adding duplicates; a
     * URL that does not parse yields null, and orThrowIfDebug is given the unchanged url as its
     * fallback.
     */
    private fun addCookieConsent(url: String, ccs: String) : String {
        return url.toHttpUrlOrNull()
            ?.newBuilder()?.setQueryParameter("T_ccs", ccs)
            ?.setQueryParameter("cc", "no")
            ?.build()
            ?.toString()
            .orThrowIfDebug("cannot parse $url") { url }
    }
}

internal fun Observable<Boolean>.toInt(): Observable<Int> {
    return map { if (it) 1 else 0 }
}
