package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.annotations.SerializedName

/** The DRM key ids of an audio asset; audio is null for tracks without DRM. */
data class KeyIdentifiers(@SerializedName("audio") val audio: String?)
