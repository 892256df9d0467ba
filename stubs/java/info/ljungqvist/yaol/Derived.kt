// Stand-in for yaol (info.ljungqvist.yaol, not served by any registry): the observables behind
// map/join/flatMap/twoWayMap/runAndOnChangeUntilTrue, written from the callers in src/main/java.
// While a derived observable has subscribers it listens to its sources and keeps its value;
// without subscribers it reads its sources on each read and holds no subscription on them.
package info.ljungqvist.yaol

/** Computes its value from sources; tells its subscribers when the result changes (by equals). */
internal class DerivedObservable<T>(
    private val sources: List<Observable<*>>,
    private val compute: () -> T
) : ObservableImpl<T>() {
    private var subscriptions: List<Subscription> = emptyList()
    private var cached: T? = null

    override val value: T
        get() = synchronized(lock) {
            @Suppress("UNCHECKED_CAST")
            if (subscriptions.isNotEmpty()) cached as T else compute()
        }

    override fun onActive() {
        subscriptions = sources.map { it.onChange { update() } }
        cached = compute()
    }

    override fun onInactive() {
        subscriptions.forEach { it.close() }
        subscriptions = emptyList()
    }

    private fun update() {
        var changed = false
        val newValue = synchronized(lock) {
            if (subscriptions.isEmpty()) return
            compute().also {
                if (it != cached) {
                    cached = it
                    changed = true
                }
            }
        }
        if (changed) notifyListeners(newValue)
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
        readSubscription = read.onChange { notifyListeners(it) }
    }

    override fun onInactive() {
        readSubscription?.close()
        readSubscription = null
    }
}

/** Follows the observable that mapping gives for the current outer value. */
internal class FlatMapObservable<T, R>(
    private val outer: Observable<T>,
    private val mapping: (T) -> Observable<R>?
) : ObservableImpl<R>() {
    private var hasInner = false
    private var lastOuter: T? = null
    private var inner: Observable<R>? = null
    private var outerSubscription: Subscription? = null
    private var innerSubscription: Subscription? = null
    private var cached: R? = null

    /**
     * The inner observable for outerValue. Without subscribers it is made again only for a new
     * outer value; a change told by the outer observable always makes it again.
     */
    private fun innerFor(outerValue: T, force: Boolean): Observable<R> {
        if (force || !hasInner || outerValue != lastOuter) {
            @Suppress("UNCHECKED_CAST")
            inner = mapping(outerValue) ?: (NULL_OBSERVABLE as Observable<R>)
            lastOuter = outerValue
            hasInner = true
        }
        return inner!!
    }

    override val value: R
        get() = synchronized(lock) {
            @Suppress("UNCHECKED_CAST")
            if (outerSubscription != null) cached as R else innerFor(outer.value, false).value
        }

    override fun onActive() {
        outerSubscription = outer.onChange { onOuterChange() }
        val current = innerFor(outer.value, false)
        innerSubscription = current.onChange { onInnerChange(current) }
        cached = current.value
    }

    override fun onInactive() {
        outerSubscription?.close()
        innerSubscription?.close()
        outerSubscription = null
        innerSubscription = null
    }

    private fun onOuterChange() {
        var changed = false
        val newValue = synchronized(lock) {
            if (outerSubscription == null) return
            val previous = inner
            val current = innerFor(outer.value, true)
            if (current !== previous) {
                innerSubscription?.close()
                innerSubscription = current.onChange { onInnerChange(current) }
            }
            current.value.also {
                if (it != cached) {
                    cached = it
                    changed = true
                }
            }
        }
        if (changed) notifyListeners(newValue)
    }

    private fun onInnerChange(source: Observable<R>) {
        var changed = false
        val newValue = synchronized(lock) {
            if (outerSubscription == null || source !== inner) return
            source.value.also {
                if (it != cached) {
                    cached = it
                    changed = true
                }
            }
        }
        if (changed) notifyListeners(newValue)
    }
}

/** The subscription of runAndOnChangeUntilTrue: closed once body returns true. */
internal class UntilTrueSubscription<T>(private val body: (T) -> Boolean) : Subscription {
    private val lock = Any()
    private var subscription: Subscription? = null

    @Volatile
    override var isClosed: Boolean = false
        private set

    /** Runs body unless closed, and closes when it returns true. Returns whether closed. */
    fun offer(value: T): Boolean {
        synchronized(lock) {
            if (isClosed) return true
            if (body(value)) close()
            return isClosed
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
