/*
 * Parcelable link target made of an optional body and a url. writeToParcel writes the body and
 * then the url, and the Parcel constructor must read them in that same order. Because url is
 * non-null, a null string read back becomes an empty string.
 */
package fi.pridarel.core.dealer.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardsSetupLinkTarget(
  val body: CardsSetupTargetBody?,
  val url: String
):Parcelable {
  companion object CREATOR : Parcelable.Creator<CardsSetupLinkTarget> {
    override fun createFromParcel(parcel: Parcel): CardsSetupLinkTarget {
      return CardsSetupLinkTarget(parcel)
    }

    override fun newArray(size: Int): Array<CardsSetupLinkTarget?> {
      return arrayOfNulls(size)
    }
  }

  constructor(parcel: Parcel) : this(
    parcel.readParcelable(CardsSetupTargetBody::class.java.classLoader),
    parcel.readString() ?: ""
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(body, flags)
    parcel.writeString(url)
  }

  override fun describeContents(): Int {
    return 0
  }
}
