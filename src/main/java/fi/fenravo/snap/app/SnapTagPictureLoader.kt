/*
 * Implements TagPictureLoader by exposing the given remote config observable as
 * remoteConfigComponent.
 */
package fi.fenravo.snap.app

import com.fenravo.snap.checkedimageview.TagPictureLoader
import fi.hs.android.common.api.config.RemoteConfig
import info.ljungqvist.yaol.Observable

class SnapTagPictureLoader(override val remoteConfigComponent: Observable<RemoteConfig>) : TagPictureLoader
