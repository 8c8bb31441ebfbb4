/*
 * Runs each FCM app-server action requested by an intent on the IntentService worker thread,
 * handling one intent at a time. FcmApi.performAction starts a concrete subclass with one of the
 * ACTION_* strings and optional tag and bundle extras. onHandleIntent dispatches on that action to
 * a private handler. Each handler reads the extras, asks an overridable getter for the params,
 * runs the matching call synchronously through get(), and passes the result and params to an
 * overridable on...Result hook. The class is abstract, so a subclass must exist and be given to
 * FcmApi.setFcmServiceClass.
 */
package ch.nth.android.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ch.nth.android.fcm.util.FcmLog;

/**
 * FcmBaseService - Provides the default implementation for the Push Android Lib
 * Provides hook methods so clients can customize / change the beheavior (ex. they can provide
 * alternative parameters for the calls or react to their results)
 */
public abstract class FcmBaseService extends IntentService {
    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    private static final String TAG = "FcmBaseService";

    /**
     * Intent actions that FcmApi.performAction maps its int codes to and that onHandleIntent
     * switches on, so both sides read these same constants; any other action string only reaches
     * the default warning branch.
     */
    static final String ACTION_REGISTER = "fcm.action.register";
    static final String ACTION_UNREGISTER = "fcm.action.unregister";
    static final String ACTION_CHANGE_LANGUAGE = "fcm.action.changeLanguage";
    static final String ACTION_ADD_CATEGORY = "fcm.action.addCategory";
    static final String ACTION_DELETE_CATEGORY = "fcm.action.deleteCategory";
    static final String ACTION_RESET_BADGE= "fcm.action.resetBadge";
    static final String ACTION_RESET_CATEGORY_BADGE = "fcm.action.resetCategoryBadge";
    static final String ACTION_GET_CATEGORY_BADGES = "fcm.action.getCategoryBadges";

    /**
     * Keys for the two top-level intent extras: an optional tag string and an optional Bundle of
     * parameters.
     */
    static final String EXTRA_PARAMS_TAG = "fcm.extras.params.tag";
    static final String EXTRA_PARAMS_BUNDLE = "fcm.extras.params.bundle";
    /**
     * These keys are read from inside the EXTRA_PARAMS_BUNDLE bundle, not from the intent's own
     * extras; FcmApi puts the language, category and badge value there before starting the
     * service.
     */
    static final String EXTRA_BUNDLE_LANGUAGE = "fcm.extras.bundle.language";
    static final String EXTRA_BUNDLE_CATEGORY = "fcm.extras.bundle.category";
    static final String EXTRA_BUNDLE_BADGE_VALUE = "fcm.extras.bundle.badgeValue";

    public FcmBaseService() {
        super(TAG); // used for debugging
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The action must not be null, since a switch on a null String throws
        // NullPointerException. Because intents are handled one at a time, actions started in
        // quick succession, such as register then addCategory, are processed in that order.
        String action = intent.getAction();

        switch (action) {
            case ACTION_REGISTER:
                registerAction(intent);
                break;
            case ACTION_UNREGISTER:
                unregisterAction(intent);
                break;
            case ACTION_CHANGE_LANGUAGE:
                changeLanguageAction(intent);
                break;
            case ACTION_ADD_CATEGORY:
                addCategoryAction(intent);
                break;
            case ACTION_DELETE_CATEGORY:
                deleteCategoryAction(intent);
                break;
            case ACTION_RESET_BADGE:
                resetBadgeAction(intent);
                break;
            case ACTION_RESET_CATEGORY_BADGE:
                resetCategoryBadgeAction(intent);
                break;
            case ACTION_GET_CATEGORY_BADGES:
                getCategoryBadges(intent);
                break;
            default:
                // Unknown actions are logged and dropped, so no call is made and no hook fires.
                FcmLog.w("invalid action detected: %s", action);
        }
    }

