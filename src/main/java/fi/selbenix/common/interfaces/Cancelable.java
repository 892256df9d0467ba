package fi.selbenix.common.interfaces;

/** Work that can be stopped before it completes. */
public interface Cancelable {
    void cancel();

    boolean isCanceled();
}
