/*
 * A cards list response; the wrapper and its untyped card list may both be null.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class CardsListResponseData(val platformCards: PlatformCards?) {
    @Keep
    data class PlatformCards(val cards: List<Any>?)
}
