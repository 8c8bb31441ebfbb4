package ch.nth.android.fcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;
import ch.nth.android.utils.appcontext.AppContext;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * FcmApi - Commodity class to facilitate usage of the library
 * Provide helper methods for common actions like: register, unregister, changeLanguage, addCategory, etc
 */
public class FcmApi {

    private static final String FCM_MESSAGE_BUNDLE_DATA_KEY = "alert"; // the key for the message in the bundle.data map

    /**
     * Codes private to this class. They only select which FcmBaseService action string
     * performAction sets on the Intent, and they never leave FcmApi.
     */
    private static final int ACTION_REGISTER = 80;
    private static final int ACTION_UNREGISTER = 81;
    private static final int ACTION_CHANGE_LANGUAGE = 82;
    private static final int ACTION_ADD_CATEGORY = 83;
    private static final int ACTION_DELETE_CATEGORY= 84;
    private static final int ACTION_RESET_BADGE = 85;
    private static final int ACTION_RESET_CATEGORY_BADGE = 86;
    private static final int ACTION_GET_CATEGORY_BADGES = 87;

    /**
     * Static, so one value serves the whole process and the last setAppServerInfo call wins.
     * Nothing in this class checks the values; they are only handed out through the getters.
     */
    private static String sAppServerBaseUrl;
    private static String sAppServerApiKey;

    /**
     * Must be set before any Intent-based overload is used, because performAction builds its
     * Intent for this class.
     */
    private static Class<? extends FcmBaseService> sFcmServiceClass;

    public static void setAppServerInfo(String appServerBaseUrl, String appServerApiKey) {
        sAppServerBaseUrl = appServerBaseUrl;
        sAppServerApiKey = appServerApiKey;
    }

    public static void setFcmServiceClass(Class<? extends FcmBaseService> fcmServiceClass) {
        sFcmServiceClass = fcmServiceClass;
    }

    private static boolean checkFcmServiceClass() {
        return sFcmServiceClass != null;
    }

    public static String getAppServerApiKey() {
        return sAppServerApiKey;
    }

    public static String getAppServerBaseUrl() {
        return sAppServerBaseUrl;
    }

    /**
     * Returns the "alert" data value. Returns "" when the message, its data map or that key is
     * missing, so callers never receive null.
     */
    public static String getMessageAlert(RemoteMessage message) {
        String alert = "";
        if (message == null) {
            return alert;
        }

        Map<String, String> bundle = message.getData();
        if (bundle == null) {
            return alert;
        }

        String value = bundle.get(FCM_MESSAGE_BUNDLE_DATA_KEY);
        return value != null ? value : alert;
    }

//--------------------------------------------------------------------------------------------------
// Registration
//--------------------------------------------------------------------------------------------------
    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void register() {
        performAction(ACTION_REGISTER, null, null);
    }

    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void register(String tag, Bundle bundle) {
        // The tag and bundle travel as Intent extras and reach the service's getRegisterParams
        // hook. The default hook ignores them; a subclass may use them.
        performAction(ACTION_REGISTER, tag, bundle);
    }

    /*
     * The action is performed synchronously on the calling thread
     * The result is returned directly
     */
    @WorkerThread
    public static RegisterCallResult register(RegisterParams params) {
        // Blocks the calling thread until the call completes, so this must not be called from the
        // main thread.
        RegisterCall registerCall = new RegisterCall(params);
        return registerCall.get();
    }

    /*
     * The action is performed in background (the AsyncTask runs on a separate thread)
     * The return is sent via callback
     */
    public static void register(RegisterParams params, CallListener<RegisterCallResult> listener) {
        // The listener is invoked from onPostExecute, which runs on the main thread.
        RegisterCall registerCall = new RegisterCall(params);
        CallAsyncTask<RegisterCallResult> callAsync = new CallAsyncTask<>(registerCall, listener);
        callAsync.executeAsync();
    }

//--------------------------------------------------------------------------------------------------
// Unregistration
//--------------------------------------------------------------------------------------------------
    /*
     * The action is performed in background (an Intent service is started)
     */
    public static void unregister() {
        performAction(ACTION_UNREGISTER, null, null);
    }


    /*
     * The action is performed in background (an Intent service is started)
     */
    public static void unregister(String tag, Bundle bundle) {
        performAction(ACTION_UNREGISTER, tag, bundle);
    }

    /*
     * The action is performed synchronously on the calling thread
     * The result is returned directly
     */
    @WorkerThread
    public static CallResult unregister(UnregisterParams params) {
        UnregisterCall unregisterCall = new UnregisterCall(params);
        return unregisterCall.get();
    }

