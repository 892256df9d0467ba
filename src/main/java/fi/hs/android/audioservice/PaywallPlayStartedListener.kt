/*
 * Sends an "audio-paywall" analytics event when the paywall clip starts, tagged with the current
 * item's id, or "null" without one.
 */
package fi.hs.android.audioservice

internal class PaywallPlayStartedListener(
    private val service: AudioService
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (index == R.raw.audio_paywall) {
            with(service) {
                analytics
                    .sendEvent("audio", "audio-paywall",
                        statusService.currentPlaylistItem?.id.toString())
            }
        }
    }
}
