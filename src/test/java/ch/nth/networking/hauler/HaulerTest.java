/*
 * Tests the Hauler networking library against a MockWebServer. It covers the network, cache and
 * asset fallback chain, asynchronous delivery and cancelling, request method, headers and body,
 * error reporting, and a stream parser that leaves the body in the cache. Blocking calls run
 * through offMain on a worker thread, and their results are then checked on the test thread. setUp
 * purges HurlCache so every test starts with no cached responses, and the server serves enqueued
 * responses in the order they are queued.
 */
package ch.nth.networking.hauler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.android.utils.appcontext.AppContext;
import ch.nth.networking.hauler.toolbox.StreamConsumerParser;
import ch.nth.networking.hauler.toolbox.StringParser;
import ch.nth.testing.Wait;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HaulerTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();
    private String url;

    @Before
    public void setUp() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        HurlCache.purge();
        server.start();
        url = server.url("/data").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static <T> T offMain(Callable<T> work) throws Exception {
        // Submits the work to a new single-thread executor and blocks on its result; an exception
        // thrown by the work surfaces wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private Result<String> getNetworkCacheAsset() throws Exception {
        return offMain(new Callable<Result<String>>() {
            @Override
            public Result<String> call() {
                // Cache fallback is off on the network request, so the cache answers only through
                // the separate CacheRequest, giving the order network, cache, asset.
                return Hauler.get(new StringParser(),
                        new HurlRequest.Builder().setUrl(url).setCacheFallback(false).build(),
                        CacheRequest.create(url), AssetsRequest.create("plist/application-settings.plist"));
            }
        });
    }

    @Test
    public void getTriesNetworkThenCacheThenAsset() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        Result<String> network = getNetworkCacheAsset();
        assertEquals("hello", network.getData());
        assertTrue(network.getRequestsInfo().get(0) instanceof HurlRequestInfo);

        // The first call cached "hello", so with the server down the cache answers; after the
        // purge only the XML asset is left.
        server.shutdown();
        Result<String> cached = getNetworkCacheAsset();
        assertEquals("hello", cached.getData());
        assertEquals("CacheRequest", ((SimpleRequestInfo) cached.getRequestsInfo().get(0)).getRequestType());

        HurlCache.purge();
        Result<String> asset = getNetworkCacheAsset();
        assertTrue(asset.getData().startsWith("<?xml"));
        assertEquals("AssetsRequest", ((SimpleRequestInfo) asset.getRequestsInfo().get(0)).getRequestType());

        // Both sources fail, and each attempt leaves an info entry, the second carrying its error.
        Result<String> none = Hauler.get(new StringParser(), CacheRequest.create(url), AssetsRequest.create("no/such.asset"));
        assertFalse(none.isSuccess());
        List<RequestInfo> infos = none.getRequestsInfo();
        assertEquals(2, infos.size());
        assertNotNull(infos.get(1).getError());
    }

    @Test
    public void requestDeliversOnMainThreadUnlessCancelled() {
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("second"));
        final List<String> delivered = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        Listener<String> listener = new Listener<String>() {
            @Override
            public void onResult(Result<String> result) {
                delivered.add(result.getData());
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        int marker = Hauler.request(listener, new StringParser(), new HurlRequest.Builder().setUrl(url).build());
        // Each request returns a marker of at least one, which cancel takes.
        assertTrue(marker >= 1);
        // The cancelled request still reaches the server, giving two recorded requests, but its
        // result must never reach the listener.
        Hauler.cancel(Hauler.request(listener, new StringParser(), new HurlRequest.Builder().setUrl(url).build()));

        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !delivered.isEmpty() && server.getRequestCount() == 2;
            }
        });
        // Gives a late delivery of the cancelled result time to show up before the count is
        // checked.
        Wait.settle();
        assertEquals(1, delivered.size());
        assertTrue(onMain.get(0));
    }

    @Test
    public void requestSendsHeadersAndBodyAndReportsErrors() throws Exception {
        server.enqueue(new MockResponse().setBody("created"));
        // Served to the second request, so that one receives the 404.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        Result<String> posted = offMain(new Callable<Result<String>>() {
            @Override
            public Result<String> call() {
                return new HurlRequest.Builder().setUrl(url).setRequestMethod("PUT")
                        .addHeader("X-Key", "k1").setBody("{\"a\":1}").build().execute(new StringParser());
            }
        });
        assertEquals("created", posted.getData());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("PUT", recorded.getMethod());
        assertEquals("k1", recorded.getHeader("X-Key"));
        assertEquals("{\"a\":1}", recorded.getBody().readUtf8());

        Result<String> missing = offMain(new Callable<Result<String>>() {
            @Override
            public Result<String> call() {
                // setDumpErrorStream makes the error body "gone" available from the request info.
                return new HurlRequest.Builder().setUrl(url).setDumpErrorStream(true).build().execute(new StringParser());
            }
        });
        assertNull(missing.getData());
        HurlRequestInfo info = (HurlRequestInfo) missing.getRequestsInfo().get(0);
        assertEquals(404, info.getResponseCode());
        assertEquals("gone", info.getErrorResponse());
        // After these requests the url has no cache file.
        assertFalse("errors are not cached", HurlCache.getCachedFile(url).exists());
    }

    @Test
    public void streamConsumerLeavesTheBodyInTheCache() throws Exception {
        server.enqueue(new MockResponse().setBody("file body"));
        Result<File> result = offMain(new Callable<Result<File>>() {
            @Override
            public Result<File> call() {
                // The stream parser writes the body into the cache file for the url and returns
                // that file as its data.
                return new HurlRequest.Builder().setUrl(url).build().execute(new StreamConsumerParser(url));
            }
        });
        assertEquals(HurlCache.getCachedFile(url), result.getData());
        assertEquals("file body", new String(java.nio.file.Files.readAllBytes(result.getData().toPath()), "UTF-8"));
    }
}
