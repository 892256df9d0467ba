package fi.hs.android.common.svg

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry point of the app's Glide requests (what Glide's annotation processor generates as
 * GlideApp): the request manager of the given context.
 */
object GlideApp {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
