/*
 * A quote that exposes only its performance in percent, as a Float.
 */
package fi.hs.android.common.api.model

interface Quote {
    val performancePercent: Float
}
