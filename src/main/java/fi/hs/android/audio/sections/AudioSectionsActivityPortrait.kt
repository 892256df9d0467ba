package fi.hs.android.audio.sections

/**
 * AudioSectionsActivity on a phone: the manifest locks it to portrait.
 */
class AudioSectionsActivityPortrait : AudioSectionsActivity()
