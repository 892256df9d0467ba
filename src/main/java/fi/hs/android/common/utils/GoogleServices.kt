/*
 * Tells whether Google Play services are usable here: only the SUCCESS status counts, so a missing
 * or outdated install gives false.
 */
package fi.hs.android.common.utils

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object GoogleServices {

    fun areGooglePlayServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}
