/*
 * Sends a delete-category request for the category in a CategoryParams and turns every outcome
 * into a CallResult, catching exceptions instead of passing them on. It follows the same sequence
 * as ChangeLanguageCall: parameter check, token lookup and rebuild of the params, comparison with
 * the token stored as registered, then the request from AppServerApi sent through Hauler.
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

public class DeleteCategoryCall implements Supplier<CallResult> {

    private CategoryParams mParams;

    public DeleteCategoryCall(CategoryParams params) {
        mParams = params;
    }

    @NonNull
    @Override
    public CallResult get() {
        CallResult callResult;
        if (!FcmParams.checkCategoryParams(mParams)) {
            callResult = CallResult.error(mParams, new InvalidParameterException());
        } else {
            try {
                String token = FirebaseInstanceId.getInstance().getToken();
                // setToken is package-private, so the token can be added to the params only from
                // within this package.
                mParams = mParams.newBuilder().setToken(token).build();
                String sentToken = FcmPrefs.getRegisteredToken();
                if (TextUtils.isEmpty(sentToken) || !sentToken.equals(token)) {
                    callResult = CallResult.error(mParams, new RegistrationException());
                } else {
                    Request request = AppServerApi.getDeleteCategoryRequest(mParams);
                    Result<String> appServerResult = Hauler.get(new StringParser(), request);
                    if (Utils.isNetworkRequestSuccessful(appServerResult)) {
                        callResult = CallResult.success(mParams);
                    } else {
                        callResult = CallResult.error(mParams, new NetworkException());
                    }
                }
            } catch (Exception ex) {
                // An exception thrown after the rebuild reports the params with the token; one
                // thrown by getToken reports the original params.
                callResult = CallResult.error(mParams,ex);
            }
        }
        return callResult;
    }
}
