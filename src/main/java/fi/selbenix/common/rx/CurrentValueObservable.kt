package fi.selbenix.common.rx

import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Observer
import fi.selbenix.rxjava.subjects.BehaviorSubject

/** An Observable over a BehaviorSubject that also tells its latest value. */
class CurrentValueObservable<T>(private val subject: BehaviorSubject<T>) : Observable<T>() {
    val value: T?
        get() = subject.value

    override fun subscribeActual(observer: Observer<in T>) {
        subject.subscribe(observer)
    }
}