    /*
     * The action is performed in background (the AsyncTask runs on a separate thread)
     * The return is sent via callback
     */
    public static void unregister(UnregisterParams params, CallListener<CallResult> listener) {
        UnregisterCall unregisterCall = new UnregisterCall(params);
        CallAsyncTask<CallResult> callAsync = new CallAsyncTask<>(unregisterCall, listener);
        callAsync.executeAsync();
    }

//--------------------------------------------------------------------------------------------------
// Change Language
//--------------------------------------------------------------------------------------------------
    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void changeLanguage(String language) {
        changeLanguage(language, null, null);
    }

    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void changeLanguage(String language, String tag, Bundle bundle) {
        // A null bundle is replaced so the language always has a place to go. A bundle supplied by
        // the caller is modified in place, and any value already under EXTRA_BUNDLE_LANGUAGE is
        // overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString(FcmBaseService.EXTRA_BUNDLE_LANGUAGE, language);
        performAction(ACTION_CHANGE_LANGUAGE, tag, bundle);
    }

    /*
     * The action is performed synchronously on the calling thread
     * The result is returned directly
     */
    @WorkerThread
    public static CallResult changeLanguage(ChangeLanguageParams params) {
        ChangeLanguageCall changeLanguageCall = new ChangeLanguageCall(params);
        return changeLanguageCall.get();
    }

    /*
     * The action is performed in background (the AsyncTask runs on a separate thread)
     * The return is sent via callback
     */
    public static void changeLanguage(ChangeLanguageParams params, CallListener<CallResult> listener) {
        ChangeLanguageCall changeLanguageCall = new ChangeLanguageCall(params);
        CallAsyncTask<CallResult> callAsync = new CallAsyncTask<>(changeLanguageCall, listener);
        callAsync.executeAsync();
    }

//--------------------------------------------------------------------------------------------------
// Add Category
//--------------------------------------------------------------------------------------------------
    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void addCategory(String category) {
        addCategory(category, null, null);
    }

    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void addCategory(String category, String tag, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString(FcmBaseService.EXTRA_BUNDLE_CATEGORY, category);
        performAction(ACTION_ADD_CATEGORY, tag, bundle);
    }

    /*
     * The action is performed synchronously on the calling thread
     * The result is returned directly
     */
    @WorkerThread
    public static CallResult addCategory(CategoryParams params) {
        AddCategoryCall addCategoryCall = new AddCategoryCall(params);
        return addCategoryCall.get();
    }

    /*
     * The action is performed in background (the AsyncTask runs on a separate thread)
     * The return is sent via callback
     */
    public static void addCategory(CategoryParams params, CallListener<CallResult> listener) {
        AddCategoryCall addCategoryCall = new AddCategoryCall(params);
        CallAsyncTask<CallResult> callAsync = new CallAsyncTask<>(addCategoryCall, listener);
        callAsync.executeAsync();
    }

//--------------------------------------------------------------------------------------------------
// Delete Category
//--------------------------------------------------------------------------------------------------
    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void deleteCategory(String category) {
        deleteCategory(category, null, null);
    }

    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void deleteCategory(String category, String tag, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString(FcmBaseService.EXTRA_BUNDLE_CATEGORY, category);
        performAction(ACTION_DELETE_CATEGORY, tag, bundle);
    }

    /*
     * The action is performed synchronously on the calling thread
     * The result is returned directly
     */
    @WorkerThread
    public static CallResult deleteCategory(CategoryParams params) {
        DeleteCategoryCall deleteCategoryCall = new DeleteCategoryCall(params);
        return deleteCategoryCall.get();
    }

    /*
     * The action is performed in background (the AsyncTask runs on a separate thread)
     * The return is sent via callback
     */
    public static void deleteCategory(CategoryParams params, CallListener<CallResult> listener) {
        DeleteCategoryCall deleteCategoryCall = new DeleteCategoryCall(params);
        CallAsyncTask<CallResult> callAsync = new CallAsyncTask<>(deleteCategoryCall, listener);
        callAsync.executeAsync();
    }

//--------------------------------------------------------------------------------------------------
// Reset badge
//--------------------------------------------------------------------------------------------------
    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void resetBadge(int badgeValue) {
        resetBadge(badgeValue, null, null);
    }

    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void resetBadge(int badgeValue, String tag, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        // The service reads this with a default of 0, so a missing value and an explicit 0 look
        // the same there.
        bundle.putInt(FcmBaseService.EXTRA_BUNDLE_BADGE_VALUE, badgeValue);
        performAction(ACTION_RESET_BADGE, tag, bundle);
    }

