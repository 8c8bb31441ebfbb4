/*
 * Checks that a Config read back from toBundle(null) and one built from an empty Bundle both
 * default to showing the article date, description and author, and that the builder's defaults put
 * the banner at list position 1 and the featured item at 4.
 */
package ch.nth.news.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void aBundleWithoutTheKeysGivesTheDefaults() {
        Config read = Config.fromBundle(Config.toBundle(null));
        Config built = new Config.Builder().withBundle(new Bundle()).build();
        for (Config config : new Config[] {read, built}) {
            assertTrue(config.isShowArticleDate());
            assertTrue(config.isShowArticleDescription());
            assertTrue(config.isShowArticleAuthor());
        }
        assertEquals(1, built.getBannerPositionInList());
        assertEquals(4, built.getFeaturedNewsItemPosition());
    }
}
