package ch.nth.android.simpleplist.task;

/**
 * Sees every configuration that {@link AppConfigFacade} hands out: on each get (isAsync false) and
 * each request result (isAsync true). The result may be null.
 */
public interface Interceptor<T> {

    void intercept(T result, boolean isAsync);
}
