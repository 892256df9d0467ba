package fi.hs.android.article.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.article.articleViewTracker.ArticleViewTracker
import org.koin.android.ext.koin.androidContext

/**
 * What the article screen needs beyond the shared layers: the view count for the soft paywall.
 */
val articleModule: SnapModule
    get() = snapModule {
        single { ArticleViewTracker(androidContext()) }
    }