    private void registerAction(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
        // The bundle is handed to the params getter even though the default ignores it, so an
        // override can read extra keys that the caller added through FcmApi.register(tag, bundle).
        Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);
        RegisterParams params = getRegisterParams(tag, bundle);
        RegisterCall registerCall = new RegisterCall(params);
        // get() blocks this worker thread until the call finishes, and the hook runs only
        // afterwards, with the same params object the call was built from.
        RegisterCallResult result = registerCall.get();
        onRegisterResult(result, params);
    }

    private void unregisterAction(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
        Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);
        UnregisterParams params = getUnregisterParams(tag, bundle);
        UnregisterCall unregisterCall = new UnregisterCall(params);
        CallResult result = unregisterCall.get();
        onUnregisterResult(result, params);
    }

    private void changeLanguageAction(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
        Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);
        // Stays null when no bundle was sent, but the getter is still called, leaving it to an
        // override or the factory to supply a value.
        String language = null;
        if (bundle != null) {
            language = bundle.getString(EXTRA_BUNDLE_LANGUAGE);
        }

        ChangeLanguageParams params = getChangeLanguageParams(language, tag, bundle);
        ChangeLanguageCall changeLanguageCall = new ChangeLanguageCall(params);
        CallResult result = changeLanguageCall.get();
        onChangeLanguageResult(result, params);
    }

    private void addCategoryAction(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
        Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);
        // Follows the same pattern as language: the category is null when the bundle is absent.
        String category = null;
        if (bundle != null) {
            category = bundle.getString(EXTRA_BUNDLE_CATEGORY);
        }

        CategoryParams params = getAddCategoryParams(category, tag, bundle);
        AddCategoryCall addCategoryCall = new AddCategoryCall(params);
        CallResult result = addCategoryCall.get();
        onAddCategoryResult(result, params);
    }

    private void deleteCategoryAction(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
        Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);
        String category = null;
        if (bundle != null) {
            category = bundle.getString(EXTRA_BUNDLE_CATEGORY);
        }

        CategoryParams params = getDeleteCategoryParams(category, tag, bundle);
        DeleteCategoryCall deleteCategoryCall = new DeleteCategoryCall(params);
        CallResult result = deleteCategoryCall.get();
        onDeleteCategoryResult(result, params);
    }

    private void resetBadgeAction(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
        Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);
        // Defaults to 0 both when no bundle was sent and when the bundle lacks the key, so a
        // missing value looks the same as an explicit reset to 0.
        int badgeValue = 0;
        if (bundle != null) {
            badgeValue = bundle.getInt(EXTRA_BUNDLE_BADGE_VALUE, 0);
        }

        ResetBadgeParams params = getResetBadgeParams(badgeValue, tag, bundle);
        ResetBadgeCall resetBadgeCall = new ResetBadgeCall(params);
        CallResult result = resetBadgeCall.get();
        onResetBadgeResult(result, params);
    }

    private void resetCategoryBadgeAction(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
        Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);
        String category = null;
        // Both values come from the same bundle; with no bundle this gives a null category and a
        // badge of 0.
        int badgeValue = 0;
        if (bundle != null) {
            category = bundle.getString(EXTRA_BUNDLE_CATEGORY);
            badgeValue = bundle.getInt(EXTRA_BUNDLE_BADGE_VALUE, 0);
        }

        ResetBadgeParams params = getResetCategoryBadgeParams(category, badgeValue, tag, bundle);
        ResetCategoryBadgeCall resetCategoryBadgeCall = new ResetCategoryBadgeCall(params);
        CallResult result = resetCategoryBadgeCall.get();
        onResetCategoryBadgeResult(result, params);
    }

    private void getCategoryBadges(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_PARAMS_TAG);
        Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS_BUNDLE);

        BadgesInfoParams params = getGetCategoryBadgesParams(tag, bundle);
        BadgesInfoCall getBadgesCall = new BadgesInfoCall(params);
        // Unlike the other non-register actions, this one yields a BadgesInfoCallResult, which is
        // the type onGetBadgesResult receives.
        BadgesInfoCallResult result = getBadgesCall.get();
        onGetBadgesResult(result, params);
    }

    /*
     * Feel free to override one of the events if you need
     */
    protected void onRegisterResult(RegisterCallResult callResult, RegisterParams params){}
    /**
     * The default hooks are no-ops and run on the worker thread rather than the main thread, so an
     * override that touches views has to post its work to the main thread.
     */
    protected void onUnregisterResult(CallResult callResult, UnregisterParams params){}
    protected void onChangeLanguageResult(CallResult callResult, ChangeLanguageParams params){}
    protected void onAddCategoryResult(CallResult callResult, CategoryParams params){}
    protected void onDeleteCategoryResult(CallResult callResult, CategoryParams params){}
    protected void onResetBadgeResult(CallResult callResult, ResetBadgeParams params){}
    protected void onResetCategoryBadgeResult(CallResult callResult, ResetBadgeParams params){}
    protected void onGetBadgesResult(BadgesInfoCallResult callResult, BadgesInfoParams params){}

    /*
     * If available a tag and bundle extra is fetched in the intent extras
     * Feel free to override the methods in order to customize the behavior (for ex. if you want
     * to get some parameters on runtime (instead of configuration)
     *
     * @see FcmApi
     */
    protected RegisterParams getRegisterParams(String tag, Bundle bundle) {
        // Each default getter ignores tag and bundle and forwards only the values already pulled
        // out of the bundle, such as language or badge value, to FcmParamsFactory.
        return FcmParamsFactory.getRegisterParams();
    }

    protected UnregisterParams getUnregisterParams(String tag, Bundle bundle) {
        return FcmParamsFactory.getUnregisterParams();
    }

    protected ChangeLanguageParams getChangeLanguageParams(String language, String tag, Bundle bundle) {
        return FcmParamsFactory.getChangeLanguageParams(language);
    }

    protected CategoryParams getAddCategoryParams(String category, String tag, Bundle bundle) {
        return FcmParamsFactory.getAddCategoryParams(category);
    }

    protected CategoryParams getDeleteCategoryParams(String category, String tag, Bundle bundle) {
        return FcmParamsFactory.getDeleteCategoryParams(category);
    }

    protected ResetBadgeParams getResetBadgeParams(int badgeValue, String tag, Bundle bundle) {
        return FcmParamsFactory.getResetBadgeParams(badgeValue);
    }

    protected ResetBadgeParams getResetCategoryBadgeParams(String category, int badgeValue, String tag, Bundle bundle) {
        return FcmParamsFactory.getResetCategoryBadgeParams(category, badgeValue);
    }

    protected BadgesInfoParams getGetCategoryBadgesParams(String tag, Bundle bundle) {
        return FcmParamsFactory.getBadgesInfoParams();
    }
}
