/*
 * Callbacks for a section row view starting or pausing playback.
 */
package fi.hs.android.audio.sections

import android.view.View

import fi.hs.android.common.api.audio.TtsContent

interface SectionBindingHandler {
    fun onPlay(view: View, content: TtsContent)
    fun onPause(view: View)
}
