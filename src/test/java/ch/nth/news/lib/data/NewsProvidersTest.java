package ch.nth.news.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.mediasegment.App;
import ch.nth.news.lib.data.dms.NewsDmsCategory;
import ch.nth.news.lib.data.dms.NewsDmsOldProvider;
import ch.nth.news.lib.data.dms.NewsDmsProvider;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.data.nthrss.Item;
import ch.nth.news.lib.data.rss.NewsRssProvider;
import ch.nth.news.lib.data.util.DateTransformer;
import ch.nth.testing.Answer;
import ch.nth.testing.Content;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsProvidersTest {

    private Application app;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned base URL prefixes every expected resource URL below, so assertions hold
        // whatever port the server gets; tearDown stops it again.
        base = Content.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Both boolean flags are passed as false. The result is whatever the provider handed to the
     * Answer.
     */
    private static List<? extends NewsCategory> categories(NewsProvider provider) {
        Answer<List<? extends NewsCategory>> answer = new Answer<>();
        provider.getCategories(false, false, answer);
        return answer.get();
    }

    private static List<? extends NewsItem> items(NewsProvider provider, Object categoryId, boolean nextPage) {
        Answer<List<? extends NewsItem>> answer = new Answer<>();
        provider.getItemsForCategoryId(categoryId, false, nextPage, answer);
        return answer.get();
    }

    @Test
    public void nthRssChannelsItemsAndFilesAlsoOffline() {
        // The runtime application must be the app's App class, since the provider for tag NEWS is
        // taken from it.
        NewsProvider provider = ((App) app).getNewsProvider("NEWS");
        List<? extends NewsCategory> channels = categories(provider);
        assertEquals(2, channels.size());
        assertEquals("Lajme", channels.get(0).getTitle());
        assertEquals("lajme_banner", channels.get(0).getExtra("mas_apid"));

        long lajme = channels.get(0).getId();
        Answer<NewsCategory> channel = new Answer<>();
        provider.getCategory(lajme, channel);
        assertEquals(base + "/news/feeds/lajme.xml", channel.get().getUrl());

        List<? extends NewsItem> items = items(provider, lajme, false);
        assertEquals(3, items.size());
        Item first = (Item) items.get(0);
        assertEquals("New bridge opens over the river", first.getTitle());
        assertEquals(base + "/news/images/bridge_thumb.png", first.getThumbUrl());
        assertEquals(base + "/news/images/bridge.png", first.getImageUrl());
        // The first item lists its related articles by id, in feed order.
        assertEquals("related articles are read", "[lajme-2, lajme-3]", first.getRelatedItems().toString());

        Answer<NewsItem> item = new Answer<>();
        provider.getItem(first.getId(), item);
        assertEquals(first.getLink(), item.get().getLink());
        Answer<List<? extends NewsFile>> files = new Answer<>();
        provider.getFilesForItemId(first.getId(), false, false, files);
        assertEquals(3, files.get().size());
        assertEquals("video/mp4", files.get().get(2).getType());
        assertEquals("Morning traffic", files.get().get(1).getProperties().get("title"));

        // An id that matches no item must end in error() rather than a value.
        Answer<NewsItem> unknown = new Answer<>();
        provider.getItem(-1L, unknown);
        unknown.error();

        // With the server stopped, the OFFLINE provider must still yield the same two channels and
        // three items for the same channel id.
        StandInServer.stop();
        NewsProvider offline = ((App) app).getNewsProvider("OFFLINE");
        assertEquals(2, categories(offline).size());
        assertEquals(3, items(offline, lajme, false).size());
    }

    @Test
    public void rssAndOldDmsProvidersReadTheirFeeds() throws Exception {
        NewsRssProvider rss = NewsRssProvider.getInstance(app, "RSS");
        // The RSS provider is given its feed URL before categories are asked for.
        rss.setRssUrl(base + "/news/rss.xml");
        List<? extends NewsCategory> channels = categories(rss);
        assertEquals("Headlines", channels.get(0).getTitle());
        List<? extends NewsItem> items = items(rss, channels.get(0).getId(), false);
        assertEquals(2, items.size());
        assertEquals(base + "/news/images/airport.png", items.get(0).getThumbUrl());
        assertTrue(items.get(0).getDate() != null && items.get(1).getDate() != null);
        // Calendar.getInstance uses the default time zone, so hour 21 is checked as read back in
        // that zone.
        Calendar zulu = Calendar.getInstance();
        zulu.setTime(new DateTransformer().read("2016-05-02T21:30:00Z"));
        assertEquals("the time is kept", 21, zulu.get(Calendar.HOUR_OF_DAY));

        NewsDmsOldProvider old = NewsDmsOldProvider.getInstance(app, "OLD");
        old.setUrl(base + "/news/dms-old-items.json");
        List<? extends NewsItem> oldItems = items(old, categories(old).get(0).getId(), false);
        assertEquals("Library extends its hours", oldItems.get(0).getTitle());
        assertEquals(base + "/news/images/library.png", oldItems.get(0).getImageUrl());
    }

    @Test
    public void oldDmsAnswersWithoutItemsAreErrors() {
        NewsDmsOldProvider old = NewsDmsOldProvider.getInstance(app, "OLD with errors");
        // Both a missing file and a document that is RSS rather than DMS JSON must end in error(),
        // with no items.
        for (String answer : new String[] {"/news/missing.json", "/news/rss.xml"}) {
            old.setUrl(base + answer);
            Answer<List<? extends NewsItem>> items = new Answer<>();
            old.getItemsForCategoryId(0L, false, false, items);
            items.error();
        }
    }

    @Test
    public void dmsProviderPagesSearchesAndTakesLatest() {
        NewsDmsProvider dms = dmsProvider("DMS");
        List<? extends NewsCategory> categories = categories(dms);
        assertEquals("[News, Culture]", titles(categories));
        // The category round-trips through a Parcel. The data position is reset to 0 before
        // reading, else the read would start after the written data.
        Parcel parcel = Parcel.obtain();
        categories.get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("dms_news_banner", NewsDmsCategory.CREATOR.createFromParcel(parcel).getExtra("mas_apid"));

        long news = categories.get(0).getId();
        // With a page size of 2, the first page holds two items, newest first. Each nextPage call
        // then returns the whole list so far: 2, then 4, then 5 once the last, partial page
        // arrives.
        List<? extends NewsItem> page = items(dms, news, false);
        assertEquals("newest first", "[Harbour expansion approved, Schools get new laptops]", titles(page));
        assertEquals(4, items(dms, news, true).size());
        assertEquals(5, items(dms, news, true).size());
        assertEquals(base + "/news/images/bridge.png", page.get(0).getImageUrl());

        Answer<List<? extends NewsItem>> found = new Answer<>();
        // Search ignores case: "HARBOUR" finds only "Harbour expansion approved".
        dms.search("HARBOUR", true, false, found);
        assertEquals("[Harbour expansion approved]", titles(found.get()));
        Answer<List<? extends NewsItem>> more = new Answer<>();
        // Loading a further search page first means the refresh below must still come back to the
        // first page; its titles are kept in refreshed for the final check.
        dms.search("a", false, true, more);
        more.get();
        Answer<List<? extends NewsItem>> again = new Answer<>();
        dms.search("a", true, false, again);
        String refreshed = titles(again.get());

        Answer<List<? extends NewsItem>> latest = new Answer<>();
        // With argument 1 the call yields exactly these two items, in this order.
        dms.getLatestNews(1, latest);
        assertEquals("[Harbour expansion approved, Festival lineup announced]", titles(latest.get()));

        Answer<List<? extends NewsItem>> snippet = new Answer<>();
        dms.getSnippetNews(3, snippet);
        assertEquals(3, snippet.get().size());

        Answer<List<? extends NewsFile>> files = new Answer<>();
        // The second latest item has two files, an image and a video.
        dms.getFilesForItemId(latest.get().get(1).getId(), false, false, files);
        assertEquals("image and video, by enclosure type", 2, files.get().size());
        Answer<List<? extends NewsFile>> none = new Answer<>();
        dms.getFilesForItemId(-1L, false, false, none);
        none.error();

        // A provider that never listed categories must still resolve a category, or list its
        // items, by the id taken from another provider.
        NewsDmsProvider fresh = dmsProvider("DMS before categories");
        Answer<NewsCategory> category = new Answer<>();
        fresh.getCategory(news, category);
        assertEquals("News", category.get().getTitle());
        NewsDmsProvider other = dmsProvider("DMS items before categories");
        assertEquals("[Harbour expansion approved, Schools get new laptops]", titles(items(other, news, false)));
        Answer<List<? extends NewsItem>> first = new Answer<>();
        other.search("a", true, false, first);
        // A first search on an unused provider gives the baseline that the refresh after paging
        // must equal.
        assertEquals("a refresh starts at the first page", titles(first.get()), refreshed);
    }

    /** A DMS provider on the stand-in server, two items a page. */
    private NewsDmsProvider dmsProvider(String tag) {
        NewsDmsProvider provider = NewsDmsProvider.getInstance(app, tag);
        provider.setBaseUrl(base + "/dms");
        provider.setAppId("app");
        provider.setPageSize(2);
        return provider;
    }

    /**
     * Builds "[a, b]" from titles. The separator is added only once the text is longer than the
     * opening bracket. Elements must be categories or items; anything else fails the cast.
     */
    private static String titles(List<?> list) {
        StringBuilder text = new StringBuilder("[");
        for (Object element : list) {
            text.append(text.length() > 1 ? ", " : "").append(element instanceof NewsCategory
                    ? ((NewsCategory) element).getTitle() : ((NewsItem) element).getTitle());
        }
        return text.append("]").toString();
    }
}
