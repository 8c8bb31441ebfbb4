/*
 * Unregisters the device from Firebase messaging, either by deleting the whole instance ID or only
 * the token for one sender ID. It then clears the cached registration token. Invalid parameters
 * and exceptions are returned as CallResult errors rather than thrown.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.InvalidParameterException;

public class UnregisterCall implements Supplier<CallResult> {

    private UnregisterParams mParams;

    public UnregisterCall(UnregisterParams params) {
        mParams = params;
    }

    @NonNull
    @Override
    public CallResult get() {
        CallResult result;

        if (!FcmParams.checkUnregisterParams(mParams)) {
            FcmLog.w("Parameters not configured correctly, aborting...");
            result = CallResult.error(mParams, new InvalidParameterException());
        } else {
            try {
                String senderId = mParams.getSenderId();

                // Deleting the instance ID needs no sender ID, so the empty-sender check below
                // applies only to the token branch.
                if (mParams.isDeleteInstanceId()) {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    FcmLog.i("Deleted Instance ID");
                } else {
                    if (TextUtils.isEmpty(senderId)) {
                        FcmLog.w("Parameters not configured correctly, aborting...");
                        result = CallResult.error(mParams, new InvalidParameterException());
                        return result;
                    }

                    // The FCM scope limits deletion to the messaging token issued for this sender.
                    FirebaseInstanceId.getInstance().deleteToken(senderId, "FCM");
                    FcmLog.i("Deleted Token for SenderID: %s", senderId);
                }

                // Clear cache
                FcmPrefs.putRegisteredToken(null);
                FcmLog.i("Cleared Registration Token Cache");

                // Both the deletion and the cache clear have run without throwing by this point.
                // If a deletion throws, the catch skips the clear and the stored token remains.
                result = CallResult.success(mParams);
            } catch (Exception e) {
                result = CallResult.error(mParams, e);
            }
        }

        return result;

    }
}
