/*
 * Reads build-time settings from Android resources through Context extensions: two feature
 * booleans, the default backend flavor, and factories for BackendBaseUrls and Endpoints built on
 * the application context.
 */
package fi.hs.android.common.api.config

import android.content.Context
import androidx.annotation.StringRes
import com.fenravo.android.orThrowIfDebug
import fi.hs.android.common.api.R

val Context.isTtsEnabled get() = resources.getBoolean(R.bool.tts_enabled)

val Context.isArticleSavingEnabled get() = resources.getBoolean(R.bool.article_saving_enabled)

val Context.defaultBackendFlavor: BackendFlavor
    get() =
        getString(R.string.backend_default_flavor)
            .let { BackendFlavor.fromString(it) }
            .orThrowIfDebug(
                IllegalArgumentException("Default backend flavor is invalid"),
                ifRelease = { BackendFlavor.PROD },
            )

/**
 * Builds a new instance on each access; passing applicationContext keeps an Activity context from
 * being held.
 */
val Context.backendBaseUrls: BackendBaseUrls get() = BackendBaseUrls(applicationContext)

val Context.endpoints: Endpoints
    get() = Endpoints(applicationContext)

/**
 * The when has no else branch, so adding a BackendFlavor constant stops this from compiling until
 * it gets its own resource.
 */
fun Context.stringByFlavor(
    flavor: BackendFlavor,
    @StringRes dev: Int,
    @StringRes test: Int,
    @StringRes qa: Int,
    @StringRes prod: Int,
): String = getString(
    when (flavor) {
        BackendFlavor.DEV -> dev
        BackendFlavor.TEST -> test
        BackendFlavor.QA -> qa
        BackendFlavor.PROD -> prod
    }
)
