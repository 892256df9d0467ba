package fi.hs.android.settings

import fi.hs.android.recyclerviewsegment.ConstantSegment
import fi.hs.android.recyclerviewsegment.Segment

/**
 * The settings list: every setting of the provider, in order.
 */
class SettingsSegment(settingsProvider: SettingsProvider) : ConstantSegment() {

    override val init: Segment.SegmentTransaction.() -> Unit = {
        settingsProvider.settings.forEach { setting -> setting.add(this) }
    }
}
