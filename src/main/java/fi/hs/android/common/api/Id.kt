package fi.hs.android.common.api

import com.fenravo.android.DelegateProvider
import com.fenravo.android.map

/**
 * Reads wrap the stored string in ArticleId, and writes store valueString back.
 */
fun <T> DelegateProvider<T, String>.toArticleId(): DelegateProvider<T, ArticleId> =
    map(::ArticleId, ArticleId::valueString)

fun <T> DelegateProvider<T, String>.toEditionId(): DelegateProvider<T, EditionId> =
    map(::EditionId, EditionId::value)

/**
 * A null string maps to a null id, and a null id maps back to null.
 */
fun <T> DelegateProvider<T, String?>.toEditionIdOpt(): DelegateProvider<T, EditionId?> =
    map({ value: String? -> value?.let(::EditionId) }, { id: EditionId? -> id?.value })

/**
 * An item shown in the article pager: an article, an ad page or the dummy id used before any item
 * is known.
 */
sealed class Id {
    abstract val value: String

    private object Dummy : Id() {
        override val value: String = ""
    }

    companion object {
        /** Blank value, neither an article nor an ad. */
        val DUMMY: Id = Dummy
    }
}
