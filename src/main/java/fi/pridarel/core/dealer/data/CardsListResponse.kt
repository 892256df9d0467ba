/*
 * Holds the cards-list reply; hasPlatformCards returns false when data, platformCards or the card
 * list is null or empty.
 */
package fi.pridarel.core.dealer.data

import androidx.annotation.Keep

@Keep
data class CardsListResponse(
  val message: String?,
  val status: String,
  val code: Int,
  val success: Boolean,
  val data: CardsListResponseData?
) {

  fun hasPlatformCards(): Boolean {
    // return true if we have any platform cards
    val platformCards = data?.platformCards?.cards

    if (platformCards.isNullOrEmpty()) return false
    else return true
  }

}
