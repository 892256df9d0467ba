/*
 * Holds the package's shared logger and a round-up-to-Int helper.
 */
package fi.hs.android.common.svg

import mu.KotlinLogging
import kotlin.math.ceil

fun ceilToInt(float: Float): Int {
    return ceil(float.toDouble()).toInt()
}
val logger = KotlinLogging.logger {}
