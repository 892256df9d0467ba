@file:JvmName("PageViewSenderKt")

package fi.hs.android.analytics.personalization

import com.fenravo.android.extensions.toInt
import fi.hs.android.common.api.providers.ConsentProvider
import mu.KLogger
import mu.KotlinLogging

val logger: KLogger = KotlinLogging.logger {}

/**
 * Always five entries in this fixed order, each as a prefix and its flag as a number, e.g.
 * "sppd-1" or "sppd-0".
 */
fun ConsentProvider.consentList(): List<String> =
        listOf("sppd-${sppd.toInt()}", "spcx-${spcx.toInt()}",
            "spam-${spam.toInt()}", "spma-${spma.toInt()}", "spad-${spad.toInt()}")
