package ch.nth.testing;

import java.util.concurrent.Callable;

/**
 * Takes the first answer of a news or weather provider call, waiting for it on the main looper.
 */
public class Answer<T> implements ch.nth.news.lib.data.Response<T>, ch.nth.weather.lib.data.Response<T> {

    private boolean mAnswered;
    private T mData;
    private Object mError;

    @Override
    public void onSuccess(T data) {
        if (!mAnswered) {
            mData = data;
            mAnswered = true;
        }
    }

    @Override
    public void onError(Object error) {
        if (!mAnswered) {
            mError = error == null ? "error" : error;
            mAnswered = true;
        }
    }

    /** The data; fails if the call answered with an error. */
    public T get() {
        await();
        if (mError != null) {
            throw new AssertionError("answered with an error: " + mError);
        }
        return mData;
    }

    public Object error() {
        await();
        return mError;
    }

    private void await() {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mAnswered;
            }
        });
    }
}
