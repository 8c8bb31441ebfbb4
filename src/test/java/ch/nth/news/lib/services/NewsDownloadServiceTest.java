/*
 * Follows a download request from broadcast to cached files. The receiver turns the broadcast into
 * a service start, which Robolectric only records. The test then builds the service from that
 * recorded intent and polls the OkNet cache until the selected channel's media is stored and no
 * jobs remain.
 */
package ch.nth.news.lib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.news.lib.receivers.NewsDownloadReceiver;
import ch.nth.oknet.OkNet;
import ch.nth.testing.Content;
import ch.nth.testing.Wait;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDownloadServiceTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void selectedCategoriesAreDownloadedForOffline() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String base = Content.start();
        ArrayList<String> selected = new ArrayList<>();
        // Only the first NEWS channel is selected, passed as its id in string form.
        selected.add(Long.toString(Content.firstChannel("NEWS").getId()));

        Intent broadcast = new Intent(app, NewsDownloadReceiver.class)
                .putExtra("providerTag", "NEWS")
                .putStringArrayListExtra(NewsDownloadService.EXTRA_CATEGORIES_SELECTED, selected);
        new NewsDownloadReceiver().onReceive(app, broadcast);
        // The receiver must have started exactly this service class; the started intent carries
        // the extras on to the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NewsDownloadService.class.getName(), started.getComponent().getClassName());
        final NewsDownloadService service = Robolectric.buildService(NewsDownloadService.class, started)
                .create().startCommand(0, 1).get();

        final OkNet okNet = OkNet.with(app);
        // Downloads run off the main thread, so the test polls until both media files are cached
        // and the service reports zero jobs left.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return okNet.getCachedFile(base + "/news/video/clip.mp4") != null
                        && okNet.getCachedFile(base + "/news/images/parliament.png") != null
                        && service.getJobsLeft() == 0;
            }
        });
        assertNotNull(okNet.getCachedFile(base + "/news/feeds/lajme.xml"));
        assertNotNull(okNet.getCachedFile(base + "/news/images/bridge_thumb.png"));
        // An image from content outside the selection must not be cached.
        assertNull("not selected", okNet.getCachedFile(base + "/news/images/stadium.png"));
        assertTrue(service.getLastDownload().getTime() > 0);
        // The stored time may be written after the jobs finish, so it gets its own wait.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getSharedPreferences("download_service", Context.MODE_PRIVATE).getLong("last_download_time", 0) > 0;
            }
        });
    }
}
