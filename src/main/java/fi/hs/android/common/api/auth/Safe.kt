/*
 * Exposes the user's login and subscription status as plain values and yaol observables, plus the
 * user profile. The IAP purchase-completed flag is a mutable implementation, so holders can both
 * set and observe it.
 */
package fi.hs.android.common.api.auth

import info.ljungqvist.yaol.MutableObservableImpl
import info.ljungqvist.yaol.Observable

interface Safe {
    val iapPurchaseCompletedObservable: MutableObservableImpl<Boolean>
    val isLoggedInObservable: Observable<Boolean>
    val isLoggedInOrIsAnonymousUser: Boolean
    val isLoggedIn: Boolean
    val isMiniSubscriberObservable: Observable<Boolean>
    val isPremiumSubscriber: Boolean
    val isPremiumSubscriberObservable: Observable<Boolean>
    val hasNoEntitlements: Boolean
    val userProfileObservable: Observable<UserProfile?>
    val userProfile: UserProfile?
}