    /*
     * The action is performed synchronously on the calling thread
     * The result is returned directly
     */
    @WorkerThread
    public static CallResult resetBadge(ResetBadgeParams params) {
        ResetBadgeCall resetBadgeCall = new ResetBadgeCall(params);
        return resetBadgeCall.get();
    }

    /*
     * The action is performed in background (the AsyncTask runs on a separate thread)
     * The return is sent via callback
     */
    public static void resetBadge(ResetBadgeParams params, CallListener<CallResult> listener) {
        ResetBadgeCall resetBadgeCall = new ResetBadgeCall(params);
        CallAsyncTask<CallResult> callAsync = new CallAsyncTask<>(resetBadgeCall, listener);
        callAsync.executeAsync();
    }

//--------------------------------------------------------------------------------------------------
// Reset category badge
//--------------------------------------------------------------------------------------------------
    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void resetCategoryBadge(String category, int badgeValue) {
        resetCategoryBadge(category, badgeValue, null, null);
    }

    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void resetCategoryBadge(String category, int badgeValue, String tag, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Both values share one bundle; FcmBaseService.resetCategoryBadgeAction reads both keys
        // back from it.
        bundle.putString(FcmBaseService.EXTRA_BUNDLE_CATEGORY, category);
        bundle.putInt(FcmBaseService.EXTRA_BUNDLE_BADGE_VALUE, badgeValue);
        performAction(ACTION_RESET_CATEGORY_BADGE, tag, bundle);
    }

    /*
     * The action is performed synchronously on the calling thread
     * The result is returned directly
     */
    @WorkerThread
    public static CallResult resetCategoryBadge(ResetBadgeParams params) {
        ResetCategoryBadgeCall resetCategoryBadgeCall = new ResetCategoryBadgeCall(params);
        return resetCategoryBadgeCall.get();
    }

    /*
     * The action is performed in background (the AsyncTask runs on a separate thread)
     * The return is sent via callback
     */
    public static void resetCategoryBadge(ResetBadgeParams params, CallListener<CallResult> listener) {
        ResetCategoryBadgeCall resetCategoryBadgeCall = new ResetCategoryBadgeCall(params);
        CallAsyncTask<CallResult> callAsync = new CallAsyncTask<>(resetCategoryBadgeCall, listener);
        callAsync.executeAsync();
    }

//--------------------------------------------------------------------------------------------------
// Get badges info
//--------------------------------------------------------------------------------------------------
    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void getBadgesInfo() {
        performAction(ACTION_GET_CATEGORY_BADGES, null, null);
    }

    /*
     * Uses the default app server config
     * The action is performed in background (an Intent service is started)
     *
     * @see FcmApi#setAppServerInfo(String, String)
     */
    public static void getBadgesInfo(String tag, Bundle bundle) {
        performAction(ACTION_GET_CATEGORY_BADGES, tag, bundle);
    }

    /*
     * The action is performed synchronously on the calling thread
     * The result is returned directly
     */
    @WorkerThread
    public static CallResult getBadgesInfo(BadgesInfoParams params) {
        BadgesInfoCall getBadgesCall = new BadgesInfoCall(params);
        return getBadgesCall.get();
    }

    /*
     * The action is performed in background (the AsyncTask runs on a separate thread)
     * The return is sent via callback
     */
    public static void getBadgesInfo(BadgesInfoParams params, CallListener<BadgesInfoCallResult> listener) {
        BadgesInfoCall getBadgesCall = new BadgesInfoCall(params);
        CallAsyncTask<BadgesInfoCallResult> callAsync = new CallAsyncTask<>(getBadgesCall, listener);
        callAsync.executeAsync();
    }

//--------------------------------------------------------------------------------------------------

