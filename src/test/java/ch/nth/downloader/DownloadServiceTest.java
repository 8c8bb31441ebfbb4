/*
 * Tests DownloadService as a started service: the intent carries either URL strings or Parcelable
 * downloadables, onStartCommand queues a job for each, and the test polls getJobsLeft until it
 * reaches zero. A MockWebServer serves the bodies, and results are checked through the events a
 * registered DownloadListener records and through the files OkNet has cached for each URL.
 */
package ch.nth.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.nthrss.Rss;
import ch.nth.oknet.OkNet;
import ch.nth.testing.Wait;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Listener callbacks recorded as "kind url" strings and checked with contains, so the order of
     * events across the two downloads does not matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * A field rather than a local, so the listener stays reachable for as long as the downloads
     * run.
     */
    private DownloadListener listener;

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadsUrlsIntoTheCacheAndTellsListeners() {
        // 40000 'x' characters give a 40000-byte body, the total the final progress event has to
        // report.
        char[] body = new char[40000];
        java.util.Arrays.fill(body, 'x');
        // Responses go out in the order requests arrive, not by path: first the 40000-byte body
        // with an ETag, then a 500.
        server.enqueue(new MockResponse().setBody(new String(body)).setHeader("ETag", "\"a\""));
        server.enqueue(new MockResponse().setResponseCode(500));
        final String ok = server.url("/big").toString();
        String failing = server.url("/broken").toString();

        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // the service holds its listeners weakly, as a screen that listens holds itself
        listener = new DownloadListener() {
            @Override
            public void onDownloadStarted(Downloadable item) {
                events.add("started " + item.getDownloadUrl());
            }

            @Override
            public void onDownloadProgress(Downloadable item, long progress, long total) {
                // Only the final progress call, where progress equals total, is recorded, so a
                // finished download adds one progress entry however many chunks it took.
                if (progress == total) {
                    events.add("progress " + item.getDownloadUrl() + " " + total);
                }
            }

            @Override
            public void onDownloadCompleted(Downloadable item) {
                events.add("completed " + item.getDownloadUrl());
            }

            @Override
            public void onDownloadFailed(Downloadable item) {
                events.add("failed " + item.getDownloadUrl());
            }
        };
        service.addListener(listener);
        ArrayList<String> urls = new ArrayList<>();
        urls.add(ok);
        urls.add(failing);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putStringArrayListExtra(DownloadService.EXTRA_URLS, urls);
        // onStartCommand is called directly with flags 0 and start id 1; both jobs are already
        // counted when it returns, before either download has finished.
        service.onStartCommand(intent, 0, 1);
        assertEquals(2, service.getJobsTotal());

        final DownloadService running = service;
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return running.getJobsLeft() == 0;
            }
        });
        assertTrue(events.toString(), events.contains("started " + ok));
        assertTrue(events.toString(), events.contains("progress " + ok + " 40000"));
        assertTrue(events.toString(), events.contains("completed " + ok));
        assertTrue(events.toString(), events.contains("failed " + failing));
        // A cached file for the URL shows the body was stored under that URL.
        assertNotNull(OkNet.with(RuntimeEnvironment.getApplication()).getCachedFile(ok));
    }

    @Test
    public void downloadablesInTheIntentAreQueued() throws Exception {
        server.enqueue(new MockResponse().setBody("image"));
        String url = server.url("/a.png").toString();
        // Parses a one-item RSS document, non-strict so unmapped elements are ignored, whose
        // enclosure points at the mock URL; the item's first file is the NewsFile handed to the
        // service.
        NewsFile file = new Persister().read(Rss.class, "<rss><channel><item><guid>a</guid><title>t</title><link>l</link><enclosure url=\""
                + url + "\" type=\"image/png\"/></item></channel></rss>", false).channel.getItems().get(0).getFiles().get(0);

        final DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra(DownloadService.EXTRA_DOWNLOADABLES, new Parcelable[] {file}), 0, 1);
        assertEquals(1, service.getJobsTotal());
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.getJobsLeft() == 0;
            }
        });
        assertNotNull(OkNet.with(RuntimeEnvironment.getApplication()).getCachedFile(url));
    }
}
