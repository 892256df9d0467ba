/*
 * Declares how callers ask for a token asynchronously: they state why it is needed and which
 * feature triggers the request, and they receive the token, or null, through the completion
 * callback.
 */
package fi.selbenix.common.shared

import java.util.UUID

interface TokenProvider {
    fun token(reason: RequestReason, trigger: TokenRequestTrigger, completion: (String?) -> Unit)
    fun getHasToken(): Boolean

    enum class TokenRequestTrigger{
        BOOK_DOWNLOAD,
        USER_RATINGS_POST,
        USER_RATINGS_GET,
        READING_LIST_SYNC,
        READING_POSITION_OPERATION,
        READ_BOOKS_LIST_SYNC,
        EDITION_DOWNLOAD,
        RECOMMENDATIONS,
        PLAYLISTS
    }

    /**
     * NoToken and NoEntitlements can carry the id of the content involved, while NoAccess carries
     * nothing.
     */
    sealed class RequestReason {
        class NoToken(val contentId: UUID? = null) : RequestReason()
        object NoAccess : RequestReason()
        class NoEntitlements(val contentId: UUID? = null): RequestReason()
    }
}
