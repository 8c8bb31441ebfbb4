/*
 * Runs a badge reset synchronously. It validates the parameters and attaches the device's current
 * Firebase token. The request is sent only when that token equals the one stored as registered,
 * and every outcome, including exceptions, becomes a CallResult.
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

public class ResetCategoryBadgeCall implements Supplier<CallResult> {

    private ResetBadgeParams mParams;

    public ResetCategoryBadgeCall(ResetBadgeParams params) {
        mParams = params;
    }

    @NonNull
    @Override
    public CallResult get() {
        CallResult result;

        // Invalid parameters fail at once, without touching Firebase or the network.
        if (!FcmParams.checkResetCategoryBadgeParams(mParams)) {
            result = CallResult.error(mParams, new InvalidParameterException());
        } else {
            try {
                String token = FirebaseInstanceId.getInstance().getToken();
                // mParams is replaced with a copy carrying the token, so the returned result and
                // any later call on this object see that token.
                mParams = mParams.newBuilder().setToken(token).build();

                // The badge is only reset if the current token matches the registered one
                final String previouslySentToken = FcmPrefs.getRegisteredToken();

                if (!TextUtils.isEmpty(previouslySentToken) && previouslySentToken.equals(token)) {
                    Request request = AppServerApi.getResetBadgeRequest(mParams);
                    Result<String> response = Hauler.get(new StringParser(), request);
                    // Success means some HTTP response in the result had a 2xx code; anything else
                    // becomes a NetworkException.
                    boolean success = Utils.isNetworkRequestSuccessful(response);
                    result = success ? CallResult.success(mParams) : CallResult.error(mParams, new NetworkException());
                } else {
                    result = CallResult.error(mParams, new RegistrationException());
                }
            } catch (Exception e) {
                // Any exception from the token lookup, the request or the prefs read is returned
                // as an error instead of thrown.
                result = CallResult.error(mParams, e);
            }
        }

        return result;
    }
}
