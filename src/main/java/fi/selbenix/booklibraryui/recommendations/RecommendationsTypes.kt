package fi.selbenix.booklibraryui.recommendations

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Guid
import fi.selbenix.common.networking.EtagDownload

/** One recommended book list: its title and books. */
data class Recommendations(
    @SerializedName("title") val title: String,
    @SerializedName("recommendations") val recommendations: List<Guid>
)

/** The recommendation server's answer: {"results": [...]}. */
internal class RecommendationsResponse(@SerializedName("results") val results: List<Recommendations>)

/** The recommendations of one request, with the answer's etag and whether it was new. */
data class RecommendationsResult(
    val recommendations: List<Recommendations>,
    val etag: String?,
    val result: EtagDownload.Result
) {
    val etagResult: EtagDownload.Result get() = result

    companion object {
        fun empty() = RecommendationsResult(emptyList(), null, EtagDownload.Result.FAILED)
    }
}
