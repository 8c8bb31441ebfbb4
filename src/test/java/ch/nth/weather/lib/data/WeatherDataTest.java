package ch.nth.weather.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.mediasegment.App;
import ch.nth.testing.Answer;
import ch.nth.testing.Content;
import ch.nth.weather.layout2.data.Prefs;
import ch.nth.weather.lib.data.model.WeatherCategory;
import ch.nth.weather.lib.data.model.WeatherItem;
import ch.nth.weather.lib.data.weather.Weather;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Content.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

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
        provider.getWeatherCategory(99, unknown);
        unknown.error();

        Answer<WeatherItem> weather = new Answer<>();
        provider.getWeatherItemForCategoryId(3, weather);
        Weather rain = (Weather) weather.get();
        assertEquals("Rain", rain.getCurrentCondition().getCondition().getData());
        assertEquals("W;20 km/h", rain.getCurrentCondition().getWindCondition().getData());
        assertEquals(4, rain.getForecastConditions().size());
        assertEquals("8", rain.getForecastConditions().get(0).getLow().getData());
    }

    @Test
    public void savedOrderSortsAndSelectionIsKept() {
        WeatherProvider provider = ((App) app).getWeatherProvider("Weather");
        String tag = provider.getTag();
        List<WeatherCategory> cities = new ArrayList<>(cities(provider));
        Prefs.sort(app, tag, cities);
        assertEquals("no saved order keeps the feed's", 1, cities.get(0).getId());

        Prefs.saveCategoryOrder(app, tag, Arrays.asList(3L, 1L));
        Prefs.saveCategorySelection(app, tag, Arrays.asList(3L, 2L));
        Prefs.sort(app, tag, cities);
        assertEquals("unordered ones last", Arrays.asList(3L, 1L, 2L),
                Arrays.asList(cities.get(0).getId(), cities.get(1).getId(), cities.get(2).getId()));
        assertEquals(Arrays.asList(3L, 2L), Prefs.loadCategorySelection(app, tag));
        assertNull(Prefs.loadCategorySelection(app, "other"));
    }
}
