// Stand-in for yaol (info.ljungqvist.yaol, not served by any registry): the observables behind
// map/join/flatMap/twoWayMap/runAndOnChangeUntilTrue, written from the callers in src/main/java.
// While a derived observable has subscribers it listens to its sources and keeps its value;
// without subscribers it reads its sources on each read and holds no subscription on them.
// Mapping functions and listeners are never called while an observable's lock is held.
package info.ljungqvist.yaol

private val UNSET = Any()

/** Keeps the last computed value while it has subscribers; tells them when it changes (equals). */
internal abstract class CachingObservable<T> : ObservableImpl<T>() {
    /** Guarded by lock. */
    protected var active = false
    private var cached: Any? = UNSET
    private var issued = 0L
    private var committed = 0L

    /** The value from the sources now; called without the lock. */
    protected abstract fun compute(): T

    /** Subscribes to the sources (their changes call refresh). */
    protected abstract fun start()

    protected abstract fun stop()

    override val value: T
        get() {
            synchronized(lock) {
                @Suppress("UNCHECKED_CAST")
                if (active && cached !== UNSET) return cached as T
            }
            return compute()
        }

    override fun onActive() {
        synchronized(lock) {
            active = true
            cached = UNSET
        }
        start()
        refresh()
    }

    override fun onInactive() {
        synchronized(lock) {
            active = false
            cached = UNSET
        }
        stop()
    }

    /** Computes again; the newest computation wins, and a change is told to the subscribers. */
    protected fun refresh() {
        val ticket = synchronized(lock) {
            if (!active) return
            ++issued
        }
        val newValue = compute()
        val changed = synchronized(lock) {
            if (!active || ticket <= committed) return
            committed = ticket
            val first = cached === UNSET
            (!first && cached != newValue).also { cached = newValue }
        }
        if (changed) notifyListeners(newValue)
    }
}

/** Computes its value from fixed sources. */
internal class DerivedObservable<T>(
    private val sources: List<Observable<*>>,
    private val computeValue: () -> T
) : CachingObservable<T>() {
    private var subscriptions: List<Subscription> = emptyList()

    override fun compute(): T = computeValue()

    override fun start() {
        val subscribed = sources.map { it.onChange { refresh() } }
        val old = synchronized(lock) { subscriptions.also { subscriptions = subscribed } }
        old.forEach { it.close() }
    }

    override fun stop() {
        val old = synchronized(lock) { subscriptions.also { subscriptions = emptyList() } }
        old.forEach { it.close() }
    }
}

/** Follows the observable that mapping gives for the current outer value. */
internal class FlatMapObservable<T, R>(
    private val outer: Observable<T>,
    private val mapping: (T) -> Observable<R>?
) : CachingObservable<R>() {
    // the last made inner observable and the outer value it was made for
    private var hasInner = false
    private var lastOuter: T? = null
    private var inner: Observable<R>? = null
    // while subscribed: the inner observable followed and the subscriptions
    private var followed: Observable<R>? = null
    private var outerSubscription: Subscription? = null
    private var innerSubscription: Subscription? = null
    private var switchIssued = 0L
    private var switchCommitted = 0L

    /**
     * The inner observable for outerValue. It is made again for a new outer value, or when the
     * outer observable told a change (force); otherwise the last one is used again.
     */
    private fun innerFor(outerValue: T, force: Boolean): Observable<R> {
        synchronized(lock) {
            if (!force && hasInner && outerValue == lastOuter) return inner!!
        }
        @Suppress("UNCHECKED_CAST")
        val made = mapping(outerValue) ?: (NULL_OBSERVABLE as Observable<R>)
        synchronized(lock) {
            inner = made
            lastOuter = outerValue
            hasInner = true
        }
        return made
    }

    override fun compute(): R =
        (synchronized(lock) { followed } ?: innerFor(outer.value, false)).value

    override fun start() {
        val subscription = outer.onChange { switchInner(true) }
        val old = synchronized(lock) { outerSubscription.also { outerSubscription = subscription } }
        old?.close()
        switchInner(false)
    }

    override fun stop() {
        val old = synchronized(lock) {
            listOfNotNull(outerSubscription, innerSubscription).also {
                outerSubscription = null
                innerSubscription = null
                followed = null
            }
        }
        old.forEach { it.close() }
    }

    private fun switchInner(force: Boolean) {
        val ticket = synchronized(lock) {
            if (!active) return
            ++switchIssued
        }
        val current = innerFor(outer.value, force)
        val subscription = current.onChange {
            if (synchronized(lock) { followed === current }) refresh()
        }
        val toClose = synchronized(lock) {
            if (!active || ticket <= switchCommitted) {
                subscription
            } else {
                switchCommitted = ticket
                followed = current
                innerSubscription.also { innerSubscription = subscription }
            }
        }
        toClose?.close()
        refresh()
    }
}

/** Reads like DerivedObservable; a write goes back to the sources through write. */
internal class TwoWayObservable<R>(
    sources: List<Observable<*>>,
    compute: () -> R,
    private val write: (R) -> Unit
) : MutableObservable<R>() {
    private val read = DerivedObservable(sources, compute)
    private var readSubscription: Subscription? = null

    override var value: R
        get() = read.value
        set(newValue) = write(newValue)

    override fun onActive() {
        val subscription = read.onChange { notifyListeners(it) }
        val old = synchronized(lock) { readSubscription.also { readSubscription = subscription } }
        old?.close()
    }

    override fun onInactive() {
        val old = synchronized(lock) { readSubscription.also { readSubscription = null } }
        old?.close()
    }
}

/** The subscription of runAndOnChangeUntilTrue: closed once body returns true. */
internal class UntilTrueSubscription<T>(private val body: (T) -> Boolean) : Subscription {
    private val lock = Any()
    private var subscription: Subscription? = null

    @Volatile
    override var isClosed: Boolean = false
        private set

    /** Runs body unless closed (one run at a time), and closes when it returns true. */
    fun offer(value: T) {
        synchronized(lock) {
            if (!isClosed && body(value)) close()
        }
    }

    fun attach(subscription: Subscription) {
        val closeNow = synchronized(lock) {
            this.subscription = subscription
            isClosed
        }
        if (closeNow) subscription.close()
    }

    override fun close() {
        val toClose = synchronized(lock) {
            isClosed = true
            subscription.also { subscription = null }
        }
        toClose?.close()
    }
}

/** What a null from a flatMap mapping stands for. */
internal val NULL_OBSERVABLE: Observable<Nothing?> = ImmutableObservable(null)
