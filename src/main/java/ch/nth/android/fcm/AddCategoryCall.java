/*
 * Runs an add-category request when get() is called and reports the outcome as a CallResult
 * instead of throwing. It checks the params and fills in the current Firebase token. It contacts
 * the app server only when that token equals the one saved in FcmPrefs as registered.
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

public class AddCategoryCall implements Supplier<CallResult> {

    private CategoryParams mParams;

    public AddCategoryCall(CategoryParams params) {
        mParams = params;
    }

    @Override
    @NonNull
    public CallResult get() {
        CallResult callResult;

        // Invalid params fail before the token lookup or any request.
        if (!FcmParams.checkCategoryParams(mParams)) {
            callResult = CallResult.error(mParams, new InvalidParameterException());
            return callResult;
        }

        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            // The stored params are replaced by a copy carrying the token, so the result and any
            // later get() both use the token-filled params.
            mParams = mParams.newBuilder()
                    .setToken(token)
                    .build();

            // A null current token never equals a saved one, and an empty saved token fails the
            // isEmpty check, so either case ends with RegistrationException.
            String prevToken = FcmPrefs.getRegisteredToken();

            // make sure we have already sent a token
            if (!TextUtils.isEmpty(prevToken) && prevToken.equals(token)) {
                Request request = AppServerApi.getAddCategoryRequest(mParams);
                Result<String> appServerResult = Hauler.get(new StringParser(), request);

                boolean isSuccess = Utils.isNetworkRequestSuccessful(appServerResult);
                if (isSuccess) {
                    callResult = CallResult.success(mParams);
                }
                else {
                    callResult = CallResult.error(mParams, new NetworkException());
                }
            } else {
                // can't add a category if we haven't got a token yet
                callResult = CallResult.error(mParams, new RegistrationException());
            }
        } catch (Exception e) {
            // Exceptions from the token lookup, request building or Hauler all become an error
            // result here.
            callResult = CallResult.error(mParams, e);
        }

        return callResult;

    }
}
