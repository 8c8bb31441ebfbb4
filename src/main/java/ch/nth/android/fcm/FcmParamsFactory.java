/*
 * Builds the parameter objects for each app-server action (register, unregister, language change,
 * category add and delete, badge reset and badge info), so callers need not assemble them by hand.
 * Every method except getUnregisterParams reads the base URL and API key from FcmApi at call time.
 * It then passes the base URL through the matching FcmApi.UrlHelper method, so a configuration
 * change takes effect on the next call. getUnregisterParams instead takes the sender id from the
 * default FirebaseApp's options. The methods are static, keep no state and can be called in any
 * order.
 */
package ch.nth.android.fcm;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

public class FcmParamsFactory {

    /**
     * Only the URL and API key are set here, so every other register field keeps its
     * RegisterParams.Builder default, such as a retry count of 4.
     */
    public static RegisterParams getRegisterParams() {
        return new RegisterParams.Builder()
                .setAppServerUrl(FcmApi.UrlHelper
                                         .getRegistrationUrl(FcmApi.getAppServerBaseUrl()))
                .setAppServerApiKey(FcmApi.getAppServerApiKey())
                .build();
    }

    public static UnregisterParams getUnregisterParams() {

        // Stays null when no FirebaseApp instance is returned, and then no sender id is set on the
        // builder.
        String senderId = null;

        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        if (firebaseApp != null) {
            senderId = firebaseApp.getOptions().getGcmSenderId();
        }

        UnregisterParams.Builder builder = new UnregisterParams.Builder();
        // A null or empty sender id is skipped, which leaves the builder's own value for that
        // field untouched.
        if (!TextUtils.isEmpty(senderId)) {
            builder.setSenderId(senderId);
        }

        return builder.build();
    }

    public static ChangeLanguageParams getChangeLanguageParams(String appLanguage) {
        return new ChangeLanguageParams.Builder()
                .setAppServerUrl(FcmApi.UrlHelper
                                         .getChangeLanguageUrl(FcmApi.getAppServerBaseUrl()))
                .setAppServerApiKey(FcmApi.getAppServerApiKey())
                .setLanguage(appLanguage)
                .build();
    }

    public static CategoryParams getAddCategoryParams(String category) {
        return new CategoryParams.Builder()
                .setAppServerUrl(FcmApi.UrlHelper
                                         .getAddCategoryUrl(FcmApi.getAppServerBaseUrl()))
                .setAppServerApiKey(FcmApi.getAppServerApiKey())
                .setCategory(category)
                .build();
    }

    public static CategoryParams getDeleteCategoryParams(String category) {
        return new CategoryParams.Builder()
                .setAppServerUrl(FcmApi.UrlHelper
                                         .getDeleteCategoryUrl(FcmApi.getAppServerBaseUrl()))
                .setAppServerApiKey(FcmApi.getAppServerApiKey())
                .setCategory(category)
                .build();
    }

    public static ResetBadgeParams getResetBadgeParams(int badgeValue) {
        return new ResetBadgeParams.Builder()
                .setAppServerUrl(FcmApi.UrlHelper
                                         .getResetBadgeUrl(FcmApi.getAppServerBaseUrl()))
                .setAppServerApiKey(FcmApi.getAppServerApiKey())
                .setBadgeValue(badgeValue)
                .build();
    }

    /**
     * Uses the same URL and key wiring as getResetBadgeParams, but with the per-category URL and
     * the category also set on the builder.
     */
    public static ResetBadgeParams getResetCategoryBadgeParams(String category, int badgeValue) {
        return new ResetBadgeParams.Builder()
                .setAppServerUrl(FcmApi.UrlHelper
                                         .getResetCategoryBadgeUrl(FcmApi.getAppServerBaseUrl()))
                .setAppServerApiKey(FcmApi.getAppServerApiKey())
                .setCategory(category)
                .setBadgeValue(badgeValue)
                .build();
    }

    public static BadgesInfoParams getBadgesInfoParams() {
        return new BadgesInfoParams.Builder()
                .setAppServerUrl(FcmApi.UrlHelper
                                         .getGetCategoryBadgesUrl(FcmApi.getAppServerBaseUrl()))
                .setAppServerApiKey(FcmApi.getAppServerApiKey())
                .build();
    }

}
