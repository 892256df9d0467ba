package fi.pridarel.player2.players.content

import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.cache.SimpleCache

/**
 * Every field starts null and stays null until something outside assigns it.
 */
class SuplaExoPlayerInitHelper : ExoPlayerInitHelper {

    override var suplaPlusMediaDataSourceFactory: OkHttpDataSource.Factory? = null

    override var mediaDataSourceFactory: OkHttpDataSource.Factory? = null
    override var trackSelector: DefaultTrackSelector? = null
    override var renderersFactory: DefaultRenderersFactory? = null
    var downloadCache: SimpleCache? = null
}
