/*
 * Turns an analytics event into tracking URLs from two LoggerSpecification sets and passes them to
 * the environment to be logged. The target spec is used only when ad targeting is allowed. The
 * logger spec is checked on every call. Both specs fill their URLs from one variable map: the
 * passthrough values overlaid by the call's params.
 */
package fi.pridarel.player2.analytics.types

import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.player.PridarelEnv
import fi.pridarel.player2.analytics.domain.LoggerSpecification

class UrlSender(
    val env: PridarelEnv,
    val loggerIniSpecification: LoggerSpecification,
    val targetIniSpecification: LoggerSpecification,
    val passthroughVariables: Map<String, String>
) :
    TypeSender {
    override fun sendLogEvent(type: LogEventType, params: Map<String, String>, extraVariables: Map<String, String>) {
        DevLog.d(TAG(), "sendLogEvent ${type.eventName}")
        val targetEvent = targetIniSpecification.events[type.eventName]
        val loggerEvent = loggerIniSpecification.events[type.eventName]
        // The copy lets params overwrite passthrough values on duplicate keys without changing the
        // shared passthrough map.
        val variables = HashMap(passthroughVariables)
        variables.putAll(params)
        val allLogUrls = ArrayList<String>()

        // On TV the device ad-targeting option decides; on other devices the SPAD consent flag
        // does.
        val enabledTargetForAcceptedTypes = if (env.options.isTV) {
            env.options.isDeviceAdTargetingEnabled
        } else {
            env.options.consentSPAD
        }
        if (targetEvent != null && enabledTargetForAcceptedTypes) {
            val targets = if (!env.options.consentSPPD && !env.options.isTV) {
                // Without SPPD consent outside TV, the "ga" target is left out
                targetIniSpecification.targets.filter { s -> s.key != "ga" }
            } else {
                targetIniSpecification.targets
            }
            val logUrls = targetEvent.toUrls(variables, targets)
            allLogUrls.addAll(logUrls)
        }

        if (loggerEvent != null) {
            val targets = if (!env.options.consentSPPD && !env.options.isTV) {
                // Without SPPD consent outside TV, the "ga" target is left out
                loggerIniSpecification.targets.filter { s -> s.key != "ga" }
            } else {
                loggerIniSpecification.targets
            }
            val logUrls = loggerEvent.toUrls(variables, targets)
            allLogUrls.addAll(logUrls)
        }

        DevLog.v(TAG(), "urls: $allLogUrls")

        // The list stays empty when neither spec defines this event name or when toUrls returns
        // nothing. In that case only an error is logged and nothing is sent.
        if (allLogUrls.isNotEmpty()) {
            env.logUrls(allLogUrls)
        } else {
            DevLog.e(TAG(), "Error, no logger event '${type.eventName}' found")
        }
    }
}
