/*
 * Tests the weather data layer under Robolectric. The app's "Weather" provider lists cities and
 * gives each city's weather. Saved preferences reorder a provider's categories and keep a
 * selection. Simple XML reads partial documents as null values. The RSS provider picks the city
 * nearest a location fix for the current weather. Content.start() runs before each test and
 * StandInServer is stopped after it. Each provider call hands its result to an Answer, which the
 * test reads with get() for a value or error() for a failure.
 */
package ch.nth.weather.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.mediasegment.App;
import ch.nth.testing.Answer;
import ch.nth.testing.Content;
import ch.nth.testing.Wait;
import ch.nth.weather.layout2.data.Prefs;
import ch.nth.weather.lib.data.model.WeatherCategory;
import ch.nth.weather.lib.data.model.WeatherItem;
import ch.nth.weather.lib.data.weather.Cities;
import ch.nth.weather.lib.data.weather.CurrentCondition;
import ch.nth.weather.lib.data.weather.Weather;
import ch.nth.weather.lib.data.weather.WeatherNthRssProvider;
import stubserver.StandInServer;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application is cast to App further down, so the tests depend on the test manifest's
        // application class being App.
        app = RuntimeEnvironment.getApplication();
        Content.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * The provider hands its result to a callback rather than returning it, so this collects the
     * city list through an Answer and returns what get() yields.
     */
    private List<? extends WeatherCategory> cities(WeatherProvider provider) {
        Answer<List<? extends WeatherCategory>> answer = new Answer<>();
        provider.getWeatherCategories(answer);
        return answer.get();
    }

    @Test
    public void citiesAndEachCitysWeather() {
        WeatherProvider provider = ((App) app).getWeatherProvider("Weather");
        List<? extends WeatherCategory> cities = cities(provider);
        assertEquals(3, cities.size());
        assertEquals("Prishtina", cities.get(0).getTitle());

        Answer<WeatherCategory> city = new Answer<>();
        provider.getWeatherCategory(2, city);
        assertEquals("Prizren", city.get().getTitle());
        Answer<WeatherCategory> unknown = new Answer<>();
        // Id 99 is not in the feed, so the test expects this call to fail: error() is called and
        // its message is ignored.
        provider.getWeatherCategory(99, unknown);
        unknown.error();

        Answer<WeatherItem> weather = new Answer<>();
        provider.getWeatherItemForCategoryId(3, weather);
        Weather rain = (Weather) weather.get();
        assertEquals("Rain", rain.getCurrentCondition().getCondition().getData());
        // Wind is kept as the feed's raw text, direction and speed joined by a semicolon, not
        // split into fields.
        assertEquals("W;20 km/h", rain.getCurrentCondition().getWindCondition().getData());
        assertEquals(4, rain.getForecastConditions().size());
        assertEquals("8", rain.getForecastConditions().get(0).getLow().getData());
    }

    @Test
    public void savedOrderSortsAndSelectionIsKept() {
        WeatherProvider provider = ((App) app).getWeatherProvider("Weather");
        String tag = provider.getTag();
        List<WeatherCategory> cities = new ArrayList<>(cities(provider));
        // With nothing saved under the tag, sort leaves the feed's order, so city 1 stays first.
        Prefs.sort(app, tag, cities);
        assertEquals("no saved order keeps the feed's", 1, cities.get(0).getId());

        // Example: the saved order [3, 1] applied to cities [1, 2, 3] gives 3 then 1, and 2, which
        // has no saved place, goes after them.
        Prefs.saveCategoryOrder(app, tag, Arrays.asList(3L, 1L));
        // The selection is stored apart from the order; it is read back unchanged on the next
        // line.
        Prefs.saveCategorySelection(app, tag, Arrays.asList(3L, 2L));
        Prefs.sort(app, tag, cities);
        assertEquals("unordered ones last", Arrays.asList(3L, 1L, 2L),
                Arrays.asList(cities.get(0).getId(), cities.get(1).getId(), cities.get(2).getId()));
        assertEquals(Arrays.asList(3L, 2L), Prefs.loadCategorySelection(app, tag));
        // Preferences are keyed by the provider tag, so a tag with nothing saved gives null, not
        // an empty list.
        assertNull(Prefs.loadCategorySelection(app, "other"));
    }

    @Test
    public void partialDocumentsGiveNoValues() throws Exception {
        // Empty root elements parse without error, and lookups and fields then give null.
        assertNull(new Persister().read(Cities.class, "<items/>").getCityById(1));
        assertNull(new Persister().read(CurrentCondition.class, "<current_conditions/>").getTempC());
    }

    @Test
    public void currentWeatherComesFromTheNearestCityWithCoordinates() throws Exception {
        // Coarse location is granted before the provider is asked for the current weather, which
        // goes through the location manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Answer<Weather> noUrl = new Answer<>();
        // This instance is made under another name and has no cities URL set, so it reports the
        // error "Service is null" instead of a weather.
        WeatherNthRssProvider.getInstance(app, "no cities url").getCurrentWeatherItem(app, noUrl);
        assertEquals("Service is null", noUrl.error());

        MockWebServer server = new MockWebServer();
        // Nowhere sits at 0,0 and Prishtina at 42.663,21.165. The fix at 42.6,21.1 is about 0.06
        // degrees from Prishtina and over 40 from Nowhere, so Prishtina's URL under Content is the
        // one whose weather is fetched.
        server.enqueue(new MockResponse().setBody("<items>"
                + "<item><id>9</id><title>Nowhere</title><url>u</url><latitude>0</latitude><longitude>0</longitude></item>"
                + "<item><id>1</id><title>Prishtina</title><url>" + Content.start() + "/weather/1.xml</url>"
                + "<latitude>42.663</latitude><longitude>21.165</longitude></item></items>"));
        server.start();
        WeatherNthRssProvider provider = WeatherNthRssProvider.getInstance(app, "located");
        provider.setCitiesUrl(server.url("/cities.xml").toString());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled so that location updates can be requested from it.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Answer<Weather> here = new Answer<>();
        provider.getCurrentWeatherItem(app, here);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(42.6);
        fix.setLongitude(21.1);
        final LocationManager listened = locations;
        // The fix is simulated only after the provider has registered its listener; a fix sent
        // earlier would reach no listener, and get() would then have no value to return.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(listened).getRequestLocationUpdateListeners().isEmpty();
            }
        });
        // The simulated fix is delivered to the registered listeners, which start the nearest-city
        // lookup that fills here.
        shadowOf(locations).simulateLocation(fix);
        assertEquals("Sunny", here.get().getCurrentCondition().getCondition().getData());
        server.shutdown();
    }
}
