/*
 * Declares lookups for an article and its loading flag, both as observables; the ArticleId
 * overloads forward the id's string value. It also builds the saved-articles base directory from
 * the Context's files directory.
 */
package fi.hs.android.common.api.db

import android.content.Context
import com.fenravo.android.extensions.plus
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.model.Article
import info.ljungqvist.yaol.Observable

interface ArticleDatabase {
    fun getArticle(id: ArticleId): Observable<DbResult<Article>> =
        getArticle(id.value)

    fun getArticle(id: String): Observable<DbResult<Article>>

    fun isArticleLoading(id: ArticleId): Observable<Boolean> =
        isArticleLoading(id.value)

    fun isArticleLoading(id: String): Observable<Boolean>
}

fun Context.getArticlesBaseDir(): ArticlesBaseDir =
    ArticlesBaseDir(filesDir + "saved-articles")
