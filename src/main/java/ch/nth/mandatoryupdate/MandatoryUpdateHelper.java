/*
 * Decides whether a startup alert should be shown, shows it as an AlertDialog, and can open the
 * alert's Android URL. run() joins the check to the dialog. The check compares the app's version
 * name and the OS release with the alert's values. It also looks up a set of alert GUIDs kept in
 * the default SharedPreferences, and records a GUID the first time its alert qualifies. Sticky
 * alerts show on every passing check and cannot be cancelled; non-sticky ones show once per GUID.
 */
package ch.nth.mandatoryupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ch.nth.android.utils.appcontext.AppContext;
import ch.nth.mandatoryupdate.model.StartupAlertDictionary;
import ch.nth.mandatoryupdate.utils.Utils;

import java.util.HashSet;
import java.util.Set;

public class MandatoryUpdateHelper {

    /**
     * Key of the string set holding the GUIDs of alerts already shown.
     */
    private static final String PREF_LAST_GUID = "ch.nth.mandatoryupdate:LAST_GUID";

    public interface DialogListener {
        public void onPositiveClick(StartupAlertDictionary startupAlertDictionary);
        public void onNegativeClick(StartupAlertDictionary startupAlertDictionary);
        public void onCancel(StartupAlertDictionary startupAlertDictionary);
    }

    /**
     * Returns true only if every argument is non-null, the alert qualifies, and the dialog was
     * shown.
     */
    public static boolean run(@NonNull Activity activity,
                              @Nullable StartupAlertDictionary alertData,
                              @NonNull DialogListener listener) {

        boolean success = false;
        if (activity != null && alertData != null && listener != null) {
            if (shouldDisplayAlert(alertData)) {
                success = displayDialog(activity, alertData, listener);
            }
        }
        return success;
    }

    public static boolean shouldDisplayAlert(StartupAlertDictionary data) {
        boolean shouldDisplay = false;
        // AppContext must have been set first; with no context the result is false and nothing is
        // stored.
        Context context = AppContext.get();
        if (context != null && data != null) {
            String curAppVersion = null;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                curAppVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String curAndroidVersion = Build.VERSION.RELEASE;

            boolean versionCheckPassed = false;
            // Both comparisons must return exactly -1: the app version name against
            // getAndroidAppVersion, and the OS release against getAndroidVersion.
            if (Utils.versionCompare(curAppVersion, data.getAndroidAppVersion()) == -1 &&
                    Utils.versionCompare(curAndroidVersion, data.getAndroidVersion()) == -1) {
                versionCheckPassed = true;
            }

            boolean isGuidFound = isGuidFound(context, data.getGuid());

            // Example: with the version check passing, an unseen GUID is shown, and a seen GUID is
            // shown again only if the alert is sticky.
            if (versionCheckPassed && (!isGuidFound || data.isSticky())) {
                shouldDisplay = true;
            }

            // The GUID is saved here, before any dialog exists, so calling this method on its own
            // marks the alert as seen. An empty GUID is never found or saved, so a non-sticky
            // alert without one shows on every passing check.
            if (shouldDisplay && !isGuidFound) {
                saveGuids(context, data.getGuid());
            }
        }
        return shouldDisplay;
    }

    public static boolean displayDialog(@NonNull Activity activity,
                                        @NonNull final StartupAlertDictionary alertData,
                                        @NonNull final DialogListener listener) {

        boolean success = false;
        if (activity != null && alertData != null && listener != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(alertData.getTitle())
                    .setMessage(alertData.getMessage())
                    .setPositiveButton(
                            alertData.getOkText(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    listener.onPositiveClick(alertData);
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            listener.onCancel(alertData);
                        }
                    });

            // A sticky dialog gets no negative button and cannot be cancelled, which leaves the
            // positive button as the only way to close it.
            if (alertData.isSticky()) {
                builder.setCancelable(false);
            } else {
                builder.setNegativeButton(alertData.getDismissText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeClick(alertData);
                    }
                });
            }

            // The result is true as soon as the dialog is shown; the user's choice arrives later
            // through the listener.
            builder.create().show();
            success = true;
        }
        return success;
    }

    public static boolean startIntent(@NonNull Activity activity,
                                      @NonNull StartupAlertDictionary alertData) {
        boolean success = false;
        if (activity != null && alertData != null) {
            String okUrlAndroid = alertData.getOkUrlAndroid();
            // A null or empty URL returns false and launches nothing.
            if (!TextUtils.isEmpty(okUrlAndroid)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(okUrlAndroid));
                activity.startActivity(intent);
                success = true;
            }
        }
        return success;
    }

    private static boolean isGuidFound(Context context, String guid) {
        boolean isFound = false;
        if (context != null && !TextUtils.isEmpty(guid)) {
            Set<String> guids = getGuids(context);
            if (guids != null && guids.contains(guid)) {
                isFound = true;
            }
        }
        return isFound;
    }

    private static Set<String> getGuids(Context context) {
        Set<String> ret;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as an empty set, so no GUID has been seen yet.
            ret = sp.getStringSet(PREF_LAST_GUID, new HashSet<String>());
        } else {
            ret = new HashSet<>(4);
        }
        return ret;
    }

    private static void saveGuids(Context context, String guid) {
        if (context != null && !TextUtils.isEmpty(guid)) {
            // copy, the set returned by SharedPreferences must not be modified
            Set<String> guids = new HashSet<>(getGuids(context));
            guids.add(guid);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putStringSet(PREF_LAST_GUID, guids);
            // apply() writes to disk in the background, but later reads of these preferences see
            // the new set at once.
            editor.apply();
        }
    }
}
