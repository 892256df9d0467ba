@file:JvmName("CommentsWebInterfaceKt")

package fi.hs.android.article.comments

import mu.KLogger
import mu.KotlinLogging

fun passJwtTokenJS(jwt: String): String = "javascript:${passJwtTokenSource(jwt)}"

internal val logger: KLogger = KotlinLogging.logger {}

internal fun passJwtTokenSource(jwt: String) = """
        window.dispatchEvent(new CustomEvent('comment:pass-jwt-token', {
            detail: {
                jwt: "$jwt"
            }
        }));
        """
