/*
 * Returns the FinalUrl to open for a given SafeViewType.
 */
package fi.hs.android.common.api.auth

import fi.hs.android.common.api.network.FinalUrl

interface SafeUrlProvider {

    fun getSafeUrl(safeViewType: SafeViewType): FinalUrl

}
