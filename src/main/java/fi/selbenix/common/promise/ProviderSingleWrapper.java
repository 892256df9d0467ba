package fi.selbenix.common.promise;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.subjects.SingleSubject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A value that is provided later: getters called before set wait for it (get with a callback,
 * or the Single). set may be called again to replace the value; later reads get the new one.
 */
public class ProviderSingleWrapper<T> {
    private final SingleSubject<T> firstValue = SingleSubject.create();
    private final List<Function1<? super T, Unit>> waiting = new ArrayList<>();
    @Nullable
    private volatile T value;

    public synchronized void set(T value) {
        this.value = value;
        if (!firstValue.hasValue()) {
            firstValue.onSuccess(value);
        }
        List<Function1<? super T, Unit>> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (Function1<? super T, Unit> callback : callbacks) {
            callback.invoke(value);
        }
    }

    /** The value, or null when it is not set yet. */
    @Nullable
    public T get() {
        return value;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    /** Calls callback with the value now if it is set, otherwise when it is set. */
    public void get(Function1<? super T, Unit> callback) {
        T current;
        synchronized (this) {
            current = value;
            if (current == null) {
                waiting.add(callback);
                return;
            }
        }
        callback.invoke(current);
    }

    /** A Single of the current value, or of the first value once it is set. */
    public Single<T> getSingle() {
        return Single.defer(() -> {
            T current = value;
            return current != null ? Single.just(current) : firstValue;
        });
    }
}
