/*
 * Adapts the shared Database to ArticleDatabase. It maps each result of the internal article
 * lookup into a typed result and passes the loading state through unchanged.
 */
package fi.hs.android.article.persistence.koin

import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Article
import fi.hs.android.database.Database
import info.ljungqvist.yaol.Observable

/**
 * Articles by id from the boa `article` endpoint; an answer without an article is [DbResult.Failure.NoEntry].
 */
internal class DatabaseArticleDatabase(private val database: Database) : ArticleDatabase {

    /**
     * A Success whose value is null becomes NoEntry and keeps its reload. Failures pass as they
     * are, so a Success reaching callers never holds null.
     */
    override fun getArticle(id: String): Observable<DbResult<Article>> =
        database.getArticleInternal(id).map { result ->
            when (result) {
                is DbResult.Success -> result.value?.let { DbResult.Success<Article>(it, result.reload) }
                    ?: DbResult.Failure.NoEntry(result.reload)
                is DbResult.Failure -> result
            }
        }

    override fun isArticleLoading(id: String): Observable<Boolean> =
        database.isArticleLoadingInternal(id)
}
