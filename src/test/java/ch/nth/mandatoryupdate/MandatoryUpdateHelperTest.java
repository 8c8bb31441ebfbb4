/*
 * Tests the startup alert check: alert builds a StartupAlertDictionary from a plist through
 * DdReader, and shouldDisplayAlert is checked against the app version 1.2.0 and Android 15 named
 * in alert's comment, including how a shown alert's guid is remembered.
 * versionCompareIsNumericPerPart pins Utils.versionCompare on dotted version strings.
 */
package ch.nth.mandatoryupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.android.utils.appcontext.AppContext;
import ch.nth.mandatoryupdate.model.StartupAlertDictionary;
import ch.nth.mandatoryupdate.utils.Utils;
import ch.nth.simpleplist.parser.DdReader;

@RunWith(RobolectricTestRunner.class)
public class MandatoryUpdateHelperTest {

    @Before
    public void setUp() {
        AppContext.set(RuntimeEnvironment.getApplication());
    }

    /** The app is 1.2.0 (manifest); Robolectric's Android is 15. */
    private static StartupAlertDictionary alert(String guid, String appVersion, String androidVersion, boolean sticky)
            throws Exception {
        // IsSticky is written as an empty true or false element, the plist form of a boolean; the
        // other fields are fixed text.
        String plist = "<plist version=\"1.0\"><dict><key>IsSticky</key><" + sticky + "/>"
                + "<key>Message</key><string>m</string><key>OkText</key><string>Update</string>"
                + "<key>DismissText</key><string>Later</string><key>Guid</key><string>" + guid + "</string>"
                + "<key>Title</key><string>t</string><key>AndroidVersion</key><string>" + androidVersion + "</string>"
                + "<key>AndroidAppVersion</key><string>" + appVersion + "</string>"
                + "<key>OkUrlAndroid</key><string>market://details</string></dict></plist>";
        return new DdReader().read(StartupAlertDictionary.class, plist.getBytes("UTF-8"));
    }

    @Test
    public void versionCompareIsNumericPerPart() {
        // Parts compare as numbers, so 2 against 10 makes 1.2.0 older than 1.10, and the first
        // part decides 2 against 1.99.99; 1.2 equals 1.2.0, an empty string equals null, and
        // 1.2.0-beta still sorts below 1.3.
        assertEquals(-1, Utils.versionCompare("1.2.0", "1.10"));
        assertEquals(1, Utils.versionCompare("2", "1.99.99"));
        assertEquals(0, Utils.versionCompare("1.2", "1.2.0"));
        assertEquals(0, Utils.versionCompare("", null));
        assertEquals(-1, Utils.versionCompare("1.2.0-beta", "1.3"));
    }

    @Test
    public void alertShowsForNewerVersionsOnceUnlessSticky() throws Exception {
        // Each case fails one condition: an app version equal to 1.2.0, an older one, or an
        // Android version of 15, which is not above the runtime's 15.
        assertFalse("app version equal", MandatoryUpdateHelper.shouldDisplayAlert(alert("a", "1.2.0", "99", false)));
        assertFalse("app version older", MandatoryUpdateHelper.shouldDisplayAlert(alert("b", "1.1", "99", false)));
        assertFalse("Android version not newer", MandatoryUpdateHelper.shouldDisplayAlert(alert("c", "2.0", "15", false)));

        // Both versions are above the current ones, so the alert shows once; the second call
        // returns false because guid d has been remembered.
        StartupAlertDictionary update = alert("d", "1.2.1", "16", false);
        assertTrue(MandatoryUpdateHelper.shouldDisplayAlert(update));
        assertFalse("guid seen", MandatoryUpdateHelper.shouldDisplayAlert(update));

        // A sticky alert shows on every call even though its guid has been seen.
        StartupAlertDictionary sticky = alert("e", "3", "99", true);
        assertTrue(MandatoryUpdateHelper.shouldDisplayAlert(sticky));
        assertTrue(MandatoryUpdateHelper.shouldDisplayAlert(sticky));
    }
}
