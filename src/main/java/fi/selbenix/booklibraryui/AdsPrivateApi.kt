/*
 * Calls AdManager's non-public getAppdataNetworking method by reflection on a given instance.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.IAppdataNetworking
import java.lang.reflect.Method

object AdsPrivateApi {

    fun appdataNetworking(adManager: AdManager): IAppdataNetworking {
        try {
            // Any failure, such as a missing method, denied access or a result of another type, is
            // rethrown as IllegalStateException.
            return appdataNetworkingMethod.apply { isAccessible = true }.invoke(adManager) as IAppdataNetworking
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    @get:Throws(NoSuchMethodException::class)
    val appdataNetworkingMethod: Method
        get() = AdManager::class.java.getDeclaredMethod("getAppdataNetworking")
}
