/*
 * Shows a splash screen while AppConfig loads, with this activity as the result listener. After a
 * successful load, MandatoryUpdateHelper may show a startup alert. MainActivity follows two
 * seconds later unless the alert's positive choice starts another intent. A failed load shows a
 * toast and closes the screen.
 */
package ch.nth.mediasegment.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import ch.nth.mandatoryupdate.MandatoryUpdateHelper;
import ch.nth.mandatoryupdate.model.StartupAlertDictionary;
import ch.nth.mediasegment.R;
import ch.nth.mediasegment.data.AppConfig;
import ch.nth.mediasegment.data.PlistConfig;
import ch.nth.networking.hauler.Listener;
import ch.nth.networking.hauler.Result;

public class SplashActivity extends Activity implements Listener<PlistConfig> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Request data for both this and next activity.
		AppConfig.request(this);
	}

	@Override
	public void onResult(Result<PlistConfig> result) {
		if (result.isSuccess()) {
			final PlistConfig config = result.getData();
			if (config != null) {
				// run reports whether a dialog was shown; if none was, MainActivity starts
				// directly, otherwise the dialog's callbacks decide what happens next.
				boolean dialogShown = MandatoryUpdateHelper.run(this, config.getStartupAlert(),
						new MandatoryUpdateHelper.DialogListener() {
							@Override
							public void onPositiveClick(StartupAlertDictionary startupAlertDictionary) {
								// The splash screen finishes only when startIntent returns true.
								boolean displayed = MandatoryUpdateHelper.startIntent(SplashActivity.this, config.getStartupAlert());
								if(  displayed ) finish();
							}

							@Override
							public void onNegativeClick(StartupAlertDictionary startupAlertDictionary) {
								startMainActivity();
							}

							@Override
							public void onCancel(StartupAlertDictionary startupAlertDictionary) {
								startMainActivity();
							}

				});
				if (!dialogShown) {
					startMainActivity();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.app_setup_failed),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void startMainActivity() {
		// After a 2000 ms delay, MainActivity starts and the splash screen finishes, so pressing
		// back does not return to it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}, 2000);
	}
}
