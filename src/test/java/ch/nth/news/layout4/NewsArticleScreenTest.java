package ch.nth.news.layout4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.mediasegment.App;
import ch.nth.news.common.gallery.GalleryActivity;
import ch.nth.news.layout4.activities.NewsItemDetailsActivity;
import ch.nth.news.layout4.activities.NewsItemVideoActivity;
import ch.nth.news.layout4.fragments.NewsItemDetailsFragment;
import ch.nth.news.layout4.fragments.NewsItemsPagerFragment;
import ch.nth.news.layout4.util.Prefs;
import ch.nth.news.lib.config.Config;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.services.NewsDownloadService;
import ch.nth.testing.Answer;
import ch.nth.testing.Content;
import ch.nth.testing.Screens;
import ch.nth.testing.Wait;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleScreenTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Asks the "any" bookmark manager and returns the value it hands back through the Answer
     * callback.
     */
    private static boolean bookmarked(App app, NewsItem item) {
        Answer<Boolean> answer = new Answer<>();
        app.getNewsBookmarkManager("any").isBookmarked(item, answer);
        return answer.get();
    }

    @Test
    public void articleShowsDetailsSharesBookmarksAndOpensTheGallery() throws Exception {
        final String base = Content.start();
        final App app = (App) RuntimeEnvironment.getApplication();
        long lajme = Content.firstChannel("Lajme").getId();
        final NewsItem bridge = Content.firstChannelItems("Lajme").get(0);

        Intent intent = new Intent(app, NewsItemDetailsActivity.class)
                .putExtra("providerTag", "Lajme").putExtra("category_id", lajme).putExtra("itemID", bridge.getId())
                .putExtras(Screens.newsBundle());
        final NewsItemDetailsActivity activity = Robolectric.buildActivity(NewsItemDetailsActivity.class, intent).setup().get();
        View screen = activity.findViewById(android.R.id.content);
        // Waiting for this count line lets the loaded article fill the screen before its texts are
        // collected.
        Screens.waitForText(screen, "Photos: 2");
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("New bridge opens over the river",
                "Arta Krasniqi", "03.05.2016 09:15", "The city's third bridge opened to traffic this morning.")));
        assertEquals("Lajme", activity.getSupportActionBar().getTitle());

        Intent share = Screens.sharedIntent(activity);
        // The share text is the title, a space, a line break and the article link.
        assertEquals("New bridge opens over the river \n" + base + "/news/articles/lajme-1.html",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_bookmark));
        // Bookmarking starts the download asynchronously, so the test polls until a service has
        // been started.
        Wait.until(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        assertTrue(bookmarked(app, bridge));
        // the bookmark's files go to the download receiver, which starts the download service
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(NewsDownloadService.class.getName(), download.getComponent().getClassName());
        // The three urls are the bridge item's three files.
        assertEquals(3, download.getStringArrayListExtra("extra_urls").size());
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        // A second click removes the bookmark; settling lets the asynchronous removal finish
        // before checking.
        Wait.settle();
        assertFalse(bookmarked(app, bridge));

        screen.findViewById(R.id.news_item_image).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(bridge.getId(), gallery.getLongExtra("itemID", 0));
        // The image tap starts the gallery for this item in standalone mode.
        assertTrue(gallery.getBooleanExtra("is_standalone", false));

        // A fragment built with id -1 has no article, so tapping its image must not start any
        // activity.
        Screens.Host unknown = Screens.host(NewsItemDetailsFragment.newInstance("Lajme", -1L, Screens.newsConfig()));
        unknown.findViewById(R.id.news_item_image).performClick();
        assertNull("no article, no gallery", shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void aPagePreloadedOutOfSightIsReadOnceShown() throws Exception {
        Content.start();
        NewsItem rain = Content.firstChannelItems("Lajme").get(2);
        NewsItemDetailsFragment page = NewsItemDetailsFragment.newInstance(Screens.newsConfig(), rain, false);
        // Hiding the page before hosting it mimics a pager preloading a neighbour off screen,
        // which must not mark it read.
        page.setUserVisibleHint(false);
        Screens.host(page);
        assertFalse(Prefs.getArticlesRead().contains(String.valueOf(rain.getId())));
        // Making the page visible marks the article read; read ids are stored as strings.
        page.setUserVisibleHint(true);
        assertTrue(Prefs.getArticlesRead().contains(String.valueOf(rain.getId())));

        NewsItemsPagerFragment pager = NewsItemsPagerFragment.newInstance("Lajme", 0, rain.getId(), Screens.newsConfig());
        // The pager's arguments are changed before hosting: swipe is turned off, the item list is
        // empty and the category is given. The test only needs hosting to finish without failing.
        Bundle args = pager.getArguments();
        args.putBoolean(Config.EXTRA_DETAILS_SWIPE_ENABLED, false);
        args.putParcelableArrayList("items", new ArrayList<Parcelable>());
        args.putSerializable("category", Content.firstChannel("Lajme"));
        Screens.host(pager);
    }

    @Test
    public void bookmarkedArticleWithAVimeoVideoOpensTheVideoScreen() throws Exception {
        Content.start();
        App app = (App) RuntimeEnvironment.getApplication();
        NewsItem budget = Content.firstChannelItems("NEWS").get(1);

        // Coming from bookmarks, the article travels whole as a Parcelable along with the bookmark
        // manager tag, instead of being looked up by id.
        Intent intent = new Intent(app, NewsItemDetailsActivity.class).putExtra("is_from_bookmarks", true)
                .putExtra("bookmarkManagerTag", "BOOKMARKS_L4").putExtra("item", (android.os.Parcelable) budget)
                .putExtras(Screens.newsBundle());
        NewsItemDetailsActivity activity = Robolectric.buildActivity(NewsItemDetailsActivity.class, intent).setup().get();
        View web = activity.findViewById(R.id.news_item_web);
        long now = android.os.SystemClock.uptimeMillis();
        // A touch down on the article's web view is enough to start the video screen.
        web.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsItemVideoActivity.class.getName(), video.getComponent().getClassName());

        NewsItemVideoActivity player = Robolectric.buildActivity(NewsItemVideoActivity.class, video).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) player.findViewById(R.id.news_item_video_web);
        // The player loads HTML holding the Vimeo player url, with the article link as the base
        // url.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("player.vimeo.com/video/76979871"));
        assertEquals(budget.getLink(), shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
    }
}
