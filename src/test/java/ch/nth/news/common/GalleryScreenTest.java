package ch.nth.news.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.mediasegment.App;
import ch.nth.news.common.gallery.GalleryActivity;
import ch.nth.news.common.gallery.GalleryPagerFragment;
import ch.nth.news.common.gallery.adapters.NewsFilesPagerAdapter;
import ch.nth.news.common.gallery.media.INewsFileFragment;
import ch.nth.news.common.gallery.media.NewsImageFragment;
import ch.nth.news.common.gallery.media.NewsVideoFragment;
import ch.nth.news.common.gallery.media.NewsWebFragment;
import ch.nth.news.lib.config.Config;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.testing.Content;
import ch.nth.testing.Screens;
import ch.nth.testing.Wait;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {

    @After
    public void tearDown() {
        StandInServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Runs the activity through its lifecycle with setup, then polls until the pager's adapter
     * exists and has at least one page. The adapter is filled after setup, so callers would
     * otherwise read an empty pager.
     */
    private static GalleryActivity open(Intent intent) {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_pager);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check comes first because the adapter may not be attached yet when
                // polling starts.
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        return gallery;
    }

    /** The page the pager made for the file at the url. */
    private static Fragment page(Fragment pager, String url) {
        // Pages are child fragments of the pager fragment, so only its child manager holds them. A
        // page matches when it is an INewsFileFragment whose file url equals the argument.
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page instanceof INewsFileFragment && url.equals(((INewsFileFragment) page).getNewsFile().getUrl())) {
                return page;
            }
        }
        // Throwing here makes a missing page fail the test with the url in the message, so callers
        // can use page as an assertion on its own.
        throw new AssertionError("no page for " + url);
    }

    /**
     * The pager fragment lives in the activity's container view, not in the activity's pager view.
     */
    private static Fragment pager(GalleryActivity gallery) {
        return gallery.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void galleryPagesThroughImagesWebPagesAndVideos() throws Exception {
        String base = Content.start();
        App app = (App) RuntimeEnvironment.getApplication();
        List<? extends NewsItem> items = Content.firstChannelItems("Lajme");
        // The second item of the channel carries three files: an image, a YouTube link and a Vimeo
        // link, in that order.
        NewsItem budget = items.get(1);

        GalleryActivity gallery = open(new Intent(app, GalleryActivity.class).putExtra("providerTag", "Lajme")
                .putExtra("itemID", budget.getId()).putExtra("is_standalone", true).putExtras(Screens.newsBundle()));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_pager);
        TextView caption = (TextView) gallery.findViewById(R.id.gallery_pager_caption);
        // One page per file, and the caption starts on the first file's caption.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("The parliament", caption.getText().toString());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.numeric_page_indicator).getVisibility());
        assertTrue(page(pager(gallery), base + "/news/images/parliament.png") instanceof NewsImageFragment);

        pager.setCurrentItem(1);
        // Idling the main looper runs the posted page-change work, so the caption and share intent
        // reflect page 1 before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("The vote on video", caption.getText().toString());
        Intent share = Screens.sharedIntent(gallery);
        // The share text keeps the file's watch url, while the page's web view loads the embed
        // form of the same video.
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("The vote on video", share.getStringExtra(Intent.EXTRA_SUBJECT));
        NewsWebFragment youtube = (NewsWebFragment) page(pager(gallery), "https://www.youtube.com/watch?v=M7lc1UVf-VE");
        assertEquals("http://www.youtube.com/embed/M7lc1UVf-VE",
                shadowOf((WebView) youtube.getView().findViewById(R.id.web)).getLastLoadedUrl());
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NewsWebFragment vimeo = (NewsWebFragment) page(pager(gallery), "https://vimeo.com/76979871");
        assertEquals("http://player.vimeo.com/video/76979871",
                shadowOf((WebView) vimeo.getView().findViewById(R.id.web)).getLastLoadedUrl());

        NewsItem bridge = items.get(0);
        // extra_position 2 opens the first item's third file, a video clip, so the video page is
        // built and its VideoView is given the clip's url.
        GalleryActivity videos = open(new Intent(app, GalleryActivity.class).putExtra("providerTag", "Lajme")
                .putExtra("itemID", bridge.getId()).putExtra("extra_position", 2).putExtra("is_standalone", true)
                .putExtras(Screens.newsBundle()));
        NewsVideoFragment video = (NewsVideoFragment) page(pager(videos), base + "/news/video/clip.mp4");
        assertEquals(base + "/news/video/clip.mp4",
                shadowOf((VideoView) video.getView().findViewById(R.id.video)).getVideoURIString());
    }

    @Test
    public void aStandaloneGalleryWithALineSharesThePageShownAndNewFilesReplaceThePages() throws Exception {
        String base = Content.start();
        App app = (App) RuntimeEnvironment.getApplication();
        List<? extends NewsItem> items = Content.firstChannelItems("Lajme");
        // opened from an inline gallery, which keeps its inline flag
        Bundle config = Screens.newsBundle();
        // With the inline flag and the line indicator both set, the standalone activity must still
        // share the page on screen.
        config.putBoolean(Config.EXTRA_GALLERY_SHOW_INLINE, true);
        config.putBoolean(Config.EXTRA_GALLERY_SHOW_LINE_INDICATOR, true);
        GalleryActivity gallery = open(new Intent(app, GalleryActivity.class).putExtra("providerTag", "Lajme")
                .putExtra("itemID", items.get(1).getId()).putExtra("is_standalone", true).putExtras(config));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_pager);
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE",
                Screens.sharedIntent(gallery).getStringExtra(Intent.EXTRA_TEXT));

        ((NewsFilesPagerAdapter) pager.getAdapter()).setData(items.get(0).getFiles());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page(pager(gallery), base + "/news/images/traffic.png");
    }

    @Test
    public void vimeoPreviewTakesTheApisThumbnail() throws Exception {
        Content.start();
        // the Vimeo API host reaches the stand-in server through the proxy setting
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
        App app = (App) RuntimeEnvironment.getApplication();
        NewsItem budget = Content.firstChannelItems("Lajme").get(1);
        ArrayList<Parcelable> files = new ArrayList<>();
        // Each file is cast to Parcelable so the list can travel in the fragment's arguments.
        for (Object file : budget.getFiles()) {
            files.add((Parcelable) file);
        }
        // a gallery shown inside another screen shows previews of its web pages
        Bundle extras = Screens.newsBundle();
        extras.putParcelableArrayList("files", files);
        extras.putParcelable("item", (Parcelable) budget);
        // Built from extras without is_standalone and hosted inside another screen, the fragment
        // shows previews for its web pages.
        GalleryPagerFragment inline = GalleryPagerFragment.newInstance(extras);
        Screens.Host host = Screens.host(inline);
        ((ViewPager) host.findViewById(R.id.gallery_pager)).setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NewsWebFragment vimeo = (NewsWebFragment) page(inline, "https://vimeo.com/76979871");
        WebView web = (WebView) vimeo.getView().findViewById(R.id.web);
        // the page has loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        final ImageView preview = (ImageView) vimeo.getView().findViewById(R.id.preview_image);
        // The test passes once the preview ImageView has a drawable, which is set only after the
        // thumbnail has come back through the proxied request.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.getDrawable() != null;
            }
        });
    }
}
