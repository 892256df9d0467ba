package com.fenravo.android.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * Extension functions to add event and observers to the lifecycle.
 */

/**
 * Add multiple LifecycleObserver to the Lifecycle.
 * @param[eventHandlers] pair of the LifeCycle event and the function.
 * @return a creation of LifecycleObserver.
 */
public fun Lifecycle.addObserver(vararg eventHandlers: Pair<Lifecycle.Event, (LifecycleOwner) -> Unit>): LifecycleObserver {
    val lifecycleObserver = object : LifecycleObserver {
        // groupBy keeps every handler given for the same event, in vararg order, so repeated
        // events each run all of their handlers.
        private val handlers = eventHandlers.groupBy(
            keySelector = { it.first },
            valueTransform = { it.second }
        )

        @Suppress("UNUSED_PARAMETER")
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        public fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
            handlers[event]?.forEach { handler -> handler(source) }
        }
    }

    // Lifecycle can replay the events up to its current state during registration, so handlers may
    // already run before this function returns.
    addObserver(lifecycleObserver)

    // Returned so the caller can later call removeObserver.
    return lifecycleObserver
}

/**
 * Add multiple LifecycleObserver to the LifecycleOwner's Lifecycle.
 * @param[eventHandlers] pair of the LifeCycle event and the function.
 * @return a creation of LifecycleObserver.
 */
public fun LifecycleOwner.addLifecycleObserver(vararg eventHandlers: Pair<Lifecycle.Event, (LifecycleOwner) -> Unit>): LifecycleObserver {
    return lifecycle.addObserver(*eventHandlers)
}
