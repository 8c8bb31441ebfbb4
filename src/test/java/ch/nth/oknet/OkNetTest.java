/*
 * Tests OkNet's enqueue path against a MockWebServer: parsing, callback policies, cache fallback
 * and client options. Each test queues canned responses and sends requests through fetch. fetch
 * hands a Recorder as the callback and waits until a given number of deliveries or failures
 * arrive. Checks about redelivery use the server's request count and Wait.settle, so a late second
 * callback would be seen before the assertion.
 */
package ch.nth.oknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.oknet.parser.GsonResponseParser;
import ch.nth.oknet.parser.StringResponseParser;
import ch.nth.testing.Wait;

import com.squareup.okhttp.OkExtensionsUtil;
import com.squareup.okhttp.OkHttpClientOptions;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class OkNetTest {

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh server, started in setUp
     * and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private OkNet okNet;
    private String url;

    /** Records what OkNet delivers on the main thread. */
    private static class Recorder<T> implements ResponseCallback<T> {
        final List<T> data = new ArrayList<>();
        final List<Response> responses = new ArrayList<>();
        final List<Exception> failures = new ArrayList<>();

        @Override
        public void onResponse(Response response, T parsed) {
            responses.add(response);
            data.add(parsed);
        }

        @Override
        public void onFailure(Request request, Exception failure) {
            failures.add(failure);
        }

        /**
         * Counts data and failures together, so a wait ends on either outcome; n=2 waits for a
         * cached and then a network delivery.
         */
        Callable<Boolean> count(final int n) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return data.size() + failures.size() >= n;
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        // The client is installed before OkNet.with so that the instance used here is built on the
        // default client.
        OkNet.setClient(OkUtils.createDefaultClient(RuntimeEnvironment.getApplication()));
        okNet = OkNet.with(RuntimeEnvironment.getApplication());
        server.start();
        url = server.url("/feed").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Passing null options leaves the choice of options to OkNet's defaults.
     */
    private <T> Recorder<T> fetch(com.squareup.okhttp.Request request, ch.nth.oknet.parser.ResponseParser<T> parser,
            OkHttpClientOptions options, int expected) {
        Recorder<T> recorder = new Recorder<>();
        okNet.enqueue(request, parser, recorder, options);
        Wait.until(recorder.count(expected));
        return recorder;
    }

    private Request get() {
        return new Request.Builder().url(url).build();
    }

    @Test
    public void enqueueParsesOffMainAndCallsBack() {
        server.enqueue(new MockResponse().setBody("{\"title\":\"News\"}"));
        // The empty second body must reach onFailure, not onResponse with a null value.
        server.enqueue(new MockResponse().setBody(""));
        Recorder<Map> parsed = fetch(get(), new GsonResponseParser<>(Map.class), null, 1);
        assertEquals("News", parsed.data.get(0).get("title"));

        Recorder<Map> empty = fetch(get(), new GsonResponseParser<>(Map.class), null, 1);
        assertEquals(1, empty.failures.size());
        assertTrue(empty.data.isEmpty());
    }

    @Test
    public void cacheFirstPolicyRedeliversOnlyChangedResponses() {
        OkHttpClientOptions redeliver = OkHttpClientOptions.defaultOptions().newBuilder()
                .callbackPolicy(OkHttpClientOptions.CALLBACK_CACHE_FIRST_REDELIVER_NETWORK).build();
        server.enqueue(new MockResponse().setBody("v1").setHeader("ETag", "\"1\""));
        server.enqueue(new MockResponse().setBody("v2").setHeader("ETag", "\"2\""));
        server.enqueue(new MockResponse().setResponseCode(304).setHeader("ETag", "\"2\""));

        // With nothing cached, one delivery of v1 is expected; settling first makes sure no second
        // one follows.
        Recorder<String> first = fetch(get(), new StringResponseParser(), redeliver, 1);
        Wait.settle();
        assertEquals("[v1]", first.data.toString());

        // The cache now holds v1 and the network answers v2 with a new ETag, so both are
        // delivered, cached first.
        Recorder<String> changed = fetch(get(), new StringResponseParser(), redeliver, 2);
        assertEquals("[v1, v2]", changed.data.toString());

        // The server answers 304 for the cached v2, so only the cached copy is delivered. The wait
        // on the third request proves the network was still asked.
        Recorder<String> same = fetch(get(), new StringResponseParser(), redeliver, 1);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequestCount() == 3;
            }
        });
        Wait.settle();
        assertEquals("[v2]", same.data.toString());

        // With DO_NOT_REDELIVER the network is still hit (request four serves v3), yet only the
        // cached v2 reaches the callback.
        OkHttpClientOptions once = redeliver.newBuilder()
                .callbackPolicy(OkHttpClientOptions.CALLBACK_CACHE_FIRST_DO_NOT_REDELIVER).build();
        server.enqueue(new MockResponse().setBody("v3").setHeader("ETag", "\"3\""));
        Recorder<String> cachedOnly = fetch(get(), new StringResponseParser(), once, 1);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequestCount() == 4;
            }
        });
        Wait.settle();
        assertEquals("[v2]", cachedOnly.data.toString());
    }

    @Test
    public void fallsBackToTheCacheWhenTheServerIsGone() throws Exception {
        server.enqueue(new MockResponse().setBody("stored").setHeader("ETag", "\"s\""));
        fetch(get(), new StringResponseParser(), null, 1);
        // The response body is stored as a file; a URL never fetched has no cached file.
        File cached = okNet.getCachedFile(url);
        assertNotNull(cached);
        assertEquals("stored", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
        assertNull(okNet.getCachedFile(server.url("/other").toString()));

        // With the server gone, the default options answer from the cache and mark the response
        // with the fallback header.
        server.shutdown();
        Recorder<String> offline = fetch(get(), new StringResponseParser(), null, 1);
        assertEquals("[stored]", offline.data.toString());
        assertEquals(OkExtensionsUtil.CACHE_FALLBACK_HEADER_VALUE,
                offline.responses.get(0).header(OkExtensionsUtil.CACHE_FALLBACK_HEADER));

        // Turning fallback off makes the same request fail.
        OkHttpClientOptions remote = OkHttpClientOptions.defaultOptions().newBuilder().fallbackToCacheOnError(false).build();
        Recorder<String> remoteOnly = fetch(get(), new StringResponseParser(), remote, 1);
        assertEquals(1, remoteOnly.failures.size());
    }

    @Test
    public void clientClonesKeepTheirOptions() {
        // The download client keeps the normal callback policy and cache fallback, and shares its
        // cache with the plain client clone.
        assertTrue(OkExtensionsUtil.getClientOptions(okNet.getClientClone()).isFallbackToCacheOnError());
        OkHttpClientOptions download = OkExtensionsUtil.getClientOptions(okNet.getDownloadClient());
        assertEquals(OkHttpClientOptions.CALLBACK_NORMAL, download.getCallbackPolicy());
        assertTrue(download.isFallbackToCacheOnError());
        assertEquals(okNet.getClientClone().getCache(), okNet.getDownloadClient().getCache());
    }
}
