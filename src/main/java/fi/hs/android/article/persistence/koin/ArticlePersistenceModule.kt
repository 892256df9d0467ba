package fi.hs.android.article.persistence.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.article.persistence.ArticlePicturePersistor
import fi.hs.android.article.persistence.articleDatabase
import fi.hs.android.common.api.db.ArticleDatabase
import org.koin.android.ext.koin.androidContext

/**
 * The articles as the reading screens, audio and notifications get them.
 */
val articlePersistenceModule: SnapModule
    get() = snapModule {
        single { ArticlePicturePersistor(get()) }
        single<ArticleDatabase> { articleDatabase(androidContext(), get(), get()) }
    }
