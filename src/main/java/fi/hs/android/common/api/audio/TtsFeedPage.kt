/*
 * TTS content for a feed page; equality and hash combine the id and the page name, so the same id
 * with different page names is not equal.
 */
package fi.hs.android.common.api.audio

class TtsFeedPage(val id: String, pageName: String) : TtsContent(pageName) {
	override fun equals(other: Any?): Boolean {
		if (other === this) return true
		if (other !is TtsFeedPage) return false
		if (id != other.id) return false
		if (pageName != other.pageName) return false
		return true
	}

	override fun hashCode(): Int {
		var result = id.hashCode()
		result = 31 * result + pageName.hashCode()
		return result
	}

	override fun toString(): String {
		return "TtsFeedPage(id=$id, pageName=$pageName)"
	}
}
