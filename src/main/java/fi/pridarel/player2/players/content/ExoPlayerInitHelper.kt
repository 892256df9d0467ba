/*
 * Supplies shared ExoPlayer parts: content players build SimpleExoPlayer from renderersFactory and
 * trackSelector, and two OkHttp data source factories are exposed, one nullable.
 */
package fi.pridarel.player2.players.content

import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

interface ExoPlayerInitHelper {
    val suplaPlusMediaDataSourceFactory: OkHttpDataSource.Factory?
    val mediaDataSourceFactory: OkHttpDataSource.Factory
    val trackSelector: DefaultTrackSelector
    val renderersFactory: RenderersFactory
}
