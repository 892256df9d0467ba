package fi.selbenix.common.promise

import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.subjects.BehaviorSubject

/**
 * Holds the latest value in a BehaviorSubject, so observers receive it right away; isSet stays
 * false and value stays null until the first update.
 */
public class ProviderCurrentValueWrapper<T : Any> {

    private val subject = BehaviorSubject.create<T>()
    public val observable: CurrentValueObservable<T> = CurrentValueObservable(subject)

    public val isSet: Boolean
        get() = subject.hasValue()

    public val value: T?
        get() = subject.value

    public fun update(value: T) {
        subject.onNext(value)
    }
}
