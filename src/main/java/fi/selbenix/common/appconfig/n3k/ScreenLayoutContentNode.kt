/*
 * Holds an optional column setup and an optional root width, either of which may be absent.
 */
package fi.selbenix.common.appconfig.n3k

import androidx.annotation.Keep

@Keep
data class ScreenLayoutContentNode(
    val columns: ScreenColumns?,
    val rootWidth: Double?,
)
