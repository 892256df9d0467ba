/*
 * Registers a single Rating, built by rating from one injected dependency.
 */
package fi.hs.android.rating.koin

import com.fenravo.android.koin.snapModule
import fi.hs.android.common.api.Rating
import fi.hs.android.rating.rating

val ratingModule = snapModule {

    single<Rating> { rating(get()) }
}
