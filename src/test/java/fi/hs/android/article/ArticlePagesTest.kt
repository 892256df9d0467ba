/*
 * Checks which article screen ArticleActivity.createIntent targets, what the intent carries, and
 * how addAds places ad pages, without starting any activity. The intent helper builds the intent
 * for article 2000002 in a three-id feed, with a fake Settings whose getRotatePhoneActivities
 * returns the given flag. A Config qualifier switches the run to a tablet screen.
 */
package fi.hs.android.article

import android.content.Intent
import fi.hs.android.article.AbstractArticleActivity.Companion.articleId
import fi.hs.android.article.AbstractArticleActivity.Companion.articleIdList
import fi.hs.android.article.AbstractArticleActivity.Companion.pageId
import fi.hs.android.article.AbstractArticleActivity.Companion.source
import fi.hs.android.common.api.AdId
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.fake

/**
 * Which article screen an article opens in, what its intent carries, and the pages the article
 * pager swipes through.
 */
@RunWith(RobolectricTestRunner::class)
class ArticlePagesTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Settings is faked with only getRotatePhoneActivities answered.
     */
    private fun intent(rotate: Boolean = false) = ArticleActivity.createIntent(
        context = context,
        settings = fake<Settings>("getRotatePhoneActivities" to rotate),
        articleId = "2000002",
        source = ArticleSource.Builder.OTHER(pageId = "etusivu", pageName = "Etusivu").build(),
        articleIds = listOf("2000001", "2000002", "2000004")
    )

    @Test
    fun phonesOpenThePortraitScreenUnlessTheyRotateAndTheIntentCarriesTheFeed() {
        val intent = intent()
        assertEquals(ArticleActivityPortrait::class.java.name, intent.component?.className)
        // On a phone, a rotate setting of true selects the rotating ArticleActivity.
        assertEquals(ArticleActivity::class.java.name, intent(rotate = true).component?.className)

        assertEquals(ArticleId("2000002"), intent.articleId)
        assertEquals(listOf("2000001", "2000002", "2000004"), intent.articleIdList)
        assertEquals("etusivu", intent.pageId)
        assertEquals("Etusivu", intent.source.pageName)
        // started from the application, not from an activity: a new task
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    @Config(qualifiers = "+sw600dp")
    fun tabletsAlwaysOpenTheRotatingScreen() {
        // At sw600dp the rotating screen is chosen although the rotate setting is false.
        assertEquals(ArticleActivity::class.java.name, intent().component?.className)
    }

    @Test
    fun anAdPageGoesBetweenEveryTwoArticles() {
        val a = ArticleId("a")
        val b = ArticleId("b")
        val c = ArticleId("c")
        // Three articles get two ad pages, both with the id "page".
        assertEquals(listOf(a, AdId("page"), b, AdId("page"), c), listOf(a, b, c).addAds())
        // A single article gets no ad page.
        assertEquals(listOf(a), listOf(a).addAds())
        // an ad already in place is not doubled
        assertEquals(listOf(a, AdId("page"), b), listOf(a, AdId("page"), b).addAds())
    }
}
