/*
 * Converts nullable cents to a two-decimal price: 1999 gives 19.99, null gives 0.0.
 */
package fi.pridarel.core.dealer.data

inline fun Int?.priceInCentsToGTMEventPrice() = when {
    this == null -> 0.toDouble()
    else -> this.toDouble().div(100)
                .toBigDecimal().setScale(2).toDouble()
}
