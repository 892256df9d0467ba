@file:JvmName("ArticleDatabaseKt")

package fi.hs.android.common.api.db

import android.content.Context
import com.fenravo.android.extensions.plus

/**
 * The directory is built from the app's filesDir plus the "saved-articles" segment.
 */
fun Context.getArticlesBaseDir(): ArticlesBaseDir =
    ArticlesBaseDir(filesDir + "saved-articles")
