/*
 * Builds launch intents from a fake Settings whose getRotatePhoneActivities value decides which
 * activity class the intent targets. The tests then read the class name and the edition back from
 * the intent. The last test inflates the reader's two data-binding layouts under the app theme. It
 * runs their pending bindings and checks that the included layouts have nothing left pending.
 */
package fi.hs.android.edition

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.edition.EditionActivity.Companion.editionId
import fi.hs.android.edition.article.EditionArticleActivity
import fi.hs.android.edition.article.EditionArticleActivityPortrait
import fi.hs.android.edition.article.EditionArticleActivityTablet
import fi.hs.android.edition.databinding.EditionActivityBinding
import fi.hs.android.edition.databinding.EditionArticleActivityBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.fake

/**
 * The edition reader and its article view open as the portrait activity on phones, and as
 * the freely rotating one when the phone may rotate; the intent carries the edition. The reader's
 * bindings also bind the layouts they include.
 */
@RunWith(RobolectricTestRunner::class)
class EditionReaderStartTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The fake answers only getRotatePhoneActivities, which is the one setting these intent
     * builders read here.
     */
    private fun settings(rotate: Boolean) = fake<Settings>("getRotatePhoneActivities" to rotate)

    @Test
    fun editionOpensInThePortraitReaderOnAPhoneAndTheRotatingOneWhenAllowed() {
        // With rotation off, the intent targets EditionActivityPortrait, and the editionId
        // extension reads the id back from its extras.
        val portrait = EditionActivity.createIntent(context, settings(false), EditionId("5017"))
        assertEquals(EditionActivityPortrait::class.java.name, portrait.component!!.className)
        assertEquals(EditionId("5017"), portrait.editionId)

        val rotating = EditionActivity.createIntent(context, settings(true), EditionId("5017"))
        // With rotation on, the same call targets EditionActivityTablet instead.
        assertEquals(EditionActivityTablet::class.java.name, rotating.component!!.className)
    }

    @Test
    fun editionArticleOpensInTheMatchingArticleReader() {
        // Uses the same Settings switch as the reader itself, with article id "2000001" and a
        // MAGAZINE source.
        val source = ArticleSource.Builder.MAGAZINE.build()
        val portrait = EditionArticleActivity.getActivityLaunchIntent(context, settings(false), EditionId("5017"), "2000001", source)
        assertEquals(EditionArticleActivityPortrait::class.java.name, portrait.component!!.className)

        val rotating = EditionArticleActivity.getActivityLaunchIntent(context, settings(true), EditionId("5017"), "2000001", source)
        assertEquals(EditionArticleActivityTablet::class.java.name, rotating.component!!.className)
    }

    @Test
    fun editionReaderBindingsAlsoBindTheirIncludedLayouts() {
        // The theme wrapper lets the layouts resolve attributes from Theme_Snap_App, which the
        // bare application context does not carry.
        val inflater = LayoutInflater.from(ContextThemeWrapper(context, R.style.Theme_Snap_App))
        // No parent, no attaching and no binding component.
        val binding = EditionActivityBinding.inflate(inflater, null, false, null)
        binding.executePendingBindings()
        // Executing the outer binding must also run the bindings of its included toolbar title and
        // back button.
        assertFalse(binding.toolbarTitle.hasPendingBindings() || binding.backButton.hasPendingBindings())
        val article = EditionArticleActivityBinding.inflate(inflater, null, false, null)
        article.executePendingBindings()
        assertFalse(article.toolbarItemLayout.hasPendingBindings())
    }
}
