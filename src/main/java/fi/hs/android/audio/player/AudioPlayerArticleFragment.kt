/*
 * Shows one article inside the audio player pager. It reads the article id from its arguments,
 * asks the article database for that article, and maps each result into two bound values: the
 * article and an error text. Success clears the error. A network failure picks a message from the
 * current connectivity, NotReady leaves the error as it was, and any other failure gets the
 * generic load message. Build it through createFragment so the id is set before onCreateView reads
 * it.
 */
package fi.hs.android.audio.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import com.fenravo.android.extensions.argumentString
import com.fenravo.android.extensions.connectivityManager

import fi.hs.android.audio.R
import fi.hs.android.audio.databinding.AudioPlayerArticleFragmentBinding
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.toArticleId
import fi.hs.android.common.fragments.SnapFragment
import fi.hs.android.common.isConnected

import info.ljungqvist.yaol.android.observableField

import org.koin.android.ext.android.inject

class AudioPlayerArticleFragment : SnapFragment() {

    val articleDb: ArticleDatabase by inject()
    /**
     * Read and written through the argumentString delegate and converted with toArticleId;
     * onCreateView reads it once to start the database lookup.
     */
    var articleId: ArticleId by argumentString().toArticleId()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        AudioPlayerArticleFragmentBinding.inflate(inflater, container, false)
            .also { binding ->
                binding.currentArticle =
                    articleDb.getArticle(articleId)
                        .map { dbResult: DbResult<Article> ->
                            when (dbResult) {
                                is DbResult.Success -> {
                                    // The mapping runs for every result the database emits, so a
                                    // success must clear a message left by an earlier failure.
                                    binding.errorMessage = null
                                    dbResult.value
                                }
                                is DbResult.Failure.NetworkError -> {
                                    // Unknown connectivity is reported like a connected device
                                    binding.errorMessage = context?.connectivityManager?.isConnected()?.let {
                                        // A connected device that still failed gets the generic
                                        // network message, while a disconnected one is asked to
                                        // check its connection; a null connectivity answer falls
                                        // through to the generic message after the elvis.
                                        when (it) {
                                            true -> context?.getString(R.string.generic_contentNetworkLoadError_description)
                                            false -> context?.getString(R.string.generic_contentLoadError_network_check_description)
                                        }
                                    } ?: context?.getString(R.string.generic_contentNetworkLoadError_description)
                                    null
                                }
                                is DbResult.Failure.NotReady -> {
                                    // NotReady hides the article but keeps whatever error text is
                                    // already bound.
                                    null
                                }
                                else -> {
                                    // Any other failure kind is shown with the same generic
                                    // network message.
                                    binding.errorMessage = context?.getString(R.string.generic_contentNetworkLoadError_description)
                                    null
                                }
                            }
                        }.observableField()
            }.root

    override fun smoothScrollToTop() {

    }

    companion object {
        /**
         * The id is assigned after construction, through the argument-backed property.
         */
        fun createFragment(articleId: ArticleId) = AudioPlayerArticleFragment().apply {
            this.articleId = articleId
        }
    }

}
