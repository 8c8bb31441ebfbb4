/*
 * Fetches badge counts from the app server when get() is called and wraps them in a
 * BadgesInfoCallResult. It validates the params and fills in the current Firebase token. It sends
 * the request only when that token equals the one saved in FcmPrefs as registered, and
 * BadgesInfoParser parses the response. Every failure, thrown or not, comes back as an error
 * result.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.nth.android.fcm.exceptions.NetworkException;
import ch.nth.android.fcm.exceptions.RegistrationException;
import ch.nth.networking.hauler.Hauler;
import ch.nth.networking.hauler.Request;
import ch.nth.networking.hauler.Result;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.InvalidParameterException;

public class BadgesInfoCall implements Supplier<BadgesInfoCallResult> {

    private BadgesInfoParams mParams;

    public BadgesInfoCall(BadgesInfoParams params) {
        mParams = params;
    }

    @Override
    @NonNull
    public BadgesInfoCallResult get() {
        BadgesInfoCallResult callResult;

        if (!FcmParams.checkGetCategoryBadgeParams(mParams)) {
            callResult = BadgesInfoCallResult.error(mParams, new InvalidParameterException());
            return callResult;
        }

        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            // The params are replaced by a copy that carries the token; for these params the token
            // also becomes the token query parameter of the request URL.
            mParams = mParams.newBuilder()
                    .setToken(token)
                    .build();

            String prevToken = FcmPrefs.getRegisteredToken();

            // make sure we have already sent a token
            if (!TextUtils.isEmpty(prevToken) && prevToken.equals(token)) {
                Request badgesRequest = AppServerApi.getBadgesRequest(mParams);
                Result<BadgesInfo> badgesResult = Hauler.get(new BadgesInfoParser(), badgesRequest);

                boolean isSuccess = Utils.isNetworkRequestSuccessful(badgesResult);
                BadgesInfo data = badgesResult.getData();
                // A successful response that parses to null data still counts as a network error.
                if (isSuccess && data != null) {
                    callResult = BadgesInfoCallResult.success(mParams, data);
                }
                else {
                    callResult = BadgesInfoCallResult.error(mParams, new NetworkException());
                }
            } else {
                // can't request badges if we haven't got a token yet
                callResult = BadgesInfoCallResult.error(mParams, new RegistrationException());
            }
        } catch (Exception e) {
            // Exceptions from the token lookup, request building or Hauler end here.
            callResult = BadgesInfoCallResult.error(mParams, e);
        }

        return callResult;
    }
}
