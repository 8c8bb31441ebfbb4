package ch.nth.mediasegment.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ch.nth.mediasegment.App;
import ch.nth.mediasegment.R;
import ch.nth.mediasegment.data.PlistConfig;
import ch.nth.mediasegment.fcm.FcmService;
import ch.nth.mediasegment.fcm.MyFcmListenerService;
import ch.nth.mediasegment.fragments.WebViewFragment;
import ch.nth.mediasegment.settings.SettingsActivity;
import ch.nth.networking.hauler.Result;
import ch.nth.news.layout4.activities.NewsItemDetailsActivity;
import ch.nth.news.layout4.fragments.NewsChannelFragment;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.reporter.layout4.ReporterFragment;
import ch.nth.testing.Content;
import ch.nth.testing.Wait;
import ch.nth.weather.layout2.fragments.WeatherMainFragment;
import stubserver.StandInServer;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    /**
     * Typed as App rather than Application so the drawer test can read its analytics tracker;
     * setUp assigns it before every test.
     */
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // Registers the Firebase init provider under the app's authority so Firebase calls made by
        // activities and the FCM listener find an initialised instance.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ch.nth.mediasegment.firebaseinitprovider");
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never started the server, so a server left
        // running cannot leak into the next test.
        StandInServer.stop();
    }

    /**
     * Polls until the newest dialog exists and is showing, then returns that same dialog; earlier
     * dialogs are ignored.
     */
    private static Dialog waitForDialog() {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int button) {
        // The app may show either the support or the framework AlertDialog, and the two share no
        // type that has getButton, so each is cast on its own; any other dialog type throws
        // ClassCastException.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        // Advances the looper after the click so the steps the button posts, such as starting the
        // next activity, have run before the caller reads started intents.
        later();
    }

    /** Lets the app's delayed steps (the splash's pause, the drawer's) come due. */
    private static void later() {
        // idleFor runs every task due within three seconds of simulated time; a delay longer than
        // that would stay pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void splashShowsTheAlertThenTheMainScreen() throws Exception {
        // The splash loads its config from the server before it can show the alert.
        StandInServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The negative button dismisses the alert and lets the splash carry on to the main screen.
        press(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // A second splash finds the alert's guid already recorded as seen, so no dialog appears;
        // the wait covers the asynchronous config load before it starts the main screen.
        final SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(again).peekNextStartedActivity() != null;
            }
        });
        assertEquals("the alert's guid is seen", MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // a new installation has seen no alert (the helper keeps the seen guids through AppContext)
        PreferenceManager.getDefaultSharedPreferences(ch.nth.android.utils.appcontext.AppContext.get()).edit().clear().commit();
        // With preferences cleared the alert shows again; its positive button starts a view intent
        // on the market URI and finishes the splash.
        SplashActivity update = Robolectric.buildActivity(SplashActivity.class).setup().get();
        press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ch.nth.mediasegment", store.getDataString());
        assertTrue(update.isFinishing());

        // Built without setup, so no lifecycle runs and no request is made; onResult gets a bare
        // Result, which the splash treats as a failure and answers with a toast and finish.
        SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).get();
        failed.onResult(new Result<PlistConfig>());
        assertEquals("App setup failed. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
    }

    /**
     * Starts the Content server and a main activity, then returns only once the drawer is
     * complete.
     */
    private MainActivity mainScreen() throws Exception {
        Content.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer_list);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Eight is the drawer length once the categories have loaded; a shorter list means
                // they have not arrived yet.
                return drawer.getAdapter() != null && drawer.getAdapter().getCount() == 8;
            }
        });
        return main;
    }

    /**
     * Reads drawer titles in adapter order; each item must be a NavigationItem or the cast throws.
     */
    private static List<String> entries(ListView drawer) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            titles.add(((ch.nth.mediasegment.navigation.NavigationItem) drawer.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity main = mainScreen();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer_list);
        assertEquals("[News, Lajme, Sport, Reporter, Bookmarks, Weather, Impressum, Settings]", entries(drawer).toString());
        // Indexed like the drawer titles above; slot 0 stays null because the loop starts at 1 and
        // never clicks News.
        Class<?>[] screens = {null, NewsChannelFragment.class, NewsChannelFragment.class, ReporterFragment.class,
                BookmarksActivity.class, WeatherMainFragment.class, WebViewFragment.class, SettingsActivity.class};
        for (int i = 1; i < screens.length; i++) {
            drawer.performItemClick(drawer.getChildAt(i), i, drawer.getAdapter().getItemId(i));
            // Lets the drawer's delayed step run before the screen is checked.
            later();
            // Fragment entries replace the content of main_container, while the others start an
            // activity; getNextStartedActivity pops that intent, so each later entry is checked
            // against its own start.
            if (Fragment.class.isAssignableFrom(screens[i])) {
                Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
                assertEquals(entries(drawer).get(i), screens[i], shown.getClass());
            } else {
                assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
        com.google.android.gms.analytics.Tracker tracker = app.getDefaultTracker();
        // The last entry clicked is Settings, so the tracker's "&cd" field ends as "settings".
        assertEquals("screen views go to analytics", "settings", tracker.get("&cd"));
    }

    @Test
    public void weeklyPushDialogRegistersOrRemembersTheNo() throws Exception {
        MainActivity main = mainScreen();
        // The first main screen shows the push consent dialog; accepting it stores true under the
        // breaking news key and starts FcmService to register.
        press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.key_pref_breaking_news_notifications), false));
        boolean registered = false;
        // Drains every recorded service start without assuming any order; the loop ends once the
        // queue returns null.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            registered |= FcmService.class.getName().equals(started.getComponent().getClassName())
                    && "fcm.action.register".equals(started.getAction());
        }
        assertTrue(registered);

        // Clearing both the "MediaL8Preferences" file and the default preferences makes the next
        // main screen ask again, as on a new installation.
        app.getSharedPreferences("MediaL8Preferences", Context.MODE_PRIVATE).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        press(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The default of true means the check passes only when false was actually written, not
        // merely left absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.key_pref_breaking_news_notifications), true));
        assertNotNull(main);
    }

    @Test
    public void pushShowsANotificationThatOpensThePushedArticle() throws Exception {
        Content.start();
        // The first NEWS item supplies a real link, so the main screen can resolve the pushed
        // article.
        NewsItem pushed = Content.firstChannelItems("NEWS").get(0);
        MyFcmListenerService listener = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // The "alert" value becomes the notification text; the "data" JSON names the lajme channel
        // and the item link.
        listener.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("alert", "Breaking: the bridge is open")
                .addData("data", "{\"channel_title\":\"lajme\",\"news_item_link\":\"" + pushed.getLink() + "\"}").build());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Breaking: the bridge is open", shadowOf(shown).getContentText().toString());
        // The content intent's saved intent is what a tap on the notification would launch.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Starting the main screen with that intent makes it open the article details on its own,
        // once content has loaded.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsItemDetailsActivity.class.getName(), article.getComponent().getClassName());
        // The details screen receives the pushed item's id and the configured date format as
        // extras.
        assertEquals(pushed.getId(), article.getLongExtra("itemID", 0));
        assertEquals("dd.MM.yyyy HH:mm", article.getStringExtra(ch.nth.news.lib.config.Config.EXTRA_DATE_FORMAT));
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer_list);
        // Position 1 is Lajme in the full drawer, the channel the push named.
        assertEquals(1, drawer.getCheckedItemPosition());
    }

    @Test
    public void withoutCategoriesTheRefreshMenuLoadsThem() throws Exception {
        // the server is not up yet
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer_list);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any entry count will do here, because without categories the drawer is shorter
                // than eight.
                return drawer.getAdapter() != null && drawer.getAdapter().getCount() > 0;
            }
        });
        assertFalse(entries(drawer).contains("Lajme"));
        assertTrue(entries(drawer).containsAll(java.util.Arrays.asList("Bookmarks", "Settings")));
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.menu_refresh));

        // The server starts only now, so the refresh is the first load that can succeed and add
        // the channel entries.
        StandInServer.start();
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entries(drawer).contains("Lajme");
            }
        });
        assertTrue(entries(drawer).containsAll(java.util.Arrays.asList("News", "Lajme", "Sport")));
    }
}
