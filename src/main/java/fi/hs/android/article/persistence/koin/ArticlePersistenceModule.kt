package fi.hs.android.article.persistence.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.common.api.db.ArticleDatabase

/**
 * The app's one [ArticleDatabase], read through the shared [fi.hs.android.database.Database].
 */
val articlePersistenceModule: SnapModule
    get() = snapModule {
        single<ArticleDatabase> { DatabaseArticleDatabase(get()) }
    }
