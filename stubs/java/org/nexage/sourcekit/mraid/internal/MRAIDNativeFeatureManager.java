/*
 * Stand-in for the nexage SourceKit MRAID library, which has no artifact: which device features an
 * MRAID creative may use, given the features the host supports and the permissions it holds.
 */
package org.nexage.sourcekit.mraid.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class MRAIDNativeFeatureManager {

    private final Context mContext;
    private final ArrayList<String> mSupported;

    public MRAIDNativeFeatureManager(Context context, ArrayList<String> supportedNativeFeatures) {
        mContext = context;
        mSupported = supportedNativeFeatures;
    }

    public boolean isSupported(String feature) {
        String permission = "calendar".equals(feature) ? "android.permission.WRITE_CALENDAR"
                : "sms".equals(feature) ? "android.permission.SEND_SMS"
                : "tel".equals(feature) ? "android.permission.CALL_PHONE" : null;
        return mSupported != null && mSupported.contains(feature) && (permission == null
                || mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
}
