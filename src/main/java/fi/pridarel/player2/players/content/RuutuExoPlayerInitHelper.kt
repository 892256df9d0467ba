/*
 * Builds the ExoPlayer pieces once, in the constructor: a renderers factory, a track selector and
 * an OkHttp data source factory that sends the given user agent. Kotlin runs property initializers
 * and the init block in declaration order. As a result, okHttpClientBuilder,
 * videoTrackSelectionFactory and trackSelectorParameters are ready before the track selector and
 * data source factory are made from them.
 */
package fi.pridarel.player2.players.content

import android.content.Context
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import okhttp3.OkHttpClient
import okhttp3.Protocol

class RuutuExoPlayerInitHelper constructor(context: Context, userAgentHeader: String) : ExoPlayerInitHelper {
    override val trackSelector: DefaultTrackSelector
    override val renderersFactory: RenderersFactory
    override val mediaDataSourceFactory: OkHttpDataSource.Factory

    /**
     * This class never assigns it, so it stays null unless a caller sets it.
     */
    override var suplaPlusMediaDataSourceFactory: OkHttpDataSource.Factory? = null

    /**
     * SetCookieCache keeps cookies in memory and SharedPrefsCookiePersistor writes them to shared
     * preferences; the protocol list allows only HTTP/1.1.
     */
    val okHttpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder().cookieJar(PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context))).protocols(listOf(Protocol.HTTP_1_1))
    val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
    val trackSelectorParameters: DefaultTrackSelector.Parameters

    init {
        renderersFactory = DefaultRenderersFactory(context)
        // With all three exceed flags set, selection falls back to a track that breaks audio,
        // video or device capability limits instead of selecting none.
        trackSelectorParameters = DefaultTrackSelector.ParametersBuilder(context)
            .setExceedAudioConstraintsIfNecessary(true).setExceedRendererCapabilitiesIfNecessary(true)
            .setExceedVideoConstraintsIfNecessary(true).build()
        trackSelector = DefaultTrackSelector(trackSelectorParameters, videoTrackSelectionFactory)
        // The client is built here once, so later changes to okHttpClientBuilder do not reach this
        // factory.
        mediaDataSourceFactory = OkHttpDataSource.Factory(okHttpClientBuilder.build())
            .setUserAgent(userAgentHeader)
    }
}
