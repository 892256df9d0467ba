/*
 * Builds the top-level list segment: one header row followed by the audio sections segment that
 * the SegmentProvider creates for the given finish flag.
 */
package fi.hs.android.audio.sections

import fi.hs.android.audio.databinding.AudioSectionsHeaderBinding
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.ConstantSegment
import fi.hs.android.recyclerviewsegment.constantSegment

/**
 * The header layout needs no data, so its binding function does nothing.
 */
private val headerDelegate = BindingDelegate.create<Any, AudioSectionsHeaderBinding>(bindingF = {})

fun sectionsContainerSegment(segmentProvider: SegmentProvider, finishOnUserSelection: Boolean): ConstantSegment =
        constantSegment {
            add(headerDelegate, 1)
            addSegment(segmentProvider.createAudioSectionsSegment(finishOnUserSelection))
        }
