/*
 * Pages an article's media as fragments, one per Media item, keeping the pager in step with an
 * observable article. The item list is mapped from the article observable, and each change calls
 * notifyDataSetChanged on the main thread. close() ends that subscription, so it must be called
 * once the adapter is no longer used. Caption, photographer and index lookups all read the same
 * current list.
 */
package fi.hs.android.mediagallery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.fenravo.android.FenravoUtils
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.model.Media
import fi.hs.android.common.api.model.Video
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.onChangeOnMain
import java.io.Closeable

class MediaAdapter(
        fm: FragmentManager,
        articleObservable: Observable<out Article>,
        val articleId: ArticleId,
        val editionId: EditionId?) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), Closeable {

    companion object {
        /**
         * Normal articles carry no edition, so editionId is null here and in every fragment
         * created.
         */
        fun createNormal(fm: FragmentManager, articleObservable: Observable<out Article>, articleId: String): MediaAdapter {
            return MediaAdapter(fm, articleObservable, ArticleId(articleId), null)
        }

        fun createForEdition(
            fm: FragmentManager,
            articleObservable: Observable<out Article>,
            articleId: String,
            editionId: EditionId
        ): MediaAdapter {
            return MediaAdapter(
                    fm,
                    articleObservable,
                    ArticleId(articleId),
                    editionId
            )
        }
    }

    val itemObservable: Observable<List<Media>> = articleObservable.map { it.media }
    val items: List<Media> by itemObservable
    private val subscription = itemObservable.onChangeOnMain {
        notifyDataSetChanged()
    }

    /**
     * Pictures give their caption, videos their title, and other media null; an out-of-range
     * position throws.
     */
    fun getCaption(position: Int): String? = items[position].let { media ->
        when (media) {
            is BoaPicture -> media.caption
            is Video      -> media.title
            else          -> null
        }
    }

    fun getPhotographer(position: Int): String? = items[position].let { media ->
        when (media) {
            is BoaPicture -> media.photographer
            else          -> null
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Fragment {
        return MediaGalleryFragment.create(items[position], articleId, editionId)
    }

    /**
     * POSITION_NONE makes the pager rebuild every page after each change, so reordered or replaced
     * media are shown afresh.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    /**
     * Gives -1 when no item has the id, and the first match if several share it.
     */
    fun getIndexOf(id: String): Int = items.indexOfFirst { it.id == id }

    override fun close() {
        FenravoUtils.close(subscription)
    }
}
