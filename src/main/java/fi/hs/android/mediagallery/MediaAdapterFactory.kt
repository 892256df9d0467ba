/*
 * ViewModel that supplies the gallery's MediaAdapter: mediaAdapter hands the subclass's article
 * observable to its getAdapter along with the given fragment manager.
 */
package fi.hs.android.mediagallery

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import fi.hs.android.common.api.model.Article
import info.ljungqvist.yaol.Observable

abstract class MediaAdapterFactory : ViewModel() {

    fun mediaAdapter(supportFragmentManager: FragmentManager): MediaAdapter =
            getAdapter(supportFragmentManager, observable)

    abstract fun getAdapter(fragmentManager: FragmentManager, observable: Observable<out Article>): MediaAdapter

    abstract val observable: Observable<Article>
}
