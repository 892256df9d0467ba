/*
 * A step that can be made current, observed for completion and shown through a fragment factory.
 */
package fi.hs.android.common.api.launch

import android.content.Context
import androidx.fragment.app.Fragment
import info.ljungqvist.yaol.Observable

interface FueStep {
    fun setToCurrent(context: Context)
    fun isDoneObservable(context: Context): Observable<Boolean>
    val fragment: () -> Fragment
}
