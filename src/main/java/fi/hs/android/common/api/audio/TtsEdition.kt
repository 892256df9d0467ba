/*
 * TTS content for an edition, identified only by its page name, so two editions with the same page
 * name are equal and hash alike.
 */
package fi.hs.android.common.api.audio

class TtsEdition(pageName: String) : TtsContent(pageName) {
	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is TtsEdition) return false
		if (pageName != other.pageName) return false
		return true
	}

	override fun hashCode(): Int {
		return pageName.hashCode()
	}

	override fun toString(): String {
		return "TtsEdition(pageName=$pageName)"
	}
}
