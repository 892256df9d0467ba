/*
 * A separate NetworkClient subtype with no members of its own, passing all four constructor
 * arguments straight to NetworkClient.
 */
package fi.fenravo.snap.app.koin

import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.common.UserAgentInterceptor
import fi.hs.android.common.network.NetworkClient

import java.io.File

internal class EditionNetworkClient(
	safeManager: SafeManager,
	userAgentInterceptor: UserAgentInterceptor,
	cacheDir: File,
	cacheSize: Int
) : NetworkClient(safeManager, userAgentInterceptor, cacheDir, cacheSize)
