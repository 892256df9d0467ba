package fi.pridarel.core.base.rx2;

import io.reactivex.Observable;

/**
 * An activity that reports its lifecycle steps, for players that must follow them.
 */
public interface ActivityLifecycleProvider {
    enum Lifecycle {
        CREATE, START, RESUME, PAUSE, STOP, RESTART, DESTROY
    }

    Observable<Lifecycle> getCustomLifeCycle();
}
