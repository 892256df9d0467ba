package fi.hs.android.article

import android.content.Context

import androidx.fragment.app.Fragment

import com.fenravo.android.extensions.metrics
import com.fenravo.android.extensions.windowManager

import fi.hs.android.common.deviceType

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

/**
 * Lazily resolves the segment as a Koin view model owned by this fragment.
 */
fun Fragment.articleContentSegment(
    isInMagazine: Boolean,
    pageId: () -> String
) = lazy(LazyThreadSafetyMode.NONE) {
    // NONE skips locking, so read this only from the main thread. pageId is not called until the
    // parameters are requested.
    getViewModel<ArticleContentSegment>(
        parameters = {
            parametersOf(
                isInMagazine,
                pageId()
            )
        },
        owner = { ViewModelOwner.from(this, this) }
    )
}

/**
 * Margin and width add up to the screen width. For example, a 1080 px screen with a 728 px ad
 * gives (1080 - 728) / 2 = 176. Integer division can leave one pixel spare.
 */
fun Context.getArticleAdMargin() =
    deviceType.let(
        {
            resources.getDimension(R.dimen.article_ad_margin).toInt()
        },
        {
            val outMetrics = windowManager.defaultDisplay.metrics
            val adWidth = resources.getDimension(R.dimen.article_ad_width).toInt()
            (outMetrics.widthPixels - adWidth) / 2
        }
    ).toInt()

fun Context.getArticleAdWidth() =
    deviceType.let(
        {
            val outMetrics = windowManager.defaultDisplay.metrics
            // This picks the same branch, so the fixed margin is used. A 32 px margin gives 1080 -
            // 64 = 1016.
            outMetrics.widthPixels - ( 2 * this@getArticleAdWidth.getArticleAdMargin() )
        },
        {
            resources.getDimension(R.dimen.article_ad_width).toInt()
        }
    ).toInt()
