/*
 * Calls handle on each intercept until handle returns true, and from then on this instance ignores
 * further calls.
 */
package ch.nth.android.simpleplist.task;

public abstract class OneOffInterceptor<T> implements Interceptor<T> {

    private boolean mHandled = false;

    @Override
    public final void intercept(T result, boolean isAsync) {
        if (!mHandled) {
            mHandled = handle(result, isAsync);
        }
    }

    public abstract boolean handle(T result, boolean isAsync);

}
