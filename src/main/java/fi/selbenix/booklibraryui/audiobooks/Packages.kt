package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.annotations.SerializedName

/** The packages of a feed audio item: the audio asset to play ("asset"). */
data class Packages(@SerializedName("asset") val asset: AudioAsset?)
