/*
 * Function object that, when invoked, destroys the ad provider it was built with.
 */
package fi.hs.android.front

import fi.hs.android.common.api.providers.AdProvider

internal class FrontActivityDestroyAdProvider(private val adProvider: AdProvider) : () -> Unit {
    override fun invoke() = adProvider.destroy()
}
