@file:JvmName("TemplateUrlHandlerKt")

package fi.hs.android.common.network

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import mu.KotlinLogging

/**
 * Lazy match removes each leftover placeholder separately: "a{x}b{y}" becomes "ab".
 */
val REMOVE_UNSET_TEMPLATE_PARAMS = "\\{.*?\\}".toRegex()
val logger = KotlinLogging.logger {}

/**
 * Form encoding turns spaces into "+".
 */
fun urlEncode(value: String): String {
    return URLEncoder.encode(value, StandardCharsets.UTF_8.name())
}
