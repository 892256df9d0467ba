package fi.hs.android.audio.playlist

/**
 * AudioPlaylistActivity on a phone: the manifest locks it to portrait.
 */
class AudioPlaylistActivityPortrait : AudioPlaylistActivity()
