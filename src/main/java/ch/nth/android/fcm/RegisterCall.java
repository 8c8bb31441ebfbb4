/*
 * Registers the device's Firebase token with the app server and retries failed attempts with a
 * doubling backoff. get() validates the params, then calls callInternal() up to getRetryCount() +
 * 1 times and sleeps between failures. callInternal() compares the current Firebase token with the
 * one kept in FcmPrefs. A match skips the network unless a forced refresh was requested; otherwise
 * a register request is sent through Hauler. Each outcome is written back to FcmPrefs, so later
 * calls see the token as registered or not. get() blocks for network calls and sleeps.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.nth.android.fcm.exceptions.NetworkException;
import ch.nth.android.fcm.util.FcmLog;
import ch.nth.networking.hauler.Hauler;
import ch.nth.networking.hauler.Request;
import ch.nth.networking.hauler.Result;
import ch.nth.networking.hauler.toolbox.StringParser;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.InvalidParameterException;

public class RegisterCall implements Supplier<RegisterCallResult> {

    /**
     * This is the wait before the second attempt, and it doubles after each sleep.
     */
    private static final int BASE_BACKOFF_MILLIS = 2500;

    private RegisterParams mParams;

    public RegisterCall(RegisterParams params) {
        mParams = params;
    }

    @NonNull
    @Override
    public RegisterCallResult get() {

        RegisterCallResult data = null;
        long backoff;
        int retryCount;

        if (FcmParams.checkRegisterParams(mParams)) {
            backoff = BASE_BACKOFF_MILLIS;
            retryCount = mParams.getRetryCount();
            // With the default retry count of 4 this gives 5 attempts and sleeps of 2500, 5000,
            // 10000 and 20000 ms, at most 37.5 s of waiting. A retry count of -1 or lower gives
            // zero attempts, which leaves data null for the fallback below.
            int maxAttempts = retryCount + 1;
            for (int i = 1; i <= maxAttempts; i++) {

                if (i > 1) {
                    FcmLog.i("Request Retry #%d", i);
                }

                data = callInternal();

                if (data.isSuccess()) {
                    return data;
                }

                // There is no sleep after the last attempt; its failed result is returned as is.
                if (i == maxAttempts) {
                    return data;
                }

                //
                // Wait and re-run request
                //
                FcmLog.e("RegisterRequest attempt #%d failed: %s", i, data);

                try {
                    FcmLog.e("Sleeping for %d before retrying...", backoff);
                    Thread.sleep(backoff);
                    backoff *= 2;
                } catch (InterruptedException e) {
                    FcmLog.w("Thread interrupted, aborting remaining retries!");
                    // Re-setting the interrupt flag lets the caller still see the interrupt. The
                    // break then returns the last failed result without further attempts.
                    Thread.currentThread().interrupt();
                    break;
                }

            }
        } else {
            FcmLog.w("Parameters not configured correctly, aborting registration...");
            return RegisterCallResult.error(mParams, new InvalidParameterException());
        }

        // data is null here only when the loop ran zero times, because every attempt assigns it.
        if (data == null) {
            // should not happen
            data = RegisterCallResult.error(mParams, new Exception(
                    "unknown error, could not resolve call result"));
        }

        return data;
    }

    /**
     * Makes one registration attempt and returns either a success carrying the token and the
     * new-registration flag, or an error.
     */
    private RegisterCallResult callInternal() {

        boolean isSuccess = false;
        boolean isNewRegistration = true;
        String token;

        try {

            token = FirebaseInstanceId.getInstance().getToken();

            // Fails before the stored token is touched, so a missing Firebase token never clears
            // an earlier registration.
            if (TextUtils.isEmpty(token)) {
                return RegisterCallResult.error(mParams,
                        new Exception("firebase token is null or empty"));
            }

            FcmLog.d("FirebaseInstanceId Token: %s", token);

            String previouslySentToken = FcmPrefs.getRegisteredToken();
            // A token equal to the last successfully sent one counts as an existing registration,
            // so isNewRegistration stays false even when the server is contacted again.
            if (!TextUtils.isEmpty(previouslySentToken) && previouslySentToken.equals(token)) {
                isNewRegistration = false;

                if (mParams.isForceAppServerRefresh()) {
                    //
                    // Force refresh registration even if already registered
                    FcmLog.i("Already registered - app server refresh was requested, sending registration data...");

                    // Replaces the field with a copy carrying the token so the request body
                    // includes it. The copy is a new instance with no cached body, and it stays in
                    // mParams for later attempts and for the result.
                    mParams = mParams.newBuilder()
                            .setToken(token)
                            .build();

                    Request request = AppServerApi.getRegisterRequest(mParams);
                    Result<String> result = Hauler.get(new StringParser(), request);
                    isSuccess = Utils.isNetworkRequestSuccessful(result);

                } else {
                    //
                    // Already registered
                    FcmLog.i("Already registered");
                    isSuccess = true;
                }
            } else {

                mParams = mParams.newBuilder()
                        .setToken(token)
                        .build();

                Request request = AppServerApi.getRegisterRequest(mParams);
                Result<String> result = Hauler.get(new StringParser(), request);
                isSuccess = Utils.isNetworkRequestSuccessful(result);
            }


        } catch (Exception e) {
            // Any failure, including one from the network call, returns an error and leaves the
            // stored token unchanged.
            return RegisterCallResult.error(mParams, e);
        }

        RegisterCallResult data;
        if (isSuccess) {
            if (isNewRegistration) {
                FcmLog.i("New registration - Token: %s", token);
            }

            FcmPrefs.putRegisteredToken(token);
            data = RegisterCallResult.success(mParams, isNewRegistration, token);
        } else {
            // Clearing the stored token makes the next call treat the device as unregistered and
            // send the token again.
            FcmPrefs.putRegisteredToken(null);
            data = RegisterCallResult.error(mParams, new NetworkException());
        }

        return data;
    }

}
