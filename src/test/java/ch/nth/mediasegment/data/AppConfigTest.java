package ch.nth.mediasegment.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.android.simpleplist.task.AppConfigFacade;
import ch.nth.android.simpleplist.task.Interceptor;
import ch.nth.android.utils.appcontext.AppContext;
import ch.nth.mediasegment.R;
import ch.nth.networking.hauler.HurlCache;
import ch.nth.networking.hauler.HurlRequestInfo;
import ch.nth.networking.hauler.RequestInfo;
import ch.nth.networking.hauler.Result;
import ch.nth.networking.hauler.SimpleRequestInfo;
import ch.nth.testing.Content;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private String url;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.set(app);
        HurlCache.purge();
        StandInServer.start();
        url = app.getString(R.string.config_url);
        AppConfig.setup(url);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** The source that answered: the last request info of a successful result. */
    private static String requestAndWait() {
        Result<PlistConfig> result = Content.requestConfig();
        assertTrue(result.isSuccess());
        List<RequestInfo> infos = result.getRequestsInfo();
        // Infos record every attempt in order, so the last one is the source that succeeded; an
        // empty list would throw here.
        RequestInfo last = infos.get(infos.size() - 1);
        // Any non-network answer is a SimpleRequestInfo whose type names the source, such as
        // "CacheRequest" or "AssetsRequest".
        return last instanceof HurlRequestInfo ? "network" : ((SimpleRequestInfo) last).getRequestType();
    }

    @Test
    public void requestGoesFromServerToCacheToAsset() throws Exception {
        assertEquals("network", requestAndWait());
        // start is called here for its base URL, which the served config writes into the module
        // URLs.
        String base = StandInServer.start().getBase();
        assertEquals(base + "/news/channels.xml", AppConfig.get().getGenericNewsModule().getMainUrl());
        assertEquals(base + "/push/", AppConfig.get().getCommon().getPushBaseUrl());

        // With the server stopped, the response the first request cached answers; its version "1"
        // differs from the asset's "0".
        StandInServer.stop();
        assertEquals("CacheRequest", requestAndWait());
        assertEquals("1", AppConfig.get().getVersion());

        // Purging the cache leaves only the bundled asset.
        HurlCache.purge();
        assertEquals("AssetsRequest", requestAndWait());
        assertEquals("0", AppConfig.get().getVersion());
        assertEquals("dd.MM.yyyy HH:mm", AppConfig.get().getCommon().getDateFormat());
    }

    @Test
    public void getAnswersWithoutTheNetwork() {
        StandInServer.stop();
        final List<Boolean> seen = new ArrayList<>();
        // A fresh facade with an interceptor records how each result is delivered.
        AppConfigFacade<PlistConfig> facade = new AppConfigFacade<>(PlistConfig.class);
        facade.setup(url);
        facade.addInterceptor(new Interceptor<PlistConfig>() {
            @Override
            public void intercept(PlistConfig result, boolean isAsync) {
                seen.add(isAsync);
            }
        });
        assertEquals("the bundled asset", "0", facade.get().getVersion());
        // A single false entry means get answered once, synchronously, from the asset.
        assertEquals("[false]", seen.toString());
    }
}
