/*
 * Supplies registration parameters for the base FCM service: each registration ignores the passed
 * token and bundle, disables location and forces a refresh on the app server.
 */
package ch.nth.mediasegment.fcm;

import android.os.Bundle;

import ch.nth.android.fcm.FcmBaseService;
import ch.nth.android.fcm.FcmParamsFactory;
import ch.nth.android.fcm.RegisterParams;

public class FcmService extends FcmBaseService {

    private String TAG = "FCM MediaSegmentL8";

    @Override
    protected RegisterParams getRegisterParams(String token, Bundle bundle) {
        return FcmParamsFactory.getRegisterParams()
                .newBuilder()
                .setRegisterWithLocation(false)
                .setForceAppServerRefresh(true)
                .build();
    }
}
