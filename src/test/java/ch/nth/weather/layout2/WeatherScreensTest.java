/*
 * Drives the weather screens under Robolectric against StandInServer: each test calls
 * Content.start, which also loads the app config, then builds the weather fragment or the city
 * filter activity and checks what a user would see. weatherScreen builds the fragment from the
 * generic weather module of that config and waits in real time until a city title shows. The
 * filter test seeds a saved order, changes selection and order by clicks and a drag, saves, then
 * reopens the weather screen to check that the saved prefs decide its pages.
 */
package ch.nth.weather.layout2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.mediasegment.data.AppConfig;
import ch.nth.mediasegment.data.config.NTHGenericWeatherModule;
import ch.nth.testing.Content;
import ch.nth.testing.Screens;
import ch.nth.testing.Wait;
import ch.nth.weather.layout2.activities.WeatherCitiesFilterActivity;
import ch.nth.weather.layout2.config.Config;
import ch.nth.weather.layout2.data.Prefs;
import ch.nth.weather.layout2.fragments.WeatherMainFragment;
import ch.nth.weather.lib.WeatherApp;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreensTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the server each test starts through
        // Content.start is stopped.
        StandInServer.stop();
    }

    /** The weather screen as the main screen opens it, under the drawer title. */
    private static Screens.Host weatherScreen() {
        NTHGenericWeatherModule module = AppConfig.get().getGenericWeatherModule();
        // Copies the common date format into the module before generateIntentBundle, so the
        // fragment's Config carries it, as Screens.newsConfig does for news.
        module.setDateFormat(AppConfig.get().getCommon().getDateFormat());
        final Screens.Host host = Screens.host(WeatherMainFragment.newInstance("Weather", Config.fromBundle(module.generateIntentBundle())));
        // The cities load on real threads; Wait.until idles the main looper until the title has
        // text and fails after 20 seconds.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) host.findViewById(R.id.weather_city_title)).length() > 0;
            }
        });
        return host;
    }

    private static String title(Screens.Host host) {
        return ((TextView) host.findViewById(R.id.weather_city_title)).getText().toString();
    }

    @Test
    public void weatherScreenPagesThroughTheCities() throws Exception {
        Content.start();
        Screens.Host host = weatherScreen();
        // With no prefs saved, the server's first city comes first; titles are shown in upper
        // case.
        assertEquals("PRISHTINA", title(host));
        host.findViewById(R.id.weather_image_next).performClick();
        // Idling runs what the click posted before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PRIZREN", title(host));
        // Index 1 shows that the title follows the pager, not only the label.
        assertEquals(1, ((ViewPager) host.findViewById(R.id.viewPager)).getCurrentItem());
        host.findViewById(R.id.weather_image_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PRISHTINA", title(host));

        // clickMenuItem returns true only if the menu handled the item; the filter activity must
        // then be started for the same provider tag.
        assertTrue(shadowOf(host).clickMenuItem(R.id.menu_city_filter));
        Intent filter = shadowOf(host).getNextStartedActivity();
        assertEquals(WeatherCitiesFilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("Weather", filter.getStringExtra("providerTag"));
    }

    @Test
    public void cityPageShowsConditionsAndForecast() throws Exception {
        Content.start();
        final Screens.Host host = weatherScreen();
        final View page = host.findViewById(R.id.viewPager);
        // Conditions can arrive after the title, so the test waits for "Sunny" before reading the
        // page.
        Screens.waitForText(page, "Sunny");
        List<String> texts = Screens.texts(((ViewPager) page).getChildAt(0));
        // The list as message shows what was on screen when the check fails.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sunny", "12°    24°", "10 km/h NE")));
        // The first child of the horizontal list holds one view per forecast day.
        ViewGroup forecast = (ViewGroup) ((ViewGroup) page.findViewById(R.id.horizontalListView)).getChildAt(0);
        assertEquals(4, forecast.getChildCount());
        assertEquals(Arrays.asList("Tue", "11°    22°"), Screens.texts(forecast.getChildAt(0)));
        final ImageView icon = (ImageView) page.findViewById(R.id.w_today_image_big);
        // The big icon is set asynchronously, after the texts.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getDrawable() != null;
            }
        });
    }

    /**
     * One pointer at x 10, with down and event time both now; recycling returns the event to the
     * pool after dispatch.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void filterScreenSelectsOrdersAndSavesTheCities() throws Exception {
        Content.start();
        String tag = ((WeatherApp) RuntimeEnvironment.getApplication()).getWeatherProvider("Weather").getTag();
        // Prefs are keyed by the provider tag; order 3, 1, 2 yields Peja, Prishtina, Prizren, so
        // ids map as Peja 3, Prishtina 1, Prizren 2.
        Prefs.saveCategoryOrder(RuntimeEnvironment.getApplication(), tag, Arrays.asList(3L, 1L, 2L));
        WeatherCitiesFilterActivity activity = Robolectric.buildActivity(WeatherCitiesFilterActivity.class,
                new Intent().putExtra("providerTag", "Weather")).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.weather_filter_list);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        assertEquals(Arrays.asList("Peja", "Prishtina", "Prizren"), Screens.texts(list));
        CheckedTextView selectAll = (CheckedTextView) activity.findViewById(R.id.weather_filter_select_all);
        // With no selection saved, every city counts as selected.
        assertTrue("none saved: all selected", selectAll.isChecked());

        list.getChildAt(0).performClick();
        // Unchecking Peja and Prishtina leaves only Prizren, so select-all clears.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(selectAll.isChecked());
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the last one stays selected", checked(list, 2));
        // Select-all checks all three again; the next click unchecks Peja, leaving Prishtina and
        // Prizren.
        selectAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(list, 0) && checked(list, 1) && checked(list, 2));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // drag Prizren by its handle one row up
        View row = list.getChildAt(2);
        // Touches start at the middle of the Prizren row.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, y);
        // Four moves of a third of a row each go 4/3 rows up, past the Prishtina row; idling
        // between moves lets the drag react.
        for (int step = 1; step <= 4; step++) {
            touch(list, MotionEvent.ACTION_MOVE, y - step * row.getHeight() / 3f);
            shadowOf(Looper.getMainLooper()).idle();
        }
        touch(list, MotionEvent.ACTION_UP, y - row.getHeight() * 4 / 3f);
        // The 500 ms let the dropped row settle before the order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("Peja", "Prizren", "Prishtina"), Screens.texts(list));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_city_filter_done));
        assertTrue(activity.isFinishing());
        // The saved order 3, 2, 1 is Peja, Prizren, Prishtina; the selection keeps that order and
        // drops Peja.
        assertEquals(Arrays.asList(3L, 2L, 1L), Prefs.loadCategoryOrder(activity, tag));
        assertEquals(Arrays.asList(2L, 1L), Prefs.loadCategorySelection(activity, tag));

        Screens.Host weather = weatherScreen();
        // The reopened screen starts at Prizren and has two pages, since Peja is not selected.
        assertEquals("PRIZREN", title(weather));
        weather.findViewById(R.id.weather_image_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PRISHTINA", title(weather));
        assertEquals(2, ((ViewPager) weather.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /**
     * The checked state lives on the row's title view, not on the row itself.
     */
    private static boolean checked(RecyclerView list, int position) {
        return ((CheckedTextView) list.getChildAt(position).findViewById(R.id.weather_filter_item_title)).isChecked();
    }
}
