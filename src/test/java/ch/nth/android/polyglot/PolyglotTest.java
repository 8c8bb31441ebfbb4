/*
 * Tests the Polyglot translation lookup: entry values per language, the missing-value and
 * missing-entry policies, token substitution, module names matched as patterns within a module
 * set, and a facade that loads a module set over HTTP from a MockWebServer and later reads it back
 * from its cache without the server. setUp registers the application with AppContext, purges
 * HurlCache and starts the mock server; tearDown shuts it down.
 */
package ch.nth.android.polyglot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.android.polyglot.gson.DmsModule;
import ch.nth.android.polyglot.gson.DmsModuleSet;
import ch.nth.android.utils.appcontext.AppContext;
import ch.nth.networking.hauler.HurlCache;
import ch.nth.networking.hauler.Listener;
import ch.nth.networking.hauler.Result;
import ch.nth.testing.Wait;

import com.google.gson.Gson;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PolyglotTest {

    /**
     * One module named news with two entries: greeting, keyed by key, with an English value
     * holding the [NAME] token, an empty German value and a French one; and app_name, keyed by
     * app_key, whose only German value is empty. Tests use it as is, wrapped in a set, renamed or
     * with its text replaced.
     */
    private static final String MODULE = "{\"module\":\"news\",\"entries\":["
            + "{\"key\":\"greeting\",\"values\":{\"EN\":\"Hello [NAME]\",\"DE\":\"\",\"FR\":\"Bonjour\"}},"
            + "{\"app_key\":\"app_name\",\"values\":{\"DE\":\"\"}}]}";

    /**
     * JUnit makes a new test instance for each test, so each test gets its own mock server.
     */
    private final MockWebServer server = new MockWebServer();

    /** A facade as an app would subclass it. */
    public static class NewsFacade extends DmsModuleSetPolyglotFacade {
        @Override
        protected String getDmsCredential() {
            return "cred";
        }

        @Override
        protected String getDmsSecret() {
            return "secret";
        }

        @Override
        protected String getModuleName() {
            return "news";
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        // Purged so a response cached by an earlier test cannot answer in place of the mock
        // server.
        HurlCache.purge();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void lookupGoesFromEntryToFallbackLanguageToResource() {
        // Values are not persisted, and both language fallback and resource fallback are enabled;
        // the lookups below trace each step.
        PolyglotConfig config = new PolyglotConfig.Builder().setContext(RuntimeEnvironment.getApplication())
                .setPersistValues(false)
                .setMissingValuePolicies(EnumSet.of(MissingValuePolicy.LANGUAGE_FALLBACK, MissingValuePolicy.RESOURCE_FALLBACK))
                .build();
        Polyglot polyglot = new Polyglot(config);
        polyglot.setModule(new Gson().fromJson(MODULE, DmsModule.class));

        // With no language argument the English value is chosen, and Token.get replaces [NAME]
        // with Ann, giving Hello Ann.
        assertEquals("Hello Ann", polyglot.getString("greeting", Token.get("[NAME]", "Ann")));
        assertEquals("Bonjour", polyglot.getString("greeting", "FR"));
        // The German value is an empty string, which counts as missing, so the English value is
        // returned with [NAME] kept, since no token is passed.
        assertEquals("empty value, fallback language", "Hello [NAME]", polyglot.getString("greeting", "DE"));
        // app_name's German value is empty as well, and here the lookup falls through to the app's
        // string resource of that name.
        assertEquals("empty value, resource of the entry's name", "Lajmpress", polyglot.getString("app_name", "DE"));
        // A fresh Polyglot with no module at all still resolves app_name from the resource.
        assertEquals("no entry, resource by name", "Lajmpress", new Polyglot(config).getString("app_name"));
        // Unknown and empty keys both give an empty string, not null.
        assertEquals("", polyglot.getString("no_such_key"));
        assertEquals("", polyglot.getString(""));

        // newBuilder starts from the existing config; with MissingEntryPolicy.NONE a key that has
        // no entry yields an empty string.
        Polyglot strict = new Polyglot(config.newBuilder().setMissingEntryPolicy(MissingEntryPolicy.NONE).build());
        assertEquals("", strict.getString("settings_title_unknown"));
    }

    @Test
    public void tokensReplaceInOrder() {
        // Traced on "[A] [B] [C]": [A] becomes "[B]", giving "[B] [B] [C]"; then [B] becomes "b",
        // giving "b b [C]"; the empty-key token changes nothing; and [C] with a null value is
        // removed, giving "b b ".
        Token[] tokens = new Token.Builder().addToken("[A]", "[B]").addToken("[B]", "b").addToken("", "x")
                .addToken("[C]", null).build();
        assertEquals("b b ", Token.replace("[A] [B] [C]", tokens));
    }

    @Test
    public void aModuleNameIsAPatternAndANamelessModuleIsSkipped() {
        // The first module has a null name and is skipped; the second is MODULE renamed to the
        // pattern ne.*, which matches news as a regular expression and does not match weather.
        DmsModuleSet set = new Gson().fromJson("{\"total\":2,\"data\":[{\"module\":null,\"entries\":[]},"
                + MODULE.replace("\"news\"", "\"ne.*\"") + "]}", DmsModuleSet.class);
        assertEquals("ne.*", set.getModule("news").getName());
        assertNull(set.getModule("weather"));
    }

    @Test
    public void facadeLoadsFromServerThenFromItsCache() throws Exception {
        String url = server.url("/translations").toString();
        // MockWebServer answers in the order queued: the first load gets the original greeting,
        // the second gets the greeting replaced by Hi.
        server.enqueue(new MockResponse().setBody("{\"total\":1,\"data\":[" + MODULE + "]}"));
        server.enqueue(new MockResponse().setBody("{\"total\":1,\"data\":["
                + MODULE.replace("Hello [NAME]", "Hi") + "]}"));

        final NewsFacade facade = new NewsFacade();
        // setup takes the type to parse and the URL; nothing is fetched until request is called.
        facade.setup(RuntimeEnvironment.getApplication(), DmsModuleSet.class, url);
        requestAndWait(facade);
        assertEquals("Hello [NAME]", facade.get().getString("greeting"));
        requestAndWait(facade);
        assertEquals("a newer module replaces the old one", "Hi", facade.get().getString("greeting"));

        // With the server shut down, a new facade with the same URL reads the last loaded set from
        // the cache, where greeting is Hi.
        server.shutdown();
        NewsFacade offline = new NewsFacade();
        offline.setup(RuntimeEnvironment.getApplication(), DmsModuleSet.class, url);
        assertEquals("Hi", offline.get().getString("greeting"));
        // takeRequest returns the recorded requests in order, so this checks the first load's
        // Authorization header against NewsFacade's credential and secret.
        assertTrue(facadeHeader().startsWith("ApiKey cred:secret"));
    }

    private String facadeHeader() {
        try {
            // takeRequest waits for a recorded request; an interrupt is turned into an
            // AssertionError so the helper needs no throws clause.
            return server.takeRequest().getHeader("Authorization");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts a request and polls until the listener reports a successful result; a failed result
     * leaves done false, so the wait does not end on failure.
     */
    private static void requestAndWait(PolyglotFacade<DmsModuleSet> facade) {
        final boolean[] done = new boolean[1];
        facade.request(new Listener<DmsModuleSet>() {
            @Override
            public void onResult(Result<DmsModuleSet> result) {
                done[0] = result.isSuccess();
            }
        });
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }
}
