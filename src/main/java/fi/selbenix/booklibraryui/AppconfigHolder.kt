/*
 * Reads go through Provider.appconfigStore on every access, so values follow the current store and
 * are null while no store is present; the listener instead comes from mapping the store's single.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.appconfig.Appconfig
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.Single

// Gives access to the current Appconfig, its JSON and its listener.
object AppconfigHolder {
    private val appconfigStore: AppconfigStore?
        get() = Provider.appconfigStore.get()

    val appconfig: Appconfig?
        get() = appconfigStore?.appconfig

    val appconfigJsonString: String?
        get() = appconfigStore?.appconfigJsonString

    val appconfigListener: Single<CurrentValueObservable<out Appconfig?>>
        get() = Provider.appconfigStore.single.map { it.appconfigListener }
}
