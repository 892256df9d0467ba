/*
 * Parcelable wrapper around one optional link target, so it can be put in a Bundle or Intent. The
 * Parcel constructor reads the field the way writeToParcel writes it, and a null target is written
 * and read back as null.
 */
package fi.pridarel.core.dealer.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardsSetupButtonLink(
  val target: CardsSetupLinkTarget?
):Parcelable {
  companion object CREATOR : Parcelable.Creator<CardsSetupButtonLink> {
    override fun createFromParcel(parcel: Parcel): CardsSetupButtonLink {
      return CardsSetupButtonLink(parcel)
    }

    override fun newArray(size: Int): Array<CardsSetupButtonLink?> {
      return arrayOfNulls(size)
    }
  }

  constructor(parcel: Parcel) : this(
    parcel.readParcelable(CardsSetupLinkTarget::class.java.classLoader)
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(target, flags)
  }

  override fun describeContents(): Int {
    return 0
  }
}
