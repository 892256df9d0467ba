// Stand-in for yaol (info.ljungqvist.yaol, not served by any registry): observable values,
// written from the callers in src/main/java. Subscribers are held strongly until closed.
package info.ljungqvist.yaol

import java.io.Closeable
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A handle on a listener; closing it stops the calls. */
interface Subscription : Closeable {
    val isClosed: Boolean
}

/** A value that tells its subscribers when it changes. */
interface Observable<out T> : ReadOnlyProperty<Any?, T> {
    val value: T

    /** Calls body with each new value until the returned subscription is closed. */
    fun onChange(body: (T) -> Unit): Subscription

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    /** Calls body now with the current value and then on every change. */
    fun runAndOnChange(body: (T) -> Unit): Subscription =
        onChange(body).also { body(value) }

    /** Like runAndOnChange, but stops (closes the subscription) once body returns true. */
    fun runAndOnChangeUntilTrue(body: (T) -> Boolean): Subscription {
        val subscription = UntilTrueSubscription(body)
        subscription.attach(onChange { subscription.offer(it) })
        subscription.offer(value)
        return subscription
    }

    fun <R> map(mapping: (T) -> R): Observable<R> =
        DerivedObservable(listOf(this)) { mapping(value) }

    /**
     * Follows the observable that mapping gives for the current value. Callers also hand back
     * null (an observable not made yet); the value is then null, whatever R is.
     */
    fun <R> flatMap(mapping: (T) -> Observable<R>?): Observable<R> =
        FlatMapObservable(this, mapping)

    /** Like flatMap; a null value gives null without calling mapping. */
    fun <R> flatMapNullable(mapping: (T & Any) -> Observable<R>?): Observable<R> =
        FlatMapObservable(this) { it?.let(mapping) }

    fun <A, R> join(a: Observable<A>, mapping: (T, A) -> R): Observable<R> =
        DerivedObservable(listOf(this, a)) { mapping(value, a.value) }

    fun <A, B, R> join(a: Observable<A>, b: Observable<B>, mapping: (T, A, B) -> R): Observable<R> =
        DerivedObservable(listOf(this, a, b)) { mapping(value, a.value, b.value) }

    fun <A, B, C, R> join(
        a: Observable<A>, b: Observable<B>, c: Observable<C>,
        mapping: (T, A, B, C) -> R
    ): Observable<R> =
        DerivedObservable(listOf(this, a, b, c)) { mapping(value, a.value, b.value, c.value) }

    fun <A, B, C, D, R> join(
        a: Observable<A>, b: Observable<B>, c: Observable<C>, d: Observable<D>,
        mapping: (T, A, B, C, D) -> R
    ): Observable<R> =
        DerivedObservable(listOf(this, a, b, c, d)) { mapping(value, a.value, b.value, c.value, d.value) }

    fun <A, B, C, D, E, R> join(
        a: Observable<A>, b: Observable<B>, c: Observable<C>, d: Observable<D>, e: Observable<E>,
        mapping: (T, A, B, C, D, E) -> R
    ): Observable<R> =
        DerivedObservable(listOf(this, a, b, c, d, e)) {
            mapping(value, a.value, b.value, c.value, d.value, e.value)
        }
}

/**
 * Keeps the subscribers and calls them. Subclasses give the value; they call notifyChange when
 * it changed. onActive/onInactive run when the first subscriber comes and the last one leaves.
 */
abstract class ObservableImpl<T> : Observable<T> {
    /** Guards the subscribers and, in subclasses, their own state; not held while calling out. */
    protected val lock = Any()
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<Listener>()

    abstract override val value: T

    override fun onChange(body: (T) -> Unit): Subscription {
        val listener = Listener(body)
        val first = synchronized(lock) {
            listeners += listener
            listeners.size == 1
        }
        if (first) onActive()
        return listener
    }

    /** Tells every subscriber the current value. */
    fun notifyChange() {
        notifyListeners(value)
    }

    protected fun notifyListeners(newValue: T) {
        for (listener in listeners) listener.call(newValue)
    }

    /** Called when the first subscriber has come. */
    protected open fun onActive() {}

    /** Called when the last subscriber has left. */
    protected open fun onInactive() {}

    private inner class Listener(private val body: (T) -> Unit) : Subscription {
        @Volatile
        override var isClosed: Boolean = false
            private set

        fun call(newValue: T) {
            if (!isClosed) body(newValue)
        }

        override fun close() {
            val last = synchronized(lock) {
                if (isClosed) return
                isClosed = true
                listeners -= this
                listeners.isEmpty()
            }
            if (last) onInactive()
        }
    }
}

/** An observable that can be written; it is also a delegate for `var x by observable`. */
abstract class MutableObservable<T> : ObservableImpl<T>(), ReadWriteProperty<Any?, T> {
    abstract override var value: T

