/*
 * Rewrites image URLs so that their query asks for a given size, device pixel ratio and scaling
 * mode, and optionally a focal centre. scaledImageUrl first adds the centre parameters, then
 * replaces width, height and mode and appends dpr, keeping all other query parameters. Results are
 * memoized in an LRU cache keyed by the centred URL and every sizing input. Malformed URLs are
 * logged and returned unchanged.
 */
package fi.selbenix.common.ui

import androidx.collection.LruCache
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.QueryKeyValuePair
import fi.selbenix.common.extensions.queryParams
import fi.selbenix.common.networking.NetworkUtils
import java.net.MalformedURLException
import java.net.URL

object ScaledImageUrlProvider {
    data class CoverUrlCacheKey(val imageUrl: String, val width: Int, val height: Int, val mode: ScaledImageMode, val scale: Int)
    /**
     * The cache holds at most 1024 entries and evicts the least recently used first.
     */
    private val urlCache = LruCache<CoverUrlCacheKey, String>(1024)

    enum class ScaledImageMode {
        CROP, FIT, STRETCH;

        internal val modeString
            get(): String {
                return when (this) {
                    CROP -> "crop"
                    FIT -> "fit"
                    STRETCH -> "stretch"
                }
            }
    }

    /**
     * This overload unpacks an IntSize and reorders the arguments for the overload below.
     */
    fun scaledImageUrl(
            imageUrl: String,
            targetSize: IntSize,
            scale: Int,
            mode: ScaledImageMode = ScaledImageMode.STRETCH,
            centerX: Float? = null,
            centerY: Float? = null): String =
            scaledImageUrl(imageUrl, targetSize.width, targetSize.height, mode, scale, centerX, centerY)

    fun scaledImageUrl(
            imageUrl: String,
            width: Int,
            height: Int,
            mode: ScaledImageMode = ScaledImageMode.STRETCH,
            scale: Int,
            centerX: Float? = null,
            centerY: Float? = null): String {
        val centeredUrl = centeredImageUrl(imageUrl, centerX, centerY)

        val cacheKey = CoverUrlCacheKey(centeredUrl, width, height, mode, scale)
        // On a cache hit the URL is not parsed or rebuilt again.
        urlCache[cacheKey]?.also {
            return it
        }

        val url = try {
            URL(centeredUrl)
        } catch (ex: MalformedURLException) {
            Log.error(ex)
            // Malformed URLs are never cached, so every later call parses and logs again.
            return centeredUrl
        }

        val scaledUrl = urlStringByReplacingQuery(url, NetworkUtils.queryStringFromQueryParams(queryParamsByModifyingOriginalParams(url, width, height, scale, mode)))

        urlCache.put(cacheKey, scaledUrl)

        return scaledUrl
    }

    private fun queryParamsByModifyingOriginalParams(url: URL, width: Int, height: Int, dpr: Int, mode: ScaledImageMode): List<QueryKeyValuePair> {
        val widthKey = "width"
        val heightKey = "height"
        val modeKey = "mode"
        // For example, ?a=1&width=10 with 200x100, scale 2 and CROP yields a=1, width=200,
        // height=100, dpr=2, mode=crop.
        return url.queryParams().filterNot { it.key == widthKey || it.key == heightKey || it.key == modeKey }.toMutableList().apply {
            add(QueryKeyValuePair(widthKey, width.toString()))
            add(QueryKeyValuePair(heightKey, height.toString()))
            add(QueryKeyValuePair("dpr", dpr.toString()))
            add(QueryKeyValuePair(modeKey, mode.modeString))
        }
    }

    fun centeredImageUrl(imageUrl: String, centerX: Float? = null, centerY: Float? = null): String {
        // If either coordinate is null, the URL is returned untouched without being parsed.
        if (centerX == null || centerY == null) return imageUrl

        val url = try {
            URL(imageUrl)
        } catch (ex: MalformedURLException) {
            Log.error(ex)
            return imageUrl
        }

        return urlStringByReplacingQuery(url, NetworkUtils.queryStringFromQueryParams(centeredQueryParamsByModifyingOriginalParams(url, centerX, centerY)))
    }

    private fun centeredQueryParamsByModifyingOriginalParams(url: URL, centerX: Float, centerY: Float): List<QueryKeyValuePair> {
        val centerXKey = "center-x"
        val centerYKey = "center-y"
        return url.queryParams().filterNot { it.key == centerXKey || it.key == centerYKey }.toMutableList().apply {
            // Float.toString is used here, so 0.5f becomes "0.5" and 1f becomes "1.0".
            add(QueryKeyValuePair(centerXKey, centerX.toString()))
            add(QueryKeyValuePair(centerYKey, centerY.toString()))
        }
    }

    private fun urlStringByReplacingQuery(url: URL, query: String): String {
        val modifiedUrlString = url.toString()
        // If the original query is blank or absent, the new query is appended after '?'. Otherwise
        // every occurrence of the original query text in the URL string is replaced.
        url.query?.also { originalQuery ->
            if (originalQuery.isBlank()) {
                return "$modifiedUrlString?$query"
            }
            else {
                return modifiedUrlString.replace(originalQuery, query)
            }
        }

        return "$modifiedUrlString?$query"
    }
}
