/*
 * Holds the same ExoPlayer pieces plus a download SimpleCache. Every property is lateinit and set
 * from outside, so reading one before it is assigned throws UninitializedPropertyAccessException.
 */
package fi.pridarel.player2.players.content

import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.cache.SimpleCache

class SuplaExoPlayerInitHelper : ExoPlayerInitHelper {

    override lateinit var suplaPlusMediaDataSourceFactory: OkHttpDataSource.Factory

    override lateinit var mediaDataSourceFactory: OkHttpDataSource.Factory
    override lateinit var trackSelector: DefaultTrackSelector
    override lateinit var renderersFactory: DefaultRenderersFactory
    lateinit var downloadCache: SimpleCache
}
