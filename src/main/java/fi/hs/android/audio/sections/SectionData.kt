/*
 * Holds one section row's data and two bindable fields derived from the audio status service. A
 * row is active while the service's current content equals ttsContent. Its subtitle is
 * preparingSubtitle only while the row is active and the status is PREPARING; otherwise it is
 * _subtitle. Example: an inactive row shows _subtitle whatever the status.
 */
package fi.hs.android.audio.sections

import androidx.databinding.ObservableField

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.Status
import fi.hs.android.common.api.audio.TtsContent
import fi.hs.android.common.api.providers.ComponentProvider

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.observableField

class SectionData(
        val title: String,
        private val _subtitle: String?,
        private val preparingSubtitle: String?,
        val disabled: Boolean,

        val ttsContent: TtsContent,
        val statusService: AudioServiceStatus,
        val componentProvider: ComponentProvider,
        val analytics: Analytics,
        val finishOnUserSelection: Boolean
) {
    /**
     * Compared with ==, so the equality of TtsContent decides which row counts as playing.
     */
    private val isActiveObservable: Observable<Boolean> = statusService.contentObservable.map { it == ttsContent }
    val isActive: ObservableField<Boolean> = isActiveObservable.observableField()

    val subtitle: ObservableField<String?> = statusService.statusObservable.join(isActiveObservable) { status, isActive ->
        if (!isActive) {
            _subtitle
        } else when (status) {
            Status.PREPARING -> preparingSubtitle
            else -> _subtitle
        }
    }.observableField()
}
