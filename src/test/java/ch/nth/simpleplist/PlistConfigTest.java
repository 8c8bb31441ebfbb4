/*
 * Tests reading plist XML into annotated config classes, through PlistParser for PlistConfig and
 * through DdReader for single classes. It covers the stubbed application settings file, modules
 * being present or absent, required properties that are missing, and values of the wrong plist
 * type. It also covers boxed field types.
 */
package ch.nth.simpleplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.nth.android.simpleplist.task.PlistParser;
import ch.nth.mandatoryupdate.model.StartupAlertDictionary;
import ch.nth.mediasegment.data.PlistConfig;
import ch.nth.simpleplist.annotation.Property;
import ch.nth.simpleplist.parser.DdReader;
import ch.nth.simpleplist.parser.PlistParseException;

@RunWith(RobolectricTestRunner.class)
public class PlistConfigTest {

    /**
     * Parses from an in-memory UTF-8 stream, as a file would be read.
     */
    private static PlistConfig parse(String plist) throws Exception {
        return PlistParser.create(PlistConfig.class).parse(new ByteArrayInputStream(plist.getBytes("UTF-8")));
    }

    /**
     * Wraps entries in a root dict, the only root that parses.
     */
    private static String dict(String body) {
        return "<plist version=\"1.0\"><dict>" + body + "</dict></plist>";
    }

    @Test
    public void everyModuleIsRead() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        PlistConfig config = parse(new String(Files.readAllBytes(
                new File("stubs/content/config/application-settings.plist").toPath()), "UTF-8"));
        assertEquals("1", config.getVersion());
        assertEquals("dd.MM.yyyy HH:mm", config.getCommon().getDateFormat());
        // The {{base}} placeholder is kept as written; parsing does not replace it.
        assertEquals("{{base}}/news/channels.xml", config.getGenericNewsModule().getMainUrl());
        Bundle news = config.getGenericNewsModule().generateIntentBundle();
        assertEquals(20, news.getInt("num_items"));
        assertTrue(news.getBoolean("news_list_show_image_badge"));
        assertEquals("reporter@example.com", config.getGenericReporterModule().generateIntentBundle().getString("emailTo"));
        // The date format set after parsing is the one the generated bundle carries.
        config.getGenericWeatherModule().setDateFormat("HH:mm");
        Bundle weather = config.getGenericWeatherModule().generateIntentBundle();
        assertEquals(40000, weather.getInt("background_animation_speed"));
        assertEquals("HH:mm", weather.getString("date_format"));
        assertEquals("weather_banner", weather.getString("banner_key"));
        assertEquals("{{base}}/impressum.html", config.getGenericImpressumModule().getMainUrl());
        StartupAlertDictionary alert = config.getStartupAlert();
        assertFalse(alert.isSticky());
        assertEquals("99.0.0", alert.getAndroidAppVersion());
        assertEquals("market://details?id=ch.nth.mediasegment", alert.getOkUrlAndroid());

        // An empty root dict leaves every module null. A module key with an empty dict is enough
        // to make that module non-null.
        PlistConfig empty = parse(dict(""));
        assertNull(empty.getCommon());
        assertNull(empty.getGenericNewsModule());
        assertNotNull("an empty dict turns a module on", parse(dict("<key>NTHGenericImpressumModule</key><dict/>"))
                .getGenericImpressumModule());
    }

    @Test
    public void missingOrMistypedValuesFollowTheirAnnotations() throws Exception {
        String alertWithoutTitle = "<key>IsSticky</key><true/><key>Message</key><string>m</string>"
                + "<key>OkText</key><string>ok</string><key>DismissText</key><string>later</string>"
                + "<key>Guid</key><string>g</string><key>AndroidVersion</key><string>99</string>"
                + "<key>AndroidAppVersion</key><string>99</string><key>OkUrlAndroid</key><string>u</string>";
        try {
            // Read on its own, the alert lacking Title fails, and the exception message names the
            // missing key.
            new DdReader().read(StartupAlertDictionary.class, dict(alertWithoutTitle).getBytes("UTF-8"));
            fail("a missing required property fails the read");
        } catch (PlistParseException expected) {
            assertTrue(expected.getMessage().contains("Title"));
        }
        // inside an optional dictionary the failure stops filling it and keeps what was read
        StartupAlertDictionary partial = parse(dict("<key>StartupAlert</key><dict>" + alertWithoutTitle + "</dict>"))
                .getStartupAlert();
        // Nested under the optional StartupAlert, the same failure leaves IsSticky and Guid
        // filled. AndroidAppVersion stays at "" even though the plist holds it.
        assertTrue(partial.isSticky());
        assertEquals("g", partial.getGuid());
        assertEquals("", partial.getAndroidAppVersion());

        // A dict where a string is expected yields null; the string "yes" for a boolean yields
        // false. Neighbouring keys such as main_url are still read.
        PlistConfig mistyped = parse(dict("<key>version</key><dict/><key>NTHGenericNewsModule</key><dict>"
                + "<key>news_list_show_thumb</key><string>yes</string><key>main_url</key><string>u</string></dict>"
                + "<key>StartupAlert</key><dict><key>IsSticky</key><string>yes</string></dict>"));
        assertNull("a dictionary is no string", mistyped.getVersion());
        assertFalse("booleans take no strings", mistyped.getGenericNewsModule().isNewsListShowThumb());
        assertEquals("u", mistyped.getGenericNewsModule().getMainUrl());
        // A StartupAlert holding only a mistyped IsSticky still yields an alert, with Message left
        // at "".
        assertEquals("", mistyped.getStartupAlert().getMessage());

        try {
            // A root array, rather than a dict, must throw PlistParseException.
            parse("<plist version=\"1.0\"><array/></plist>");
            fail("the root must be a dictionary");
        } catch (PlistParseException expected) {
            // expected
        }
    }

    /**
     * Uses wrapper types so that an unset value shows as null. Only l is marked optional.
     */
    public static class Boxed {
        @Property(name = "b")
        Boolean flag;
        @Property(name = "i")
        Integer count;
        @Property(name = "f")
        Float ratio;
        @Property(name = "d")
        Double share;
        @Property(name = "l", required = false)
        Long optional;
    }

    @Test
    public void boxedFieldsAreFilledAndAMissingOptionalOneIsSkipped() throws Exception {
        // The plist omits l; the read must succeed and leave optional null.
        Boxed boxed = new DdReader().read(Boxed.class, dict("<key>b</key><true/><key>i</key><integer>7</integer>"
                + "<key>f</key><real>1.5</real><key>d</key><real>2.25</real>")
                .getBytes("UTF-8"));
        assertEquals(Boolean.TRUE, boxed.flag);
        assertEquals(Integer.valueOf(7), boxed.count);
        assertEquals(Float.valueOf(1.5f), boxed.ratio);
        assertEquals(Double.valueOf(2.25), boxed.share);
        assertNull(boxed.optional);
    }
}
