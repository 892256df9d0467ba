/*
 * Implements UserStateService as an always-empty store: every query returns an empty set or false,
 * and every mutation ignores its arguments. Subclasses may override state, but the observables are
 * final.
 */
package com.fenravo.snap.aluemedia

import com.fenravo.android.pass

import fi.hs.android.common.api.UserStateService

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

/**
 * A no-op [UserStateService] that never holds any state.
 */
open class DummyUserStateService : UserStateService {
    /**
     * Final, so a subclass that overrides state cannot make this observable follow it.
     */
    final override val stateObservable: Observable<Set<String>> = immutableObservable(emptySet())

    override val state: Set<String> = emptySet()

    final override val activeObservable: Observable<Boolean> = immutableObservable(false)

    /**
     * The callback is never invoked, so callers waiting for a Result get none.
     */
    override fun set(id: String, value: Boolean, callback: ((String, Boolean, UserStateService.Result) -> Unit)?) = pass

    override fun set(ids: Set<String>, callback: ((String, Boolean, UserStateService.Result) -> Unit)?) = pass

    /**
     * Builds a new observable on each call, whatever the id.
     */
    override fun isSetObservable(id: String): Observable<Boolean> = immutableObservable(false)

    override fun add(id: String, callback: ((String, Boolean, UserStateService.Result) -> Unit)?) = pass

    override fun toggle(id: String, callback: ((String, Boolean, UserStateService.Result) -> Unit)?) = pass

    override fun isSet(id: String): Boolean = false
}
