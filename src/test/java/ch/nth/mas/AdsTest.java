package ch.nth.mas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ch.nth.news.layout4.fragments.NewsChannelFragment;
import ch.nth.reporter.layout4.ReporterFragment;
import ch.nth.testing.Content;
import ch.nth.testing.Screens;
import ch.nth.testing.Wait;
import stubserver.StandInServer;

import com.beldabex.android.mas.MASLayout;

import org.nexage.sourcekit.mraid.MRAIDView;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Polls until Screens.find sees a view of the type under parent, then finds it again to return
     * it; finding right after a slot is created could still return null.
     */
    private static <T extends View> T waitForChild(final ViewGroup parent, final Class<T> type) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.find(parent, type) != null;
            }
        });
        return Screens.find(parent, type);
    }

    private static Screens.Host place(View ad) {
        // setup drives the host through create, start and resume, so the ad ends up in a resumed
        // activity.
        Screens.Host host = Robolectric.buildActivity(Screens.Host.class).setup().get();
        FrameLayout content = new FrameLayout(host);
        host.setContentView(content);
        content.addView(ad);
        return host;
    }

    /** The adapter the slot chose for its ad, or null before it asks for one. */
    private static Object adapterOf(AdView slot) throws Exception {
        // The field is private to AdView; if it were renamed, getDeclaredField would throw
        // NoSuchFieldException.
        java.lang.reflect.Field adapter = AdView.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        return adapter.get(slot);
    }

    private static void tap(View view) {
        // Both events share the down time and the point (5, 5), and the up comes 50 ms after the
        // down, so the view sees one short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void bannerIsFetchedShownAndOpensItsPage() throws Exception {
        String base = Content.start();
        // This first slot, on a host that was never set up, only lends its Context to the slot
        // that is actually placed.
        MASLayout slot = new MASLayout(Robolectric.buildActivity(Screens.Host.class).get(), "x");
        Screens.Host host = place(new MASLayout(slot.getContext(), "news_article_banner", base + "/mas/mas-config.plist"));
        WebView banner = waitForChild((ViewGroup) host.findViewById(android.R.id.content), WebView.class);
        assertTrue(shadowOf(banner).getLastLoadData().data.contains("Stand-in banner ad"));

        tap(banner);
        // The tap starts MasActivity with the creative's landing page in extra_url; building that
        // activity from the intent then loads the same URL into its WebView.
        Intent click = shadowOf(host).getNextStartedActivity();
        assertEquals(MasActivity.class.getName(), click.getComponent().getClassName());
        assertEquals(base + "/mas/creative/landing.html", click.getStringExtra("extra_url"));
        MasActivity page = Robolectric.buildActivity(MasActivity.class, click).setup().get();
        assertEquals(base + "/mas/creative/landing.html",
                shadowOf(Screens.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void failedAdFallsBackAndMraidPositionsFloatUntilClosed() throws Exception {
        String base = Content.start();
        Screens.Host host = Robolectric.buildActivity(Screens.Host.class).setup().get();
        MASLayout slot = new MASLayout(host, "demo_fallback", base + "/mas/mas-config.plist");
        host.setContentView(slot);
        // The demo_fallback slot's WebView holds the fallback creative instead of a primary ad.
        WebView fallback = waitForChild(slot, WebView.class);
        assertTrue(shadowOf(fallback).getLastLoadData().data.contains("Stand-in fallback ad"));

        for (String position : new String[] {"demo_top", "demo_bottom", "demo_fullscreen"}) {
            Screens.Host screen = Robolectric.buildActivity(Screens.Host.class).setup().get();
            screen.setContentView(new MASLayout(screen, position, base + "/mas/mas-config.plist"));
            ViewGroup root = (ViewGroup) screen.findViewById(android.R.id.content);
            MRAIDView ad = waitForChild(root, MRAIDView.class);
            WebView creative = Screens.find(ad, WebView.class);
            shadowOf(creative).getWebViewClient().shouldOverrideUrlLoading(creative, "mraid://close");
            // Idled so that main-thread work queued by the close has run before the check.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertEquals(position + " closed", null, Screens.find(root, MRAIDView.class));
        }
    }

    @Test
    public void aHiddenSlotLoadsNothingAndAnImageAdShowsAsAnImage() throws Exception {
        String base = Content.start();
        Screens.Host screen = Robolectric.buildActivity(Screens.Host.class).setup().get();
        FrameLayout content = new FrameLayout(screen);
        screen.setContentView(content);
        MASLayout slot = new MASLayout(screen, "news_article_bottom", base + "/mas/mas-config.plist");
        content.addView(slot);
        // the slot asks for its config, and is taken away before the answer
        ShadowLooper.idleMainLooper();
        content.removeView(slot);
        MASLayout shown = new MASLayout(screen, "news_article_bottom", base + "/mas/mas-config.plist");
        content.addView(shown);
        // Waiting for the second slot's ad and then settling lets pending work finish, so a null
        // adapter on the removed slot means it never asked for an ad.
        waitForChild(shown, WebView.class);
        Wait.settle();
        assertNull("the taken slot asks for no ad", adapterOf(slot));

        Screens.Host host = place(new MASLayout(screen, "demo_image", base + "/mas/mas-config.plist"));
        WebView image = waitForChild((ViewGroup) host.findViewById(android.R.id.content), WebView.class);
        // The image ad is shown in a WebView as an inline base64 PNG data URI.
        assertTrue(shadowOf(image).getLastLoadData().data.contains("src=\"data:image/png;base64,"));
    }

    @Test
    public void admobAdIsHandedToTheRealSdk() throws Exception {
        String base = Content.start();
        // A separate config plist sets up AdMob; the slot is built on one host and then placed in
        // another by place.
        MASLayout slot = new MASLayout(Robolectric.buildActivity(Screens.Host.class).setup().get(), "admob_test",
                base + "/mas/mas-config-admob.plist");
        place(slot);
        final AdView ad = slot;
        // Polls by reflection until the slot has chosen the AdMob adapter.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return adapterOf(ad) instanceof ch.nth.mas.mediation.AdMobAdapter;
            }
        });
        com.google.android.gms.ads.AdView banner = (com.google.android.gms.ads.AdView)
                ((ch.nth.mas.mediation.AdMobAdapter) adapterOf(slot)).getAdView();
        // The unit id on the SDK's AdView shows the one the mediation passed through.
        assertEquals("ca-app-pub-3940256099942544/6300978111", banner.getAdUnitId());
        // the SDK's answer: the ad has arrived
        banner.getAdListener().onAdLoaded();
        // After onAdLoaded, the SDK's AdView must appear under the slot.
        waitForChild(slot, com.google.android.gms.ads.AdView.class);
    }

    @Test
    public void newsAndReporterScreensShowTheirSlots() throws Exception {
        Content.start();
        long lajme = Content.firstChannel("Lajme").getId();
        Screens.Host list = Screens.host(NewsChannelFragment.newInstance("Lajme", lajme, Screens.newsConfig()));
        // The list screen's interactive container holds a MASLayout at once, and a WebView ad
        // appears in it later.
        ViewGroup interactive = (ViewGroup) list.findViewById(ch.nth.news.layout4.R.id.mas_container_interactive);
        assertTrue(Screens.find(interactive, MASLayout.class) != null);
        waitForChild(interactive, WebView.class);

        Screens.Host reporter = Screens.host(ReporterFragment.newInstance("desk@example.com", "reporter_banner"));
        // The reporter screen's mas_container likewise has to receive a WebView ad.
        waitForChild((ViewGroup) reporter.findViewById(ch.nth.reporter.layout4.R.id.mas_container), WebView.class);
    }
}
