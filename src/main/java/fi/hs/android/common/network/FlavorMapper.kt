package fi.hs.android.common.network

import android.content.Context
import com.fenravo.android.ifRelease
import fi.hs.android.common.R
import fi.hs.android.common.api.config.BackendFlavor

/**
 * The backend flavor in use for the one chosen in settings: a release build always uses the
 * default flavor of its resources, a debug build the chosen one (the default when none is chosen).
 */
internal class FlavorMapper(context: Context) : (BackendFlavor?) -> BackendFlavor {

    private val defaultFlavor: BackendFlavor =
        BackendFlavor.fromString(context.getString(R.string.backend_default_flavor)) ?: BackendFlavor.PROD

    override fun invoke(selected: BackendFlavor?): BackendFlavor =
        ifRelease { defaultFlavor } otherwise { selected ?: defaultFlavor }
}
