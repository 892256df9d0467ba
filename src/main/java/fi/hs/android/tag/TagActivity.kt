/*
 * Shows the feed for one tag whose string id arrives as an intent extra. The id is pushed into
 * tagIdObservable, from which entry re-queries the database lane whenever the id changes, and
 * tagLaneObservable reduces each result to a lane or null. The observers registered in onCreate
 * close the activity on failures. On each lane change they send a section-view analytics event and
 * swap the content fragment through TagFragmentHandler. onNewIntent replaces the id, so the same
 * instance can move to another tag, and all subscriptions are closed when the activity is
 * destroyed.
 */
package fi.hs.android.tag

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.fenravo.android.intentString
import com.fenravo.android.pass
import com.fenravo.android.extensions.isFinishingOrDestroyed

import fi.hs.android.common.DeviceType
import fi.hs.android.common.deviceType
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.toOption
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.databinding.SnapBindActivity
import fi.hs.android.common.ui.FragmentHandler
import fi.hs.android.database.Database
import fi.hs.android.database.boa.TagLane
import fi.hs.android.tag.databinding.TagActivityBinding

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.closeOnDestroy
import info.ljungqvist.yaol.android.runAndOnChangeOnMain

import org.koin.android.ext.android.inject

open class TagActivity : SnapBindActivity<TagActivityBinding>() {

    companion object {
        /**
         * Reads and writes the tag id as a string extra on the intent; createIntent sets it and
         * setTagFromIntent reads it back.
         */
        var Intent.tagId by intentString()

        fun createIntent(context: Context, settings: Settings, tagId: String): Intent {
            // Phones use the portrait-locked variant unless rotation is enabled
            val type = if (context.deviceType == DeviceType.TABLET || settings.rotatePhoneActivities) {
                TagActivity::class.java
            } else {
                TagActivityPortrait::class.java
            }
            return Intent(context, type).also {
                it.tagId = tagId
            }
        }
    }

    /**
     * Koin's inject resolves these lazily on first access rather than at construction.
     */
    val db: Database by inject()
    val analytics: Analytics by inject()
    val componentProvider: ComponentProvider by inject()

    override val inflater: (LayoutInflater, ViewGroup?, Boolean) -> TagActivityBinding = TagActivityBinding::inflate

    /**
     * Starts as null, so entry yields null and no query runs until setTagFromIntent supplies an
     * id.
     */
    private val tagIdObservable: MutableObservable<String?> = mutableObservable<String?>(null)
    /**
     * A null id maps to a null result without touching the database; each new id switches to the
     * observable for that id's lane.
     */
    private val entry: Observable<DbResult<TagLane>?> = tagIdObservable.flatMapNullable {
        it?.let { id -> db.getTagLane(id) }
    }
    /**
     * Each database result is reduced through toOption, so downstream code sees either a lane or
     * null.
     */
    private val tagLaneObservable: Observable<TagLane?> = entry.map {
        it?.toOption()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skips all setup for an activity that is already going away, so no observers or fragment
        // switches are registered for it.
        if (!isFinishingOrDestroyed) {
            useToolbarAsBack(null)
            setTagFromIntent()

            // NotReady is matched before the general Failure branch, so a lane still loading waits
            // quietly; any other failure shows a toast and finishes.
            entry.runAndOnChangeOnMain { result ->
                when (result) {
                    null -> pass
                    is DbResult.Failure.NotReady -> pass
                    is DbResult.Failure -> abort()
                    else -> pass
                }
            }.closeOnDestroy(this)

            tagLaneObservable.runAndOnChangeOnMain(false, ::sendAnalyticsAndSwitchFragment).closeOnDestroy(this)
        }
    }

    fun abort() {
        Toast.makeText(applicationContext, R.string.tag_error_toast, Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * With a null lane no analytics are sent and createFragment(null) puts the loading fragment in
     * place.
     */
    fun sendAnalyticsAndSwitchFragment(tagLane: TagLane?) {
        tagLane?.analyticsMetadata?.let { sendAnalytics(it) }
        fragmentHandler.switchFragment(tagLane?.tag)
    }

    fun sendAnalytics(analyticsMetadata: AnalyticsMetadata) {
        analytics.sendSectionView(this, analyticsMetadata, EventType.Appear, null, false, false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent is replaced first so that setTagFromIntent reads the new extra rather than
        // the one from the original launch.
        setIntent(intent)
        setTagFromIntent()
    }

    fun setTagFromIntent() {
        tagIdObservable.value = intent.tagId
    }

    val fragmentHandler: TagFragmentHandler by lazy { TagFragmentHandler() }

    inner class TagFragmentHandler : FragmentHandler<Tag?>(supportFragmentManager) {

        override fun createFragment(data: Tag?): Fragment {
            return data
                ?.let { componentProvider.createTagFeedFragment("tag://${data.id}", data) }
                ?: LoadingFragment.create()
        }

        /**
         * This fragment tag tells the loading state apart from a feed, which is keyed by its own
         * tag id.
         */
        override fun getTag(data: Tag?): String = data?.id ?: "no-tag"

        override fun getLayoutId(data: Tag?): Int = R.id.contentLayout
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button closes the activity instead of navigating up.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
