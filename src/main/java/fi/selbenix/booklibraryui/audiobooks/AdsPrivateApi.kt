/*
 * Finds AdManager's declared getAppdataNetworking method by reflection, makes it accessible and
 * invokes it on the given instance. Any lookup, access, invocation or cast failure is rethrown as
 * an IllegalStateException wrapping the cause.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.IAppdataNetworking

import java.lang.reflect.Method

object AdsPrivateApi {
    fun appdataNetworking(adManager: AdManager): IAppdataNetworking {
        try {
            val method = getAppdataNetworkingMethod()
            method.isAccessible = true
            return method.invoke(adManager) as IAppdataNetworking
        }
        catch (error: Exception) {
            throw IllegalStateException(error)
        }
    }

    @Throws(NoSuchMethodException::class)
    fun getAppdataNetworkingMethod(): Method {
        return AdManager::class.java.getDeclaredMethod("getAppdataNetworking")
    }
}
