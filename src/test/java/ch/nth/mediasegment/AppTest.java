package ch.nth.mediasegment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.mediasegment.utils.AppLanguage;
import ch.nth.testing.Content;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void providersUseTheConfigsUrls() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        String base = Content.start();
        // The weather provider's tag is the hash code, as a string, of the cities URL under the
        // served base, so it follows the URL rather than the name passed in.
        assertEquals(String.valueOf((base + "/weather/cities.xml").hashCode()), app.getWeatherProvider("Weather").getTag());
        assertEquals("NEWS", app.getNewsProvider("NEWS").getTag());
        // Different tags return the very same bookmark manager instance.
        assertSame(app.getNewsBookmarkManager("a"), app.getNewsBookmarkManager("b"));
    }

    @Test
    public void languageSwitchChangesTheResourcesLocale() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        // Switching to sq changes both the resources' configuration locale and Locale.getDefault;
        // the last call switches back to en, leaving the default locale as the test found it.
        AppLanguage.checkAndChangeAppLanguage(app, "sq");
        assertEquals("sq", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("sq", Locale.getDefault().getLanguage());
        AppLanguage.checkAndChangeAppLanguage(app, "en");
        assertEquals("en", Locale.getDefault().getLanguage());
    }
}