    @JvmName("setValueOf")
    fun setValue(value: T) {
        this.value = value
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

    /** Reads through fromA; a write of r stores toA(current value, r) here. */
    fun <R> twoWayMap(fromA: (T) -> R, toA: (T, R) -> T): MutableObservable<R> =
        TwoWayObservable(listOf(this), { fromA(value) }) { value = toA(value, it) }

    /**
     * The same as twoWayMap(fromA, toA), for the callers that name the arguments leftToRight and
     * rightToLeft (the unused vararg only keeps the two signatures apart; positional calls take
     * the one above).
     */
    fun <R> twoWayMap(leftToRight: (T) -> R, rightToLeft: (T, R) -> T, vararg none: Unit): MutableObservable<R> =
        twoWayMap(fromA = leftToRight, toA = rightToLeft)

    /** Joins two writable values; a write of r stores both parts of reverseMapping(current, r). */
    fun <A, R> twoWayJoin(
        other: MutableObservable<A>,
        mapping: (T, A) -> R,
        reverseMapping: (Data2<T, A>, R) -> Data2<T, A>
    ): MutableObservable<R> =
        TwoWayObservable(listOf(this, other), { mapping(value, other.value) }) {
            val (first, second) = reverseMapping(Data2(value, other.value), it)
            value = first
            other.value = second
        }

    /** The same as twoWayJoin above with the pair given to transform as one argument. */
    fun <A, R> twoWayJoin(
        other: MutableObservable<A>,
        transform: (Data2<T, A>) -> R,
        modifier: (Data2<T, A>, R) -> Data2<T, A>
    ): MutableObservable<R> =
        twoWayJoin(other, { a: T, b: A -> transform(Data2(a, b)) }, modifier)
}

/** Holds a value; a write that changes it (by equals) tells the subscribers. */
open class MutableObservableImpl<T>(initial: T) : MutableObservable<T>() {
    private var current: T = initial

    override var value: T
        get() = synchronized(lock) { current }
        set(newValue) {
            val changed = synchronized(lock) {
                (current != newValue).also { if (it) current = newValue }
            }
            if (changed) notifyListeners(newValue)
        }
}

fun <T> mutableObservable(initial: T): MutableObservable<T> = MutableObservableImpl(initial)

fun <T> immutableObservable(value: T): Observable<T> = ImmutableObservable(value)

internal class ImmutableObservable<T>(override val value: T) : ObservableImpl<T>()

/** Follows the observable that the outer observable currently holds. */
fun <T> Observable<Observable<T>>.flatten(): Observable<T> = flatMap { it }

/** Joins the values of a list of observables; mapping gets them in list order. */
fun <T, R> join(observables: List<Observable<T>>, mapping: (List<T>) -> R): Observable<R> =
    DerivedObservable(observables) { mapping(observables.map { it.value }) }

@JvmName("joinToList")
fun <T> List<Observable<T>>.join(): Observable<List<T>> = join(this) { it }

@JvmName("joinToArray")
inline fun <reified T, R> List<Observable<T>>.join(noinline mapping: (Array<T>) -> R): Observable<R> =
    join(this) { mapping(it.toTypedArray()) }

/** A property delegate reading the observable that init gives, made on first use. */
fun <T> lazyWrapper(init: () -> Observable<T>): ReadOnlyProperty<Any?, T> {
    val observable by lazy(init)
    return ReadOnlyProperty { _, _ -> observable.value }
}

/** A property delegate reading and writing the observable that init gives, made on first use. */
fun <T> lazyMutableWrapper(init: () -> MutableObservable<T>): ReadWriteProperty<Any?, T> =
    object : ReadWriteProperty<Any?, T> {
        private val observable by lazy(init)
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = observable.value
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            observable.value = value
        }
    }

/** Lets an object refer to itself while it is being made: `self` is usable once init returned. */
class SelfReference<T> internal constructor() {
    private var initialized = false
    private var reference: T? = null

    val self: T
        get() {
            check(initialized) { "selfReference: self used before it was made" }
            @Suppress("UNCHECKED_CAST")
            return reference as T
        }

    internal fun set(value: T) {
        reference = value
        initialized = true
    }
}

fun <T> selfReference(init: SelfReference<T>.() -> T): T =
    SelfReference<T>().let { ref -> ref.init().also(ref::set) }

data class Data1<A>(val a: A)
data class Data2<A, B>(val a: A, val b: B)
data class Data3<A, B, C>(val a: A, val b: B, val c: C)
data class Data4<A, B, C, D>(val a: A, val b: B, val c: C, val d: D)
data class Data6<A, B, C, D, E, F>(val a: A, val b: B, val c: C, val d: D, val e: E, val f: F)

fun <A> data(a: A) = Data1(a)
fun <A, B> data(a: A, b: B) = Data2(a, b)
fun <A, B, C> data(a: A, b: B, c: C) = Data3(a, b, c)
fun <A, B, C, D> data(a: A, b: B, c: C, d: D) = Data4(a, b, c, d)
fun <A, B, C, D, E, F> data(a: A, b: B, c: C, d: D, e: E, f: F) = Data6(a, b, c, d, e, f)
