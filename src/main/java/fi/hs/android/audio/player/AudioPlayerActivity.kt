/*
 * Shows the audio player screen on top of the article toolbar activity. It hosts the player
 * fragment, binds the audio status service to the layout and enables toolbar buttons according to
 * the current playlist item. The player is closed from the back button, back press or a long stay
 * in the background. When article playback completes, the activity finishes. A RESULT_OK for
 * request 534 stops audio and passes RESULT_OK back to the caller.
 */
package fi.hs.android.audio.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager

import com.fenravo.android.ColorAttrOrRes
import com.fenravo.android.colorResToColorAttrOrRes
import com.fenravo.android.pass

import fi.hs.android.article.AbstractArticleToolbarActivity
import fi.hs.android.article.databinding.ArticleToolbarItemsBinding
import fi.hs.android.audio.R
import fi.hs.android.audio.databinding.AudioPlayerActivityBinding
import fi.hs.android.common.DeviceType
import fi.hs.android.common.deviceType
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.Id
import fi.hs.android.common.api.audio.ArticlePlaylistItem
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.PodcastPlaylistItem
import fi.hs.android.common.api.audio.Status
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.android.closeOnDestroy
import info.ljungqvist.yaol.android.onChangeOnMain

import org.koin.android.ext.android.inject

open class AudioPlayerActivity: AbstractArticleToolbarActivity<AudioPlayerActivityBinding>() {
    val articleDb: ArticleDatabase by inject()

    val statusService: AudioServiceStatus by inject()

    override val inflater: (LayoutInflater, ViewGroup?, Boolean) -> AudioPlayerActivityBinding = AudioPlayerActivityBinding::inflate

    override fun isAudioButtonEnabled(): Boolean = false

    override val pageId: String? = null

    override val statusBarColorAttrOrRes: ColorAttrOrRes = colorResToColorAttrOrRes(R.color.audio_unnamed1)

    override fun getArticleToolbarItems(binding: AudioPlayerActivityBinding): ArticleToolbarItemsBinding =
        binding.toolbarItemLayout

    override fun getArticleEntry(articleId: ArticleId): Observable<DbResult<Article>> =
            articleDb.getArticle(articleId)

    /**
     * Lazy, so the mapping is built once and shared by both toolbar properties. For each article
     * item it also sets itemId to the item's id, or to Id.DUMMY when that id is null. Other item
     * types leave itemId unchanged.
     */
    val saveForLaterAndShareEnabledObservable: Observable<Boolean> by lazy {
        statusService.currentPlaylistItemObservable.map { item ->
            (item is ArticlePlaylistItem).also { articleItem ->
                if (articleItem) {
                    itemId = item?.id?.let(::ArticleId) ?: Id.DUMMY
                }
            }
        }
    }

    override val saveForLaterEnabledObservable
        get() = saveForLaterAndShareEnabledObservable

    override val shareButtonEnabledObservable
        get() = saveForLaterAndShareEnabledObservable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the window paint the system bar backgrounds itself, which a custom status bar color
        // depends on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        binding.status = statusService

        with (binding.backButton) {
            // close runs before finish, so the analytics event is sent and podcasts are stopped
            // before the screen goes away.
            setOnClickListener {
                close()
                this@AudioPlayerActivity.finish()
            }
        }

        // The widget shows a subscribe button when shouldBeShown yields true and text otherwise.
        // Its action pauses playback.
        FrontTopCenterWidgetData.create(
                componentProvider,
                analytics,
                remoteConfigComponent,
                FrontTopCenterWidgetData.shouldBeShown(remoteConfigComponent, safe).map { if (it) FrontTopCenterWidgetData.Type.SUBSCRIBE_BUTTON else FrontTopCenterWidgetData.Type.TEXT },
                immutableObservable(""),
                { pauseAudio() }).also { buttonData ->
            binding.subscribeButtonData = buttonData
        }

        val playerFragment = componentProvider.createAudioPlayerFragment()

        // Article playback closes the player once it has completed
        statusService.statusObservable.onChangeOnMain { status ->
            if (statusService.currentPlaylistItem is ArticlePlaylistItem) {
                if (status == Status.COMPLETED) this@AudioPlayerActivity.finish()
            } else {
                pass
            }
        }.closeOnDestroy(this)

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would put a second copy in the container.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(R.id.fragment, playerFragment)
                .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only RESULT_OK is handled for this request. Any other result leaves the player open
            // and playing.
            534 -> when (resultCode) {
                RESULT_OK -> {
                    stopAudio()
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // close runs after super, so the analytics event and the podcast stop happen on every back
        // press.
        close()
    }

    override fun onLongBackground() {
        super.onLongBackground()
        finish()
    }

    /**
     * Every call to finish, including those from completion, long background and the back button,
     * plays the audio exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.audio_keep_in_place, R.anim.audio_article_out)
    }

    /**
     * Both helpers send a command intent to the audio service. They return the started service's
     * component, or null when no service was found.
     */
    fun stopAudio(): ComponentName? =
            startService(componentProvider.createAudioStopIntent(this))

    fun pauseAudio(): ComponentName? =
            startService(componentProvider.createAudioPauseIntent(this))

    fun close() {
        analytics.sendEvent("audio", "minify-player", "success")
        // Only podcast items are stopped here. Article items are not stopped by close.
        when (statusService.currentPlaylistItem) {
            is PodcastPlaylistItem -> stopAudio()
            else -> pass
        }
    }

    companion object {
        /**
         * Tablets, and phones whose settings have rotatePhoneActivities set, get this class. All
         * other phones get the portrait variant.
         */
        fun createIntent(context: Context, settings: Settings): Intent =
                Intent(context, if (context.deviceType === DeviceType.TABLET || settings.rotatePhoneActivities) {
                    AudioPlayerActivity::class.java
                } else {
                    AudioPlayerActivityPortrait::class.java
                })
    }
}
