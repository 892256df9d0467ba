/*
 * Keeps the signed-in session as a raw JWT string in the "SAFE" preference store and exposes it as
 * observable state. Reading the preference parses the JWT with createSessionToken, and writing a
 * token back stores its jwtToken, with null clearing it. The user profile is mapped from that
 * token, and every login, entitlement and subscription flag is mapped from the profile or the
 * token, so all of them follow the stored value. Instances are built only through create.
 */
package fi.hs.android.safe

import android.content.Context
import com.fenravo.android.extensions.isNotNullOrEmpty
import com.fenravo.android.isNotNull
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.UserProfile
import fi.hs.android.safe.model.SessionToken
import fi.hs.android.safe.model.SessionTokenPayload
import fi.hs.android.safe.model.entitlements
import info.ljungqvist.yaol.MutableObservableImpl
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

class InternalSafe private constructor(
    moshi: Moshi,
    prefs: ObservablePreferenceFactory
) : Safe {

    private val sessionTokenAdapter: JsonAdapter<SessionTokenPayload> = moshi.adapter()

    // The raw JWT is persisted; reading it back parses it into a session token.
    internal val sessionTokenObservable = prefs.stringOptPreference("sessionToken")
        .twoWayMap(
            { sessionToken -> sessionToken?.let { createSessionToken(it) } },
            { _: String?, sessionToken: SessionToken? -> sessionToken?.jwtToken }
        )

    override val userProfileObservable: Observable<UserProfile?> =
        sessionTokenObservable.map { it?.payload?.userProfile }
    override val userProfile by userProfileObservable

    /**
     * Recomputed when either source changes. A profile whose userName is "" gives false here while
     * isAnonymousUser is true.
     */
    override val isLoggedInObservable = sessionTokenObservable.join(userProfileObservable) { token, userProfile ->
        token.isNotNull && userProfile.isNotNull && userProfile?.userName.isNotNullOrEmpty
    }
    override val isLoggedIn by isLoggedInObservable

    // A profile without a user name counts as an anonymous user.
    val isAnonymousUser: Boolean
        get() = userProfile != null && userProfile?.userName.isNullOrEmpty()

    /**
     * The profile comes from the token, so a non-null profile implies a token and this is true
     * exactly when a profile exists, whatever its user name.
     */
    override val isLoggedInOrIsAnonymousUser: Boolean
        get() = isAnonymousUser || isLoggedIn

    /**
     * A missing profile and an empty entitlement list both count as having none.
     */
    val hasNoEntitlementsObservable: Observable<Boolean> =
        userProfileObservable.map { userProfile -> userProfile?.entitlements.isNullOrEmpty() }
    override val hasNoEntitlements by hasNoEntitlementsObservable

    override val isPremiumSubscriberObservable: Observable<Boolean> =
        userProfileObservable.map {
            it?.subscriptionDetails?.isPremiumSubscriber ?: false
        }
    override val isPremiumSubscriber by isPremiumSubscriberObservable

    override val isMiniSubscriberObservable: Observable<Boolean> =
        userProfileObservable.map {
            it?.subscriptionDetails?.isMiniSubscriber ?: false
        }
    private val isMiniSubscriber by isMiniSubscriberObservable

    /**
     * Starts false and is not derived from the session token, so changing the token does not reset
     * it.
     */
    override val iapPurchaseCompletedObservable: MutableObservableImpl<Boolean> =
        object : MutableObservableImpl<Boolean>(false) {}

    internal fun createSessionToken(jwtToken: String): SessionToken? =
        jwtPayload(jwtToken, sessionTokenAdapter, ::SessionToken)

    companion object {
        fun create(moshi: Moshi, context: Context): InternalSafe =
            ObservablePreferenceFactory.create(context, "SAFE").let { prefs ->
                InternalSafe(moshi, prefs)
            }
    }
}
