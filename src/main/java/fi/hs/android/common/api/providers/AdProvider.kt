/*
 * Exposes an ad source's width and margin and hands out a per-activity provider, with ad metadata
 * defaulting to null. It decides whether an article may carry adverts, with or without an explicit
 * config, and has load and destroy hooks.
 */
package fi.hs.android.common.api.providers

import androidx.appcompat.app.AppCompatActivity

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AdMetadata
import fi.hs.android.common.api.model.Article

interface AdProvider {

    fun getProvider(
        activity: AppCompatActivity,
        adMetadata: AdMetadata? = null,
    ): AppNexusProvider


    val width: Int

    val margin: Int

    fun canArticleHaveAdverts(article: Article): Boolean

    fun canArticleHaveAdverts(article: Article, config: RemoteConfig): Boolean

    fun load()

    fun destroy()
}
