package testing

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import java.util.UUID
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's part of push registration on a device with Google Play services, which Robolectric's device
 * lacks: Play services answer that they are usable, and FCM gives this app installation a token (its own,
 * for the life of the process). Tests that need a registered device name these in their @Config shadows.
 */
object PushDevice {
    private val token = "fcm-${UUID.randomUUID()}"

    @Implements(GoogleApiAvailability::class)
    class PlayServices {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    @Implements(FirebaseInstanceId::class)
    class Fcm {
        @Implementation
        fun getToken(authorizedEntity: String, scope: String): String = token
    }
}
