/*
 * Keeps a set of string ids for the user, mirrors it from the database observable and forwards
 * changes to the handler. set records each pending change in inProgress and starts a handler
 * request. While active, stateObservable shows the pending changes merged over the confirmed set.
 * When a request finishes, setInternal updates the confirmed set and callCallbacks notifies the
 * registered callbacks. All of this shared state is changed under synchronized(stateObservable).
 * Database updates are applied one at a time on a single background thread, and the updater runs
 * periodic refreshes.
 */
package fi.hs.android.database

import android.content.Context
import com.fenravo.android.PausableScheduledTask
import com.fenravo.android.pass
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.api.UserStateService
import fi.hs.android.common.api.auth.Safe
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.lazyWrapper
import info.ljungqvist.yaol.mutableObservable
import java.util.concurrent.Executors

internal abstract class UserStateServiceImpl<T>(
        safe: Safe,
        context: Context,
        private val handler: UserStateService.Handler,
        private val dbState: Observable<Set<String>>,
        private val callback: (String, Boolean, UserStateService.Result) -> Unit,
        private val inForegroundObservable: Observable<Boolean>,
        updateInterval: Duration,
        jitter: Duration? = null
): UserStateService {

    /**
     * A single thread applies database updates in the order they arrive, away from the thread that
     * delivers them.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Confirmed set: changes only after handler success or a database update.
     */
    private val internalStateObservable: MutableObservable<Set<String>> = mutableObservable(setOf())
    var internalState by internalStateObservable
    /**
     * Pending changes: id to the value now wanted; an entry exists only while a request for that
     * id may be running.
     */
    private val inProgressObservable: MutableObservable<Map<String, Boolean>> = mutableObservable(mapOf())
    var inProgress by inProgressObservable

    val active by lazyWrapper { activeObservable }
    private val loggedInObservable = safe.isLoggedInObservable
    val loggedIn by loggedInObservable

    private val updater = PausableScheduledTask.create(
            context,
            handler.javaClass.simpleName,
            updateInterval,
            jitter = jitter
    ) { handler.refresh() }.apply {
        // refresh periodically only while active, in the foreground and logged in
        runWhen(handler.activeObservable.join(inForegroundObservable, loggedInObservable) { isActive, inForeground, isLoggedIn ->
            isActive && inForeground && isLoggedIn
        })
    }

    override val activeObservable: Observable<Boolean>
        get() = handler.activeObservable

    // while active, pending changes are shown as if they had already succeeded
    final override val stateObservable: Observable<Set<String>> =
            internalStateObservable.join(inProgressObservable, handler.activeObservable) { internalState, inProgress, active ->
                if (active)
                    // Example: internal {a,b} with pending {b to false, c to true} shows {a,c}.
                    internalState + inProgress.filterValues { it }.keys - inProgress.filterValues { !it }.keys
                else
                    internalState
            }

    override val state by stateObservable

    override fun isSetObservable(id: String): Observable<Boolean> = stateObservable.map { id in it }

    /**
     * Replaced with a new map on every change, never mutated in place.
     */
    private var callbacks = mapOf<String, List<(String, Boolean, UserStateService.Result) -> Unit>>()

    override fun set(id: String, wanted: Boolean, callback: ((String, Boolean, UserStateService.Result) -> Unit)?) {
        when {
            // Inactive is checked before logged in, so an inactive service reports FAIL even when
            // logged out; neither case records anything pending.
            !active -> {
                this.callback(id, wanted, UserStateService.Result.FAIL)
                callback?.invoke(id, wanted, UserStateService.Result.FAIL)
            }
            !loggedIn -> {
                this.callback(id, wanted, UserStateService.Result.NOT_LOGGED_IN)
                callback?.invoke(id, wanted, UserStateService.Result.NOT_LOGGED_IN)
            }
            else -> synchronized(stateObservable) {
                addCallback(id, callback)
                // inProgress[id] may be null. If it equals wanted, that change is already pending,
                // so only the callback is added. If it is the opposite, the entry is overwritten
                // and the running request re-issues on completion. If it is null, a new request
                // starts.
                when (inProgress[id]) {
                    wanted -> pass
                    !wanted -> inProgress += (id to wanted)
                    else -> {
                        inProgress += (id to wanted)
                        setInternal(id, wanted)
                    }
                }
            }
        }
    }

    override fun set(ids: Set<String>, callback: ((String, Boolean, UserStateService.Result) -> Unit)?) {
        // Diffs against the displayed state, which includes pending changes. State {a,b} with ids
        // {b,c} clears a, then sets c.
        val state = state
        val changeToFalse = state.filter {
            it !in ids
        }
        val changeToTrue = ids.filterNot {
            it in state
        }

        changeToFalse.forEach {
            set(it, false, callback)
        }

        changeToTrue.forEach {
            set(it, true, callback)
        }
    }

    fun addCallback(id: String, callback: ((String, Boolean, UserStateService.Result) -> Unit)?) {
        // Null callbacks are ignored; otherwise appended to that id's list.
        if (callback != null) callbacks = callbacks + (id to ((callbacks[id] ?: listOf()) + callback))
    }

    fun callCallbacks(id: String, wanted: Boolean, result: UserStateService.Result) {
        // Takes and removes the id's list and appends the constructor callback last, so it is
        // always notified exactly once.
        val callbacks = this.callbacks[id]?.let {
            this.callbacks = this.callbacks - id
            it + callback
        } ?: listOf(callback)

        for (callback in callbacks) callback(id, wanted, result)
    }

    fun setInternal(id: String, wanted: Boolean) {
        // The confirmed set is updated before the pending entry is checked, so a later reversal
        // starts from the new value.
        handler.set(id, wanted) { success ->
            if (success)
                synchronized(stateObservable) {
                    internalState = if (wanted) internalState + id else internalState - id
                    if (wanted == inProgress[id]) {
                        inProgress = inProgress - id
                        callCallbacks(id, wanted, UserStateService.Result.SUCCESS)
                    } else
                        // the wanted value changed while the request was running
                        setInternal(id, !wanted)
                }
            else
                synchronized(stateObservable) {
                    // The pending entry is dropped even if it was changed while the request ran;
                    // callbacks receive this request's wanted value.
                    inProgress = inProgress - id
                    callCallbacks(id, wanted, UserStateService.Result.FAIL)
                }
        }
    }

    /**
     * Declared last so the fields it touches are initialized before the subscription can run. Only
     * a set that differs from the confirmed one is applied; the updater's last execution is then
     * set to now before the handler is told.
     */
    private val dbStateSubscription: Subscription = dbState.runAndOnChange { state ->
        if (internalState != state) executor.execute {
            synchronized(stateObservable) { internalState = state }
            updater.lastExecution = Timestamp.AbsoluteTime.now()

            handler.onExternalUpdate(state)
        }
    }

}
