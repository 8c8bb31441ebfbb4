/*
 * Tests the settings screen's offline download, automatic update scheduling, boot receiver,
 * breaking news registration and location switch. setUp starts the Content server and creates a
 * real NewsDownloadService. It registers that service's binder so the screen's bindService
 * connects to this same instance, then waits until the download summary shows loaded status.
 * Robolectric records startService calls without running them, so deliverToDownloads passes the
 * next recorded start to onStartCommand by hand. tap and confirm click a preference or a dialog's
 * positive button and then idle the main looper so the posted work runs.
 */
package ch.nth.mediasegment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ch.nth.android.fcm.FcmApi;
import ch.nth.android.fcm.FcmPrefs;
import ch.nth.mediasegment.R;
import ch.nth.mediasegment.data.AppConfig;
import ch.nth.mediasegment.fcm.FcmService;
import ch.nth.news.common.settings.receivers.BootReceiver;
import ch.nth.news.common.settings.utils.SwitchCompatPreference;
import ch.nth.news.lib.services.NewsDownloadService;
import ch.nth.oknet.OkNet;
import ch.nth.testing.Content;
import ch.nth.testing.Wait;
import stubserver.StandInServer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Application app;
    private String base;
    /**
     * The service instance the screen binds to and the tests drive directly.
     */
    private NewsDownloadService downloads;
    /**
     * Kept as a controller so tests can pause, resume, destroy and rebuild the screen.
     */
    private ActivityController<SettingsActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Returns the server base used below to build the URLs of cached files.
        base = Content.start();
        // Android runs the download service the screen binds to
        downloads = Robolectric.buildService(NewsDownloadService.class).create().get();
        // Any bind to NewsDownloadService now receives this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NewsDownloadService.class),
                downloads.onBind(null));
        screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty summary means the screen has not yet read the download status from the
                // bound service.
                return preference(R.string.key_pref_download_to_go).getSummary().length() > 0;
            }
        });
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private PreferenceFragment fragment() {
        // The preferences sit in a framework fragment placed in the activity's content view.
        return (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference preference(int key) {
        return fragment().findPreference(app.getString(key));
    }

    private void tap(int key) {
        // performClick needs the owning preference screen; the idle lets the dialog or handler it
        // posts run.
        preference(key).performClick(fragment().getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Presses the positive button of the newest alert; with no alert shown, the call on null
        // throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next start of the service; binding the screen to it is recorded as a start too. */
    private Intent nextStart(Class<?> service) {
        // Consumes recorded starts until one matches, so starts of other services that came
        // earlier are dropped; starts with neither action nor extras are skipped as bind records.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(service.getName())
                    && (started.getAction() != null || started.getExtras() != null)) {
                return started;
            }
        }
        // Reached once the queue is drained with no match.
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** Hands what the screen started to the running download service, as Android does. */
    private void deliverToDownloads() {
        // Flags 0 and start id 1 stand for a first start each time.
        downloads.onStartCommand(nextStart(NewsDownloadService.class), 0, 1);
    }

    @Test
    public void downloadAsksDownloadsShowsProgressAndCanBeStoppedAndDeleted() {
        assertEquals("Last download: never", preference(R.string.key_pref_download_to_go).getSummary().toString());
        MultiSelectListPreference categories = (MultiSelectListPreference) preference(R.string.key_categories);
        assertEquals("[Lajme, Sport]", Arrays.toString(categories.getEntries()));
        // The values count equals the number of distinct entry values only when every category was
        // selected on first load.
        assertEquals("all selected on first load", new HashSet<>(Arrays.asList(categories.getEntryValues())).size(),
                categories.getValues().size());

        tap(R.string.key_pref_download_to_go);
        assertEquals("Download all news for offline reading?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        deliverToDownloads();
        assertTrue(downloads.getJobsLeft() > 0);
        // Tapping while a download runs offers to stop it; the negative button keeps it running.
        tap(R.string.key_pref_download_to_go);
        assertEquals("Stop downloading?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        final OkNet okNet = OkNet.with(app);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once no jobs remain and an image from the feeds sits in the OkNet cache.
                return downloads.getJobsLeft() == 0 && okNet.getCachedFile(base + "/news/images/stadium.png") != null;
            }
        });
        String done = preference(R.string.key_pref_download_to_go).getSummary().toString();
        // The summary must show equal counts, such as "12 / 12", which the back-reference
        // enforces.
        assertTrue(done, done.matches("(\\d+) / \\1"));
        assertTrue(app.getSharedPreferences("download_service", Context.MODE_PRIVATE).getLong("last_download_time", 0) > 0);
        screen.pause().stop().destroy();
        // A rebuilt screen reads the stored last download time, so the summary no longer says
        // never.
        screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preference(R.string.key_pref_download_to_go).getSummary().toString().contains("never"));

        // Starts a download and then stops it with the positive button; each step's start is
        // delivered to the service.
        tap(R.string.key_pref_download_to_go);
        confirm();
        deliverToDownloads();
        tap(R.string.key_pref_download_to_go);
        confirm();
        deliverToDownloads();
        assertEquals("stopped", 0, downloads.getJobsLeft());

        // Deleting shows a toast, clears cached feeds and starts the service once more, which
        // resets the last download time to zero.
        tap(R.string.key_delete_downloaded_content);
        confirm();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Downloaded content deleted".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(okNet.getCachedFile(base + "/news/feeds/lajme.xml"));
        deliverToDownloads();
        assertEquals(0, downloads.getLastDownload().getTime());
    }

    @Test
    public void switchesScheduleTheDailyDownloadAndBootDoesToo() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Automatic update starts on, so the first tap turns it off and leaves no alarm; the
        // second tap schedules a daily repeating one.
        tap(R.string.key_pref_automatic_update);
        assertFalse(((SwitchCompatPreference) preference(R.string.key_pref_automatic_update)).isChecked());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        tap(R.string.key_pref_automatic_update);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
        // Toggling the cellular data switch reschedules the alarm with an intent flagged for wifi
        // only.
        tap(R.string.key_pref_use_cellular_data);
        Intent download = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertTrue("only on wifi", download.getBooleanExtra("only_wifi", false));

        // The receiver reads the stored preference at boot: with false it schedules nothing, with
        // true it schedules the alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_pref_automatic_update), false).commit();
        // setClass targets BootReceiver directly, so only that receiver gets the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_pref_automatic_update), true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void breakingNewsRegistersAndLocationMirrorsThePermission() throws Exception {
        // FCM needs Firebase initialised, plus the service class and app server URL and key taken
        // from the loaded config.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ch.nth.mediasegment.firebaseinitprovider");
        FcmApi.setFcmServiceClass(FcmService.class);
        FcmApi.setAppServerInfo(AppConfig.get().getCommon().getPushBaseUrl(), AppConfig.get().getCommon().getPushApiKey());

        SwitchCompatPreference breakingNews = (SwitchCompatPreference) preference(R.string.key_pref_breaking_news_notifications);
        assertTrue(breakingNews.isChecked());
        // Off and then on again records an unregister start followed by a register start, which
        // nextStart reads in that order.
        tap(R.string.key_pref_breaking_news_notifications);
        tap(R.string.key_pref_breaking_news_notifications);
        Intent unregister = nextStart(FcmService.class);
        Intent register = nextStart(FcmService.class);
        assertEquals("fcm.action.unregister", unregister.getAction());
        // Runs FcmService on the register intent, then waits until the stored token matches the
        // instance token.
        Robolectric.buildService(FcmService.class, register).create().startCommand(0, 1);
        final String token = FirebaseInstanceId.getInstance().getToken();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token.equals(FcmPrefs.getRegisteredToken());
            }
        });
        // start returns the running server, whose push registry must now hold the token.
        assertNotNull(StandInServer.start().push().registration(token));

        SwitchCompatPreference location = (SwitchCompatPreference) preference(R.string.key_pref_use_location);
        assertFalse(location.isChecked());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The location switch reads the permission on resume, so each grant or deny shows only
        // after a pause and resume.
        screen.pause().resume();
        assertTrue(location.isChecked());
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.pause().resume();
        assertFalse(location.isChecked());
    }
}
