/*
 * Adapts any loader that yields an InputStream into one that yields a parsed SVG. buildLoadData
 * reuses the wrapped loader's keys and wraps its fetcher, and Fetcher streams the data, parses it
 * and prepares the document for scaling before passing it on.
 */
package fi.hs.android.common.svg

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.caverock.androidsvg.SVG
import java.io.InputStream

class SvgLoader<IN : Any>(private val inputStreamLoader: ModelLoader<IN, InputStream>) : ModelLoader<IN, SVG> {

    /**
     * Null when the wrapped loader builds no load data for the model.
     */
    override fun buildLoadData(
        model: IN,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<SVG>? =
        inputStreamLoader.buildLoadData(model, width, height, options)?.run {
            ModelLoader.LoadData(sourceKey, alternateKeys, Fetcher(fetcher))
        }

    override fun handles(model: IN): Boolean {
        return inputStreamLoader.handles(model)
    }

    class Fetcher(private val fetcher: DataFetcher<InputStream>) : DataFetcher<SVG> {
        override fun cleanup() {
            fetcher.cleanup()
        }

        override fun cancel() {
            fetcher.cancel()
        }

        override fun getDataClass(): Class<SVG> {
            return SVG::class.java
        }

        override fun getDataSource(): DataSource {
            // LOCAL regardless of where the wrapped fetcher got its bytes.
            return DataSource.LOCAL
        }

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in SVG>) {
            fetcher.loadData(priority, object : DataFetcher.DataCallback<InputStream?> {
                // A null stream is passed on as null data rather than as a failure.
                override fun onDataReady(data: InputStream?) {
                    // Any exception here, including one thrown by the callback, is logged and
                    // reported through onLoadFailed.
                    try {
                        callback.onDataReady(
                            data?.let { SVG.getFromInputStream(it) }?.apply {
                                // A missing view box is filled from the document size, since
                                // scaleSvg reads documentViewBox.
                                if (documentViewBox == null) {
                                    setDocumentViewBox(0f, 0f, documentWidth, documentHeight)
                                }
                                // At 100% the document fills whatever width and height it is
                                // rendered at.
                                setDocumentWidth("100%")
                                setDocumentHeight("100%")
                            })
                    } catch (e: Exception) {
                        logger.error(e) { "Failed to decode svg" }
                        onLoadFailed(e)
                    }
                }

                override fun onLoadFailed(e: Exception) {
                    callback.onLoadFailed(e)
                }
            })
        }
    }

    companion object
}
