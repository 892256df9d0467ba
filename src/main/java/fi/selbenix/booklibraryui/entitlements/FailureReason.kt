package fi.selbenix.booklibraryui.entitlements

import fi.selbenix.common.shared.TokenProvider

/** Why a book could not be downloaded or opened. */
sealed class FailureReason {
    data class MissingMetadata(val message: String) : FailureReason()
    object Network : FailureReason()
    object NoEntitlements : FailureReason()
    object NoAccess : FailureReason()
    object BookDownloadFailed : FailureReason()
    object Other : FailureReason()
    object NotFound : FailureReason()

    companion object {
        /** The failure a token request reason stands for. */
        fun fromRequestReason(reason: TokenProvider.RequestReason): FailureReason = when (reason) {
            is TokenProvider.RequestReason.NoToken -> NoAccess
            is TokenProvider.RequestReason.NoAccess -> NoAccess
            is TokenProvider.RequestReason.NoEntitlements -> NoEntitlements
        }
    }
}
