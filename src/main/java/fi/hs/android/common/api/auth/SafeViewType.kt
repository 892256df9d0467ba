/*
 * Serializable sealed set of view types passed to the login manager and URL provider. isLogin is
 * true only for DirectLogin and Registration. Only the paywall, social login and direct URL
 * variants carry data.
 */
package fi.hs.android.common.api.auth

import java.io.Serializable

sealed class SafeViewType(val isLogin: Boolean) : Serializable {
	data class Paywall(val paywallType: String, val productTag: String? = null, val articleId: Long? = null) : SafeViewType(false) {
		companion object
	}

	data class SocialLogin(val provider: String, val token: String) : SafeViewType(false)

	object Subscribe : SafeViewType(false)

	object SoftPaywall : SafeViewType(false)

	object DirectLogin : SafeViewType(true)

	object Registration : SafeViewType(true)

	object Fue : SafeViewType(false)

	data class DirectUrl(val url: String) : SafeViewType(false)
}
