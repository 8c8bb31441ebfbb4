/*
 * Robolectric tests for local bookmarks and read articles. Items are parsed from a minimal RSS
 * string and then added, checked, removed and listed through NewsBookmarkManager, with each call's
 * result collected through an Answer. The bookmark test clears the manager's static instance cache
 * so a fresh manager must read its bookmarks file from disk. It also checks that managers under
 * other keys keep separate lists, and that an unreadable file makes adding fail and is left
 * untouched. The read-articles test checks that Prefs stores each id once.
 */
package ch.nth.news.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.mediasegment.App;
import ch.nth.news.layout4.util.Prefs;
import ch.nth.news.lib.data.bookmark.NewsLocalBookmarkManager;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.data.nthrss.Item;
import ch.nth.news.lib.data.nthrss.Rss;
import ch.nth.testing.Answer;

import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    private static Item item(String guid) throws Exception {
        String feed = "<rss><channel><item><guid>" + guid + "</guid><title>T " + guid + "</title><link>http://x/" + guid
                + "</link><enclosure url=\"http://x/" + guid + ".png\" type=\"image/png\"/></item></channel></rss>";
        return new Persister().read(Rss.class, feed, false).channel.getItems().get(0);
    }

    private static boolean bookmarked(NewsBookmarkManager<NewsItem> manager, NewsItem item) {
        Answer<Boolean> answer = new Answer<>();
        manager.isBookmarked(item, answer);
        return answer.get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bookmarksAreAddedListedRemovedAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NewsBookmarkManager<NewsItem> manager = ((App) app).getNewsBookmarkManager("any");
        Item first = item("a");
        Item second = item("b");
        Answer<Boolean> added = new Answer<>();
        manager.addBookmark(first, added);
        assertTrue(added.get());
        manager.addBookmark(second, new Answer<Boolean>());
        assertTrue(bookmarked(manager, first));

        Answer<Boolean> removed = new Answer<>();
        manager.removeBookmark(first, removed);
        assertTrue(removed.get());
        assertFalse(bookmarked(manager, first));
        // The manager obtained with "any" is expected to keep its bookmarks in
        // BOOKMARKS_L4_bookmarks.xml, which must still exist after a removal.
        assertTrue(new File(app.getFilesDir(), "BOOKMARKS_L4_bookmarks.xml").exists());

        NewsBookmarkManager<NewsItem> other = NewsLocalBookmarkManager.getInstance(app, "other");
        Answer<Boolean> otherAdded = new Answer<>();
        other.addBookmark(item("c"), otherAdded);
        assertTrue(otherAdded.get());

        Field instances = NewsLocalBookmarkManager.class.getDeclaredField("sInstances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        NewsBookmarkManager<NewsItem> reloaded = NewsLocalBookmarkManager.getInstance(app, "BOOKMARKS_L4");
        Answer<List<NewsItem>> list = new Answer<>();
        reloaded.getBookmarks(list);
        // Only "b" is left under BOOKMARKS_L4: "a" was removed and "c" went to the "other" key.
        assertEquals("each key keeps its own", 1, list.get().size());
        assertEquals(second, list.get().get(0));
        assertEquals("http://x/b.png", list.get().get(0).getImageUrl());

        File broken = new File(app.getFilesDir(), "broken_bookmarks.xml");
        // A cut-off bookmarks file cannot be parsed.
        Files.write(broken.toPath(), "<bookmarks><item>".getBytes("UTF-8"));
        NewsBookmarkManager<NewsItem> unreadable = NewsLocalBookmarkManager.getInstance(app, "broken");
        Answer<Boolean> notAdded = new Answer<>();
        unreadable.addBookmark(first, notAdded);
        // Adding to the unreadable list must report an error, and the file must stay byte for byte
        // as it was.
        notAdded.error();
        assertEquals("<bookmarks><item>", new String(Files.readAllBytes(broken.toPath()), "UTF-8"));
    }

    @Test
    public void readArticlesAreMarked() {
        assertTrue(Prefs.getArticlesRead().isEmpty());
        Prefs.addArticleRead(42L);
        Prefs.addArticleRead(7L);
        // Adding 42 again leaves the set at two ids, and the ids are kept as strings.
        Prefs.addArticleRead(42L);
        assertEquals(2, Prefs.getArticlesRead().size());
        assertTrue(Prefs.getArticlesRead().contains("42"));
    }
}
