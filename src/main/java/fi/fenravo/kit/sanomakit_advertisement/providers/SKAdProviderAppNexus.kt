/*
 * Sets an AppNexus ad view's custom keywords before each load. SKMultiAdProviderAppNexus calls
 * applyTargeting for each view in loadAd, and the targeting mode together with the caller's
 * useKrux and useGlimr flags decides which keywords are added.
 */
package fi.fenravo.kit.sanomakit_advertisement.providers

import com.appnexus.opensdk.AdView
import fi.fenravo.kit.sanomakit_advertisement.model.SKAppNexusGlobalConfiguration
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType
import fi.fenravo.kit.sanomakit_analytics_krux.Krux
import fi.fenravo.kit.sanomakit_glimr.GlimrManager

/**
 * AppNexus targeting of the kit.
 */
object SKAdProviderAppNexus {

    /**
     * What an ad request is targeted with: audience segments (Krux), key-values (the app's custom
     * key-values, Leiki keywords and Glimr geo tags), or both.
     */
    enum class TargetingMode {
        SEGMENT_TARGETING,
        KEY_VALUE_TARGETING,
        BOTH
    }

    const val KRUX_SEGMENTS_KEY = "ksg"

    /** Replaces the ad view's keywords with those the configuration's targeting mode asks for. */
    internal fun applyTargeting(
        adView: AdView,
        configuration: SKAppNexusGlobalConfiguration,
        useKrux: Boolean,
        useGlimr: Boolean
    ) {
        // Clearing first stops a reload from adding the same keywords again on top of the previous
        // set.
        adView.clearCustomKeywords()
        val mode = configuration.targetingMode
        // Segments are added for SEGMENT_TARGETING and BOTH, and only with useKrux. A missing or
        // non-Krux backend adds nothing, and each segment goes under ksg.
        if (mode != TargetingMode.KEY_VALUE_TARGETING && useKrux) {
            (Engine.getInstance().getBackend(BackendType.KRUX) as? Krux)?.segmentArray?.forEach {
                adView.addCustomKeywords(KRUX_SEGMENTS_KEY, it)
            }
        }
        // Key-values are added for KEY_VALUE_TARGETING and BOTH. With BOTH and useKrux, one view
        // gets the ksg segments plus every pair below.
        if (mode != TargetingMode.SEGMENT_TARGETING) {
            configuration.customKeyValues.forEach { adView.addCustomKeywords(it.first, it.second) }
            // Null Leiki keyword lists are skipped one by one.
            configuration.leikiInformation?.let { leiki ->
                mapOf(
                    "kw_loc" to leiki.leikiLocation,
                    "kw_comp" to leiki.leikiCompany,
                    "kw_ind" to leiki.leikiIndustry,
                    "kw_cont" to leiki.leikiContent,
                    "kw_iab2" to leiki.leikiIAB,
                    "brandsf" to leiki.leikiSmartSegments,
                ).forEach { (key, values) -> values?.forEach { adView.addCustomKeywords(key, it) } }
            }
            // Glimr tags are added only with useGlimr, and each value goes under its own key.
            if (useGlimr) {
                GlimrManager.getInstance().mapOfTags.forEach { (key, values) ->
                    values.forEach { adView.addCustomKeywords(key, it) }
                }
            }
        }
    }
}
