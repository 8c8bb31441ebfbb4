/*
 * Sends a badge-reset request to the app server for a device that is already registered. get()
 * validates the params and attaches the current Firebase token to a copy of them. It sends the
 * request through Hauler only if that token equals the one FcmPrefs recorded at registration.
 * Every failure, including an exception, comes back as an error CallResult instead of being
 * thrown.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.nth.android.fcm.exceptions.NetworkException;
import ch.nth.android.fcm.exceptions.RegistrationException;
import ch.nth.networking.hauler.Hauler;
import ch.nth.networking.hauler.Request;
import ch.nth.networking.hauler.Result;
import ch.nth.networking.hauler.toolbox.StringParser;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.InvalidParameterException;

public class ResetBadgeCall implements Supplier<CallResult> {

    private ResetBadgeParams mParams;

    public ResetBadgeCall(ResetBadgeParams params) {
        mParams = params;
    }

    @NonNull
    @Override
    public CallResult get() {

        CallResult data;

        if (!FcmParams.checkResetBadgeParams(mParams)) {
            return CallResult.error(mParams, new InvalidParameterException());
        }

        try {

            String token = FirebaseInstanceId.getInstance().getToken();

            // The copy carrying the token is kept in mParams and is the params object reported in
            // the result.
            mParams = mParams.newBuilder()
                    .setToken(token)
                    .build();

            String previouslySentToken = FcmPrefs.getRegisteredToken();
            // A null current token or a missing stored token ends here with a
            // RegistrationException and no network call.
            if (TextUtils.isEmpty(previouslySentToken) || !previouslySentToken.equals(token)) {
                // device is probably not yet registered!
                data = CallResult.error(mParams, new RegistrationException());
            } else {

                Request request = AppServerApi.getResetBadgeRequest(mParams);
                Result<String> result = Hauler.get(new StringParser(), request);
                boolean isSuccess = Utils.isNetworkRequestSuccessful(result);

                if (isSuccess) {
                    data = CallResult.success(mParams);
                } else {
                    data = CallResult.error(mParams, new NetworkException());
                }
            }

        } catch (Exception e) {
            data = CallResult.error(mParams, e);
        }

        return data;
    }

}
