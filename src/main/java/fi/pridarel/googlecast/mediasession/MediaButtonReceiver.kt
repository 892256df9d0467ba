package fi.pridarel.googlecast.mediasession

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import fi.pridarel.googlecast.service.PlayerControlService

/**
 * Receives media button presses (headsets, lock screen) while registered by a
 * PlayerControlService and hands them to that service, whose onStartCommand handles the key.
 */
class MediaButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_MEDIA_BUTTON) return
        val service = context as? PlayerControlService ?: return
        service.startService(Intent(intent).setClass(service, service.javaClass))
    }
}
