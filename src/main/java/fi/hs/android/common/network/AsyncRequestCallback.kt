/*
 * Adapts a Network.Result callback into a failure handler that discards the request it is given
 * and reports the captured one instead.
 */
package fi.hs.android.common.network

import fi.hs.android.common.api.network.Network
import okhttp3.Request
import java.io.IOException

@Suppress("FunctionNaming")
internal fun AsyncRequestCallback(
    callback: (Network.Result) -> Unit,
    request: Request
): AsyncRequestCallback = { _, e -> callback(Network.Result.FailedRequest(request, e)) }

internal typealias AsyncRequestCallback = (Request, IOException) -> Unit
