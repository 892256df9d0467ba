package fi.hs.android.audio.player

/**
 * AudioPlayerActivity on a phone: the manifest locks it to portrait.
 */
class AudioPlayerActivityPortrait : AudioPlayerActivity()
