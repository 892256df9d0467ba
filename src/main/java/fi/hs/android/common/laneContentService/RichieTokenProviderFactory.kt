package fi.hs.android.common.laneContentService

import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeDialogs
import fi.selbenix.common.shared.TokenProvider
import java.util.UUID

/**
 * Makes the token providers the book library asks for its Richie tokens: a missing token is
 * fetched by the [TokenRefresher]; missing access or entitlements run the given dialog action
 * (log in, or rights needed) and answer no token.
 */
class RichieTokenProviderFactory(
    private val tokenRefresher: TokenRefresher,
    private val safe: Safe,
    private val safeDialogs: SafeDialogs,
) {
    fun tokenProvider(safeLibraryDialogAction: (Safe, SafeDialogs, UUID) -> Unit): TokenProvider =
        object : TokenProvider {
            override fun token(
                reason: TokenProvider.RequestReason,
                trigger: TokenProvider.TokenRequestTrigger,
                completion: (String?) -> Unit
            ) {
                when (reason) {
                    is TokenProvider.RequestReason.NoToken -> tokenRefresher.token(completion)
                    is TokenProvider.RequestReason.NoAccess -> {
                        safeLibraryDialogAction(safe, safeDialogs, UUID(0, 0))
                        completion(null)
                    }
                    is TokenProvider.RequestReason.NoEntitlements -> {
                        safeLibraryDialogAction(safe, safeDialogs, reason.contentId ?: UUID(0, 0))
                        completion(null)
                    }
                }
            }

            override fun getHasToken(): Boolean =
                tokenRefresher.token?.let { !it.expires.inPast } ?: false
        }
}
