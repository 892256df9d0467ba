/*
 * Builds the app-wide Picasso instance once and publishes it through a Single that image loaders
 * wait on. configure must run before any image appears. It first deletes the old Picasso disk
 * cache and creates the network downloader on the io scheduler. It then builds Picasso on the UI
 * executor and hands it to the subject.
 */
package fi.selbenix.booklibraryui.imageloading

import android.annotation.SuppressLint
import android.content.Context
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.PicassoCronetDownloader
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.SingleSubject

/**
 * The singleton holds a Picasso built from a Context, which lint flags as a static field leak.
 */
@SuppressLint("StaticFieldLeak")
object PicassoHolder {
    /**
     * A SingleSubject emits one value and replays it to later subscribers, so loads requested
     * before configure finishes still receive the instance.
     */
    private val _picasso = SingleSubject.create<Picasso>()
    val picasso: Single<Picasso> = _picasso

    fun configure(context: Context, networkStateProvider: NetworkStateProvider) {
        Single.just(Unit)
            .observeOn(Schedulers.io())
            .map {
                PicassoCronetDownloader.deleteLegacyPicassoCache(context)
                return@map PicassoCronetDownloader.create(context, networkStateProvider)
            }
            .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
            .map { downloader ->
                return@map Picasso.Builder(context)
                    .downloader(downloader)
                    .memoryCache(LruCache(15 * 1024 * 1024))
                    .build()
            }
            .subscribeBy(onSuccess = {
                _picasso.onSuccess(it)
            })
    }
}
