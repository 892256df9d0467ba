/*
 * TTS content identified by a possibly null final URL and a page name, with value equality over
 * both fields.
 */
package fi.hs.android.common.api.audio

import fi.hs.android.common.api.network.FinalUrl

class TtsDeeplink(val url: FinalUrl?, pageName: String) : TtsContent(pageName) {
	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is TtsDeeplink) return false
		if (url != other.url) return false
		if (pageName != other.pageName) return false
		return true
	}

	override fun hashCode(): Int {
		// Calling hashCode on a null url uses Kotlin's nullable extension and gives 0, so a
		// deeplink without a URL still hashes.
		var result = url.hashCode()
		result = 31 * result + pageName.hashCode()
		return result
	}

	override fun toString(): String {
		return "TtsDeeplink(url=$url, pageName=$pageName)"
	}
}