    private static void performAction(int action, String tag, Bundle bundle) {
        // Stays null only for an action code missing from the switch. Every caller in this class
        // passes one of the ACTION_ constants above.
        String intentAction = null;

        // Checked first so that no Intent is ever built for a null component class. Without
        // setFcmServiceClass() every Intent-based overload only logs this error and does nothing.
        if (!checkFcmServiceClass()) {
            FcmLog.e("FcmApi - You need to call setFcmServiceClass() before calling this method");
            return;
        }

        switch (action) {
            case ACTION_REGISTER:
                intentAction = FcmBaseService.ACTION_REGISTER;
                break;
            case ACTION_UNREGISTER:
                intentAction = FcmBaseService.ACTION_UNREGISTER;
                break;
            case ACTION_CHANGE_LANGUAGE:
                intentAction = FcmBaseService.ACTION_CHANGE_LANGUAGE;
                break;
            case ACTION_ADD_CATEGORY:
                intentAction = FcmBaseService.ACTION_ADD_CATEGORY;
                break;
            case ACTION_DELETE_CATEGORY:
                intentAction = FcmBaseService.ACTION_DELETE_CATEGORY;
                break;
            case ACTION_RESET_BADGE:
                intentAction = FcmBaseService.ACTION_RESET_BADGE;
                break;
            case ACTION_RESET_CATEGORY_BADGE:
                intentAction = FcmBaseService.ACTION_RESET_CATEGORY_BADGE;
                break;
            case ACTION_GET_CATEGORY_BADGES:
                intentAction = FcmBaseService.ACTION_GET_CATEGORY_BADGES;
                break;
        }

        Context context = AppContext.get();
        Intent intent = new Intent(context, sFcmServiceClass);
        intent.setAction(intentAction);

        // Extras are added only when non-null, so on the service side getStringExtra and
        // getBundleExtra return null for whatever was omitted.
        if (tag != null) {
            intent.putExtra(FcmBaseService.EXTRA_PARAMS_TAG, tag);
        }
        if (bundle != null) {
            intent.putExtra(FcmBaseService.EXTRA_PARAMS_BUNDLE, bundle);
        }

        // IntentService queues started intents and handles them one at a time on its worker
        // thread. So Intent-based actions run in the order they were started, and this call
        // returns before the work is done.
        context.startService(intent);
    }

    /**
     * Runs a Supplier off the main thread and hands its result to an optional listener.
     */
    private static class CallAsyncTask<T> extends AsyncTask<Void, Void, T> {
        Supplier<T> mCall;
        CallListener<T> mListener;

        public CallAsyncTask(Supplier<T> call, CallListener<T> listener) {
            mCall = call;
            mListener = listener;
        }

        @Override
        protected T doInBackground(Void... params) {
            return mCall.get();
        }

        @Override
        protected void onPostExecute(T callResult) {
            // A null listener makes the call fire-and-forget; the result is dropped.
            if (mListener != null) {
                mListener.onResult(callResult);
            }
        }

        public void executeAsync() {
            // THREAD_POOL_EXECUTOR lets several calls run in parallel instead of queuing behind
            // AsyncTask's default serial executor. Two async calls may therefore finish, and reach
            // their listeners, in either order.
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds endpoint URLs by appending a fixed relative path to the app server base URL.
     */
    public static class UrlHelper {
        public static final String REGISTRATION_SUFFIX = "tokens";
        public static final String CHANGE_LANGUAGE_SUFFIX = "tokens/changeTokenLang";
        public static final String CHANGE_ADD_CATEGORY_SUFFIX = "tokens/addCategory";
        public static final String CHANGE_DELETE_CATEGORY_SUFFIX = "tokens/deleteCategory";
        public static final String RESET_BADGE_SUFFIX = "tokens/resetBadge";
        public static final String RESET_CATEGORY_BADGE_SUFFIX = "tokens/resetCategoryBadge";
        public static final String GET_CATEGORY_BADGES_SUFFIX = "tokens/getCategoryBadges";

        public static String getRegistrationUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, REGISTRATION_SUFFIX);
        }

        public static String getChangeLanguageUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, CHANGE_LANGUAGE_SUFFIX);
        }

        public static String getAddCategoryUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, CHANGE_ADD_CATEGORY_SUFFIX);
        }

        public static String getDeleteCategoryUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, CHANGE_DELETE_CATEGORY_SUFFIX);
        }

        public static String getResetBadgeUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, RESET_BADGE_SUFFIX);
        }

        public static String getResetCategoryBadgeUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, RESET_CATEGORY_BADGE_SUFFIX);
        }

        public static String getGetCategoryBadgesUrl(String appServerBaseUrl) {
            return appendPathIfNeeded(appServerBaseUrl, GET_CATEGORY_BADGES_SUFFIX);
        }

        /**
         * Returns the base unchanged when it is null or empty, or when it already ends with the
         * suffix, so a full endpoint URL passed as the base is not extended twice. Example: a base
         * ending in /api with suffix tokens/addCategory gives .../api/tokens/addCategory, while a
         * base ending in /tokens is kept as is for registration.
         */
        private static String appendPathIfNeeded(String appServerBaseUrl, String suffix) {
            if (TextUtils.isEmpty(appServerBaseUrl) || appServerBaseUrl.endsWith(suffix)) {
                return appServerBaseUrl;
            }

            Uri uri = Uri.parse(appServerBaseUrl);
            Uri.Builder builder = uri.buildUpon();
            // appendEncodedPath adds the suffix as already-encoded text, so its inner slash is
            // kept as a path separator rather than escaped. A slash is inserted between the base
            // path and the suffix when needed.
            uri = builder.appendEncodedPath(suffix).build();
            return uri.toString();
        }
    }
}
