/*
 * Validates the params objects for the app-server calls and supplies a default device id, category
 * list and language. Each check logs an error and returns false when the params are null or a
 * required field is empty, and returns true otherwise; TextUtils.isEmpty treats both null and ""
 * as empty.
 */
package ch.nth.android.fcm;

import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;

import java.util.Collections;

import org.json.JSONArray;

class FcmParams {

    static boolean checkRegisterParams(RegisterParams params) {
        if (params == null) {
            FcmLog.e("Error: %s", "register parameters are null");
            return false;
        }

        if (TextUtils.isEmpty(params.getAppServerUrl())) {
            FcmLog.e("Error: %s - %s", "register params - app server url empty", params);
            return false;
        }

        // A missing API key only logs a warning, so validation still passes and the call can
        // proceed.
        if (TextUtils.isEmpty(params.getAppServerApiKey())) {
            FcmLog.w("register params - App Server ApiKey is empty, this is probably not the intended behavior?");
        }

        return true;
    }

    static boolean checkUnregisterParams(UnregisterParams params) {
        if (params == null) {
            FcmLog.e("Error: %s", "unregister parameters are null");
            return false;
        }

        String senderId = params.getSenderId();
        boolean deleteInstanceId = params.isDeleteInstanceId();

        // Either a sender id or the instance-id deletion flag is enough. For example, senderId ""
        // with deleteInstanceId false fails, while senderId "" with deleteInstanceId true passes.
        if (TextUtils.isEmpty(senderId) && !deleteInstanceId) {
            FcmLog.e("Error: %s", "you must either set the senderId or set 'deleteInstanceId' to 'true'");
            return false;
        }

        return true;
    }

    static boolean checkChangeLanguageParams(ChangeLanguageParams params) {
        if (params == null) {
            FcmLog.e("Error: %s", "change language parameters are null");
            return false;
        }

        // Both the server URL and the language are required; the URL is checked first, so when
        // both are empty only the URL error is logged.
        if (TextUtils.isEmpty(params.getAppServerUrl())) {
            FcmLog.e("Error: %s - %s", "change language params - app server url empty", params);
            return false;
        }

        if (TextUtils.isEmpty(params.getLanguage())) {
            FcmLog.e("Error: %s - %s", "change language params - language empty", params);
            return false;
        }

        return true;
    }

    static boolean checkCategoryParams(CategoryParams params) {
        if (params == null) {
            FcmLog.e("Error: %s", "category parameters are null");
            return false;
        }

        if (TextUtils.isEmpty(params.getAppServerUrl())) {
            FcmLog.e("Error: %s - %s", "category params - app server url empty", params);
            return false;
        }

        if (TextUtils.isEmpty(params.getCategory())) {
            FcmLog.e("Error: %s - %s", "category params - category empty", params);
            return false;
        }

        return true;
    }

    static boolean checkResetBadgeParams(ResetBadgeParams params) {
        if (params == null) {
            FcmLog.e("Error: %s", "reset badge parameters are null");
            return false;
        }

        if (TextUtils.isEmpty(params.getAppServerUrl())) {
            FcmLog.e("Error: %s - %s", "reset badge params - app server url empty", params);
            return false;
        }

        return true;
    }

    static boolean checkResetCategoryBadgeParams(ResetBadgeParams params) {
        // doing the check for the app server url in checkResetBadgeParams()
        if (!checkResetBadgeParams(params)) {
            return false;
        }

        if (TextUtils.isEmpty(params.getCategory())) {
            FcmLog.e("Error: %s - %s", "reset badge params - category empty", params);
            return false;
        }

        return true;
    }

    static boolean checkGetCategoryBadgeParams(BadgesInfoParams params) {
        if (params == null) {
            FcmLog.e("Error: %s", "reset badge parameters are null");
            return false;
        }

        if (TextUtils.isEmpty(params.getAppServerUrl())) {
            FcmLog.e("Error: %s - %s", "reset badge params - app server url empty", params);
            return false;
        }

        return true;
    }

    static String getDefaultDeviceId() {
        return Utils.getAndroidID();
    }

    /**
     * Builds a new JSONArray holding the single string "all" on each call, so a caller that
     * changes it does not affect later defaults.
     */
    static Object getDefaultCategories() {
        return new JSONArray(Collections.singletonList("all"));
    }

    static String getDefaultLanguage() {
        return "en";
    }
}
