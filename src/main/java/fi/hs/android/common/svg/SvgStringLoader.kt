/*
 * Feeds in-memory SVG text into Glide as an InputStream, so SvgLoader can wrap it into a parsed
 * SVG. The model itself serves as the cache key, and Factory returns a new loader on each build
 * call.
 */
package fi.hs.android.common.svg

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.ByteArrayInputStream
import java.io.InputStream

class SvgStringLoader : ModelLoader<SvgString, InputStream> {

    /**
     * ObjectKey relies on SvgString equality, so identical markup shares a cache entry.
     */
    override fun buildLoadData(model: SvgString, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> =
        ModelLoader.LoadData(ObjectKey(model), Fetcher(model))

    override fun handles(model: SvgString): Boolean = true

    class Fetcher(private val svgString: SvgString) : DataFetcher<InputStream> {
        override fun getDataClass(): Class<InputStream> = InputStream::class.java

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }

        /**
         * The data is an in-memory copy, so there is nothing to release or cancel.
         */
        override fun cleanup() {
            // Do nothing.
        }

        override fun cancel() {
            // Do nothing.
        }

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            try {
                // Kotlin's toByteArray encodes as UTF-8, and the whole string is copied
                // synchronously on the calling thread.
                callback.onDataReady(ByteArrayInputStream(svgString.svg.toByteArray()))
            } catch (e: Exception) {
                logger.error(e) { "Failed to create svg image" }
                callback.onLoadFailed(e)
            }
        }
    }

    class Factory : ModelLoaderFactory<SvgString, InputStream> {

        /**
         * Needs no other loaders, so multiFactory is unused.
         */
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<SvgString, InputStream> =
            SvgStringLoader()

        override fun teardown() {
            // Do nothing.
        }
    }
}
