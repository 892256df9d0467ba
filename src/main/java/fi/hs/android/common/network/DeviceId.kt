package fi.hs.android.common.network

import android.content.Context
import fi.hs.android.common.getInstanceId
import org.koin.core.context.GlobalContext

/**
 * The device id of URL templates ({deviceId}): the installation's instance id. Needs the app's
 * Koin context.
 */
internal fun requireDeviceId(): String = GlobalContext.get().get<Context>().getInstanceId()
