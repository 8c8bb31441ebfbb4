/*
 * Stand-in for the nexage SourceKit MRAID library, which has no artifact: the device features an
 * MRAID creative asks its host for.
 */
package org.nexage.sourcekit.mraid;

public interface MRAIDNativeFeatureListener {

    void mraidNativeFeatureCallTel(String url);

    void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

    void mraidNativeFeaturePlayVideo(String url);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeatureStorePicture(String url);

    void mraidNativeFeatureSendSms(String url);
}
