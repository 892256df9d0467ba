package fi.hs.android.common.ui

import android.content.Context

/**
 * The nearest [SnapActivity] in the context chain, or null.
 */
val Context.snapActivity: SnapActivity?
    get() = getSnapActivity()
