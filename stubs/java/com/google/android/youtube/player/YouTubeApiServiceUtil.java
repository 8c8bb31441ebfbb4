/*
 * Stand-in for the YouTube Android Player API, which has no artifact. The player service is never
 * installed here, so the app takes its web path for YouTube links.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    /** The service is the YouTube app; without it the service is missing. */
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            return YouTubeInitializationResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
    }
}
