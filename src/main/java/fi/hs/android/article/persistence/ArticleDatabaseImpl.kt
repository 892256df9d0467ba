package fi.hs.android.article.persistence

import android.content.Context
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.getArticlesBaseDir
import fi.hs.android.common.api.model.Article
import fi.hs.android.database.Database
import info.ljungqvist.yaol.Observable

/**
 * Articles from the boa cache; each loaded article's pictures are kept in the saved-articles
 * folder, where the article's picture loader looks first. A load without a body is NoDataError.
 */
fun articleDatabase(context: Context, db: Database, picturePersistor: ArticlePicturePersistor): ArticleDatabase =
    object : ArticleDatabase {
        override fun getArticle(id: String): Observable<DbResult<Article>> =
            db.getArticleInternal(id).map { result ->
                when (result) {
                    is DbResult.Success -> result.value
                        ?.let { article ->
                            picturePersistor.persistPictures(context.getArticlesBaseDir(), article)
                            DbResult.Success(article, result.reload)
                        }
                        ?: DbResult.Failure.NoDataError(result.reload)
                    is DbResult.Failure -> result
                }
            }

        override fun isArticleLoading(id: String): Observable<Boolean> = db.isArticleLoadingInternal(id)
    }
