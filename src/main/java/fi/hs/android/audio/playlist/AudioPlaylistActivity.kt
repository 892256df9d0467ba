/*
 * Hosts the playlist screen. It shows the toolbar, binds the audio status and places the playlist
 * fragment in the fragment container. It reacts to three exits: a long stay in the background, a
 * back press, and a successful return from the player. createIntent picks between this class and
 * its portrait-only subclass.
 */
package fi.hs.android.audio.playlist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import fi.hs.android.audio.R
import fi.hs.android.audio.databinding.AudioPlaylistActivityBinding
import fi.hs.android.common.DeviceType
import fi.hs.android.common.getDeviceType
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.databinding.SnapBindActivity

import org.koin.android.ext.android.inject

@JvmSuppressWildcards
open class AudioPlaylistActivity : SnapBindActivity<AudioPlaylistActivityBinding>() {
    override val inflater: (LayoutInflater, ViewGroup?, Boolean) -> AudioPlaylistActivityBinding =
        AudioPlaylistActivityBinding::inflate

    /**
     * Bound to the layout so views can follow the playback state.
     */
    private val statusService by inject<AudioServiceStatus>()
    private val componentProvider by inject<ComponentProvider>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        useToolbarAsBack()

        binding.status = statusService
        binding.changePlaylist.setOnClickListener {
            // The true flag is passed on to the provider when opening the section chooser from the
            // change-playlist button.
            startActivity(componentProvider.createAudioSectionActivityIntent(this, true))
        }

        // commitAllowingStateLoss lets the add go through even if state has already been saved.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fragment, componentProvider.createAudioPlaylistFragment())
            .commitAllowingStateLoss()
    }

    /**
     * Finishing here means a long absence does not leave the playlist behind.
     */
    override fun onLongBackground() {
        super.onLongBackground()
        finish()
    }

    /**
     * Leaving the screen with back also stops playback, by starting the service with the stop
     * intent after the normal back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startService(componentProvider.createAudioStopIntent(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 233 is the request code AudioPlaylistFragment uses when it launches the player through
        // this activity, so an OK result from the player closes the playlist too.
        if (requestCode == 233 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    companion object {
        fun createIntent(context: Context, settings: Settings): Intent {
            val activityClass = when {
                // A phone without rotatePhoneActivities gets the portrait subclass, while a
                // tablet, or a phone with rotation enabled, gets this class.
                context.getDeviceType() != DeviceType.TABLET && !settings.rotatePhoneActivities -> AudioPlaylistActivityPortrait::class.java
                else -> AudioPlaylistActivity::class.java
            }
            return Intent(context, activityClass)
        }
    }

}
