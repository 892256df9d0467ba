/*
 * Parcelable pair of a form token and a setup-intent secret. Both strings are written and read in
 * declaration order, so reordering only one side would swap the two values. A null read falls back
 * to an empty string.
 */
package fi.pridarel.core.dealer.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CardsSetupTargetBody(
  val form_token: String,
  val setup_intent_secret: String
):Parcelable {
  companion object CREATOR : Parcelable.Creator<CardsSetupTargetBody> {
    override fun createFromParcel(parcel: Parcel): CardsSetupTargetBody {
      return CardsSetupTargetBody(parcel)
    }

    override fun newArray(size: Int): Array<CardsSetupTargetBody?> {
      return arrayOfNulls(size)
    }
  }

  constructor(parcel: Parcel) : this(
    parcel.readString() ?: "",
    parcel.readString() ?: ""
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(form_token)
    parcel.writeString(setup_intent_secret)
  }

  override fun describeContents(): Int {
    return 0
  }
}
