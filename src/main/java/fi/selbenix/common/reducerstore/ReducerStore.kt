package fi.selbenix.common.reducerstore

import android.os.Handler
import android.os.Looper
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject

/** Computes the next state from the current state and a command. */
fun interface Reducer<S, C> {
    fun reduce(state: S, command: C): S
}

/** One state change of a ReducerStore. */
data class StateChange<S>(val old: S, val new: S)

/**
 * Holds a state that only changes by commands: send queues the command on looper, where reducer
 * turns the current state into the next one. Every change is published on valueObservable.
 */
data class ReducerStore<S : Any, C>(
    val state: S,
    val reducer: Reducer<S, C>,
    val looper: Looper
) {
    private val handler = Handler(looper)
    private val subject = BehaviorSubject.createDefault(StateChange(state, state))

    val currentValue: S
        get() = subject.value!!.new

    val valueObservable: Observable<StateChange<S>>
        get() = subject

    fun send(command: C) {
        handler.post {
            val old = currentValue
            subject.onNext(StateChange(old, reducer.reduce(old, command)))
        }
    }
}
