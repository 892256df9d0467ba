package fi.pridarel.core.base.rx2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A subject that always holds a value: it starts with a default, replays the latest value to new
 * subscribers, and its value can be read at any time.
 */
public final class DefaultValueSubject<T> extends Observable<T> {
    private final BehaviorSubject<T> subject;

    private DefaultValueSubject(T defaultValue) {
        subject = BehaviorSubject.createDefault(defaultValue);
    }

    public static <T> DefaultValueSubject<T> create(T defaultValue) {
        return new DefaultValueSubject<>(defaultValue);
    }

    public T getValue() {
        return subject.getValue();
    }

    public void onNext(T value) {
        subject.onNext(value);
    }

    public Observable<T> asObservable() {
        return subject.hide();
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        subject.subscribe(observer);
    }
}
