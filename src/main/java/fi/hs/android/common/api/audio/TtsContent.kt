package fi.hs.android.common.api.audio

/**
 * What the text-to-speech player reads: an edition, a feed page or a deep link, named by the page
 * it comes from.
 */
sealed class TtsContent(val pageName: String) {
    val name: String get() = pageName
}
