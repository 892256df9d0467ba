/*
 * Keeps a per-user set of string ids, with observables for that set and for whether the service is
 * active. The add, remove and toggle methods default to set(id, value, callback), and isSet reads
 * state. An implementation therefore supplies only the state, the observables and the two set
 * methods.
 */
package fi.hs.android.common.api

import info.ljungqvist.yaol.Observable

typealias ResultCallback = (String, Boolean, UserStateService.Result) -> Unit

interface UserStateService {

    enum class Result {

        SUCCESS,

        NOT_LOGGED_IN,

        FAIL;

    }


    val stateObservable: Observable<Set<String>>

    val activeObservable: Observable<Boolean>

    fun isSet(id: String): Boolean = id in state

    fun isSetObservable(id: String): Observable<Boolean>

    val state: Set<String>

    fun add(id: String, callback: ResultCallback?) = set(id, true, callback)

    fun remove(id: String, callback: ResultCallback) = set(id, false, callback)

    fun set(ids: Set<String>, callback: ResultCallback? = null)

    fun set(id: String, value: Boolean, callback: ResultCallback? = null)

    /**
     * Inverts the id's current membership: an id already in state is removed, and any other id is
     * added.
     */
    fun toggle(id: String, callback: ResultCallback? = null) = set(id, !isSet(id), callback)


    interface Handler {

        val activeObservable: Observable<Boolean>

        fun set(id: String, value: Boolean, callback: (Boolean) -> Unit)

        fun onExternalUpdate(ids: Set<String>)

        fun refresh()

    }

}
