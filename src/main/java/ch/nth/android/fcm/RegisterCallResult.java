/*
 * Immutable result of one registration call, adding two things to CallResult: whether the token
 * was newly registered and which token was used. The success factory carries the token and no
 * error. The error factory sets the token to null and isNewRegistration to false.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;

/**
 * Result data of a registration call
 */
@SuppressWarnings("unused")
public class RegisterCallResult extends CallResult {

    public static RegisterCallResult success(@NonNull FcmActionParams params,
                                             boolean isNewRegistration,
                                             @NonNull String token) {
        return new RegisterCallResult(params, isNewRegistration, token, null);
    }

    public static RegisterCallResult error(@NonNull FcmActionParams params, @NonNull Exception error) {
        return new RegisterCallResult(params, false, null, error);
    }

    private final boolean mIsNewRegistration;
    private final String mToken;

    /**
     * The constructor is private, so results are made only through success and error.
     */
    private RegisterCallResult(FcmActionParams params, boolean isNewRegistration, String token, Exception error) {
        super(params, error);

        mIsNewRegistration = isNewRegistration;
        mToken = token;
    }

    public boolean isNewRegistration() {
        return mIsNewRegistration;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "RegisterCallResult{" +
                "mIsNewRegistration=" + mIsNewRegistration +
                ", mToken='" + mToken + '\'' +
                "} " + super.toString();
    }

}
