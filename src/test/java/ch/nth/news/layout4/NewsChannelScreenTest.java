package ch.nth.news.layout4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.mediasegment.App;
import ch.nth.news.layout4.activities.NewsItemDetailsActivity;
import ch.nth.news.layout4.fragments.NewsChannelFragment;
import ch.nth.news.layout4.util.Prefs;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.testing.Answer;
import ch.nth.testing.Content;
import ch.nth.testing.Screens;
import ch.nth.testing.Wait;
import stubserver.StandInServer;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NewsChannelScreenTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void listShowsRowsAndOpensTheArticle() throws Exception {
        Content.start();
        App app = (App) RuntimeEnvironment.getApplication();
        long lajme = Content.firstChannel("Lajme").getId();
        List<? extends NewsItem> items = Content.firstChannelItems("Lajme");
        NewsItem bridge = items.get(0);
        NewsItem budget = items.get(1);
        Answer<Boolean> bookmarked = new Answer<>();
        // The bookmark and the read mark are set before the list is built so the rows show them;
        // get waits for the bookmark to be added.
        app.getNewsBookmarkManager("any").addBookmark(bridge, bookmarked);
        bookmarked.get();
        Prefs.addArticleRead(budget.getId());

        Screens.Host host = Screens.host(NewsChannelFragment.newInstance("Lajme", lajme, Screens.newsConfig()));
        View screen = host.findViewById(android.R.id.content);
        // The third item's title appears only after the whole list has loaded.
        Screens.waitForText(screen, "Weekend weather brings rain");

        ListView list = (ListView) screen.findViewById(R.id.news_list);
        View featured = list.getChildAt(0);
        List<String> featuredTexts = Screens.texts(featured);
        assertEquals("New bridge opens over the river", featuredTexts.get(0));
        assertTrue(featuredTexts.toString(), featuredTexts.contains("Arta Krasniqi / 03.05.2016 09:15"));
        // The bridge item's badges count two images and one video.
        assertTrue("image and video badges", featuredTexts.contains("2") && featuredTexts.contains("1"));
        // The first row is the featured one and has a white title.
        assertEquals(Color.WHITE, ((TextView) featured.findViewById(R.id.news_list_item_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, featured.findViewById(R.id.news_list_item_image_favorite).getVisibility());

        View read = list.getChildAt(1);
        // A read article's title is grey (0xFF888888), while an unread one is dark (0xFF212121),
        // as the third row shows.
        assertEquals(0xFF888888, ((TextView) read.findViewById(R.id.news_list_item_title)).getCurrentTextColor());
        assertEquals(View.GONE, read.findViewById(R.id.news_list_item_image_favorite).getVisibility());
        assertEquals(0xFF212121, ((TextView) list.getChildAt(2).findViewById(R.id.news_list_item_title)).getCurrentTextColor());

        list.performItemClick(read, 1, list.getAdapter().getItemId(1));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsItemDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(budget.getId(), opened.getLongExtra("itemID", 0));
        assertEquals(lajme, opened.getLongExtra("category_id", 0));
        assertEquals("Lajme", opened.getStringExtra("providerTag"));
        // The opened details screen is handed the channel's interactive ad id along with the item,
        // the category and the provider.
        assertEquals("lajme_interactive", opened.getStringExtra("mas_apid_interactive"));

        // a row that showed a bookmarked article is reused for one without an image
        View recycled = list.getChildAt(1);
        // The icon is forced on so the test can check that getView clears it when binding an
        // article that is not bookmarked.
        recycled.findViewById(R.id.news_list_item_image_favorite).setVisibility(View.VISIBLE);
        View rain = list.getAdapter().getView(2, recycled, list);
        assertEquals("Weekend weather brings rain", Screens.texts(rain).get(0));
        assertEquals(View.GONE, rain.findViewById(R.id.news_list_item_image_favorite).getVisibility());
    }

    @Test
    public void withoutACategoryAFailedCategoryLoadIsNotRepeated() throws Exception {
        Content.start();
        StandInServer.stop();
        MockWebServer failing = new MockWebServer();
        failing.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500);
            }
        });
        failing.start(StandInServer.PORT);
        // A category id of -1 makes the fragment load categories first, and that load fails.
        Screens.host(NewsChannelFragment.newInstance("Lajme", -1, Screens.newsConfig()));
        Wait.settle();
        // The count after the first settle is the baseline; a second settle must add no requests,
        // showing the failed load is not retried.
        int asked = failing.getRequestCount();
        Wait.settle();
        assertEquals(asked, failing.getRequestCount());
        failing.shutdown();
    }
}
