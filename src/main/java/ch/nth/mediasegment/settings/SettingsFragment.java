/*
 * Runs a settings screen that shows the coarse-location permission in a use-location switch and
 * stores the same value as a boolean preference. A tap on the switch opens a dialog that can send
 * the user to the app's system details page, and it flips the switch back so the tap alone does
 * not change it. Each onResume reads the permission again and rewrites both the switch and the
 * stored value, so the screen updates on return from system settings. Push registration hooks
 * forward to FcmApi, and the base class's language and location callbacks are empty here.
 */
package ch.nth.mediasegment.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import ch.nth.android.fcm.FcmApi;
import ch.nth.mediasegment.R;
import ch.nth.mediasegment.utils.Utils;
import ch.nth.news.common.settings.fragments.SettingsAbstractFragment;
import ch.nth.news.common.settings.utils.SwitchCompatPreference;

public class SettingsFragment extends SettingsAbstractFragment {

    private static final int MY_PERMISSIONS_REQUEST_READ_LOCATION = 23;
    private SwitchCompatPreference mUseLocation;
    /**
     * These constants are compared with the result of checkSelfPermission; 0 and -1 are the values
     * of PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    private static final int permissionEnabled = 0;
    private static final int permissionDisabled = -1;

    /**
     * The provider tag goes into the arguments bundle under the key providerTag, so it survives
     * when the fragment is re-created.
     */
    public static SettingsFragment newInstance(String providerTag) {
        Bundle bundle = new Bundle();
        bundle.putString("providerTag", providerTag);
        SettingsFragment instanceSettingsAbstractFragment = new SettingsFragment();
        instanceSettingsAbstractFragment.setArguments(bundle);
        return instanceSettingsAbstractFragment;
    }

    @Override
    protected void registerForGcm() {
        FcmApi.register();
    }

    @Override
    protected void unregisterForGcm() {
        FcmApi.unregister();
    }

    @Override
    protected void changeLanguage(String value) {}

    @Override
    protected void locationChecked(boolean isChecked) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A SwitchCompatPreference must exist under this key; if findPreference returns null, the
        // next line throws NullPointerException.
        mUseLocation = (SwitchCompatPreference) findPreference(getString(R.string.key_pref_use_location));
        mUseLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openDialog();
                // Inverts the checked state so the tap itself does not leave the switch changed;
                // the value shown comes from the real permission in onResume.
                if (preference instanceof SwitchCompatPreference) {
                    ((SwitchCompatPreference) preference).setChecked(!((SwitchCompatPreference) preference).isChecked());
                }
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });
    }

    /**
     * The negative button only dismisses the dialog, while the positive one leaves the app for its
     * system settings page.
     */
    private void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.location_question_message)
                .setPositiveButton(R.string.open_app_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openSettings();
                    }
                })
                .setNegativeButton(R.string.open_app_settings_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openSettings() {
        // A package URI for this app opens its app-details screen, where the location permission
        // can be granted or revoked.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public String getPackageName() {
        // Relies on getActivity(), so it only works while the fragment is attached.
        return getActivity().getApplicationContext().getPackageName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the settings page opened by openDialog.
        checkLocationPermission();

    }

    private void checkLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Any other result leaves both the switch and the stored value as they were.
        if (permissionCheck == permissionEnabled) {
            mUseLocation.setChecked(true);
            // Saves into the Utils preference file under the same key that the switch uses.
            Utils.saveToPreferences(getActivity(), getString(R.string.key_pref_use_location), true);
        } else if (permissionCheck == permissionDisabled) {
            mUseLocation.setChecked(false);
            Utils.saveToPreferences(getActivity(), getString(R.string.key_pref_use_location), false);
        }
    }

}
