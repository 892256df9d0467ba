package fi.hs.android.article.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.article.ArticleContentSegment
import fi.hs.android.article.ArticleDelegateHelper
import fi.hs.android.article.CrumbHandler
import fi.hs.android.article.articleViewTracker.ArticleViewTracker
import fi.hs.android.article.segments.ArticleBodyContentParser
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel

/**
 * What the article screens build their content with: the row delegates, the body parser, the
 * segments and the per-page content segment (a view model of the article page).
 */
val articleModule: SnapModule
    get() = snapModule {
        single { ArticleDelegateProvider(this) }
        single { CrumbHandler(get(), get()) }
        single { ArticleBodyContentParser(get(), get(), get(), get(), get()) }
        single { ArticleSegmentProvider(get(), get(), get()) }
        single { ArticleDelegateHelper(get(), get(), get()) }
        single { ArticleViewTracker(androidContext()) }
        viewModel { (isInMagazine: Boolean, pageId: String) ->
            ArticleContentSegment(get(), get(), get(), isInMagazine, pageId)
        }
    }
