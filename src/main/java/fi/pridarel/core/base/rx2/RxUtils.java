/*
 * Combines Boolean streams with and, or and not; the results of and and or emit only when their
 * value flips.
 */
package fi.pridarel.core.base.rx2;

import io.reactivex.Observable;

/**
 * Boolean logic over observables: each result follows the latest values of its sources.
 */
public final class RxUtils {
    private RxUtils() {
    }

    public static Observable<Boolean> and(Observable<Boolean> first, Observable<Boolean> second) {
        // combineLatest stays silent until both sources have emitted at least once.
        return Observable.combineLatest(first, second, (a, b) -> a && b).distinctUntilChanged();
    }

    public static Observable<Boolean> or(Observable<Boolean> first, Observable<Boolean> second) {
        return Observable.combineLatest(first, second, (a, b) -> a || b).distinctUntilChanged();
    }

    @SafeVarargs
    public static Observable<Boolean> or(Observable<Boolean> first, Observable<Boolean> second, Observable<Boolean>... more) {
        // The extra sources are folded in from the left: or(a, b, c, d) becomes or(or(or(a, b),
        // c), d).
        Observable<Boolean> result = or(first, second);
        for (Observable<Boolean> next : more) {
            result = or(result, next);
        }
        return result;
    }

    public static Observable<Boolean> not(Observable<Boolean> source) {
        // Unlike and and or, this passes repeated values through.
        return source.map(value -> !value);
    }
}
