package ch.nth.android.fcm;

/**
 * A push call that blocks until it has a result.
 */
public interface Supplier<T> {

    T get();
}
