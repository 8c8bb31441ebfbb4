/*
 * Outcome of an FCM action: the params used plus an optional exception, where no exception means
 * success. The static factories build plain results, and the protected constructor lets subclasses
 * such as BadgesInfoCallResult add data.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;

public class CallResult {
    private final FcmActionParams mParams;
    private final Exception mError;

    public static CallResult success(@NonNull FcmActionParams params) {
        return new CallResult(params, null);
    }

    public static CallResult error(@NonNull FcmActionParams params, @NonNull Exception error) {
        return new CallResult(params, error);
    }

    protected CallResult(FcmActionParams params, Exception error) {
        mParams = params;
        mError = error;
    }

    public boolean isSuccess() {
        return mError == null;
    }

    /**
     * Returned as Object, so callers need a cast to use it as an Exception.
     */
    public Object getError() {
        return mError;
    }

    public FcmActionParams getParams() {
        return mParams;
    }

    @Override
    public String toString() {
        return "CallResult{" +
                "SUCCESS=" + isSuccess() +
                ", mParams=" + mParams +
                ", mError=" + mError +
                '}';
    }
}
