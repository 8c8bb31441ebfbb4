package ch.nth.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.android.fcm.exceptions.NetworkException;
import ch.nth.mediasegment.data.AppConfig;
import ch.nth.mediasegment.data.config.Common;
import ch.nth.mediasegment.fcm.FcmService;
import ch.nth.testing.Content;
import ch.nth.testing.Wait;
import stubserver.PushHandler;
import stubserver.StandInServer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application, whose shadow records the services started through it.
     */
    private Application app;
    private PushHandler server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers when the app starts; Robolectric leaves it to us
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ch.nth.mediasegment.firebaseinitprovider");
        Content.start();
        server = StandInServer.start().push();
        // as the main screen sets push up from the config
        Common common = AppConfig.get().getCommon();
        // Set before any test registers: runStartedService checks that the started intent targets
        // exactly this class.
        FcmApi.setFcmServiceClass(FcmService.class);
        FcmApi.setAppServerInfo(common.getPushBaseUrl(), common.getPushApiKey());
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Runs the service's next started command, as Android runs an IntentService. */
    private void runStartedService() {
        // Takes the oldest service intent recorded by the shadow application and fails unless it
        // targets FcmService; Robolectric only records startService, so without the next line the
        // command would never run.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FcmService.class.getName(), started.getComponent().getClassName());
        // Builds the service with that intent and drives create, then one start command with flags
        // 0 and start id 1, running the work Android would run for that start.
        Robolectric.buildService(FcmService.class, started).create().startCommand(0, 1);
    }

    /**
     * Submits the callable to a new single-thread executor and blocks on get, so the call runs on
     * another thread; an exception it throws reaches the test wrapped in an ExecutionException.
     */
    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private String registerThroughTheService() {
        FcmApi.register();
        runStartedService();
        // Read after the service has run; the wait below ends only once FcmPrefs has saved this
        // same value, which marks registration as finished.
        final String token = FirebaseInstanceId.getInstance().getToken();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token.equals(FcmPrefs.getRegisteredToken());
            }
        });
        return token;
    }

    @Test
    public void registerSendsTheTokenAndUnregisterDeletesIt() {
        String token = registerThroughTheService();
        // The server's record for the token holds the defaults sent at registration: language en
        // and the single category all.
        PushHandler.Registration registration = server.registration(token);
        assertEquals("en", registration.lang);
        assertEquals("[all]", registration.categories.toString());

        // Unregistration also goes through FcmService, so its started command has to be run here
        // as well.
        FcmApi.unregister();
        runStartedService();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null stored token marks unregistration as finished.
                return FcmPrefs.getRegisteredToken() == null;
            }
        });
        // A different token after deletion shows the Firebase instance id itself was reset, not
        // only the stored copy.
        assertNotEquals("a new token after the old one was deleted", token, FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void callsReachTheServerInBothForms() throws Exception {
        final String token = registerThroughTheService();
        // changeLanguage returns its CallResult directly, so it runs through offMain; the server's
        // record then shows sq.
        CallResult language = offMain(new Callable<CallResult>() {
            @Override
            public CallResult call() {
                return FcmApi.changeLanguage(FcmParamsFactory.getChangeLanguageParams("sq"));
            }
        });
        assertTrue(language.isSuccess());
        assertEquals("sq", server.registration(token).lang);

        // An array serves as a writable holder, since the anonymous listener can only capture
        // final locals.
        final CallResult[] async = new CallResult[2];
        // With a listener, addCategory returns at once and reports later, so the test polls until
        // the listener has stored a result.
        FcmApi.addCategory(FcmParamsFactory.getAddCategoryParams("sport"), new CallListener<CallResult>() {
            @Override
            public void onResult(CallResult result) {
                async[0] = result;
            }
        });
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return async[0] != null;
            }
        });
        assertTrue(async[0].isSuccess());
        // After adding sport the record holds all followed by sport; deleting all next leaves only
        // sport.
        assertEquals(Arrays.asList("all", "sport"), Arrays.asList(server.registration(token).categories.toArray()));
        assertTrue(offMain(new Callable<CallResult>() {
            @Override
            public CallResult call() {
                return FcmApi.deleteCategory(FcmParamsFactory.getDeleteCategoryParams("all"));
            }
        }).isSuccess());
        assertEquals("[sport]", server.registration(token).categories.toString());

        assertTrue(offMain(new Callable<CallResult>() {
            @Override
            public CallResult call() {
                // Sets the total badge to 5 and sport's badge to 3; only the second call's result
                // is checked here, and getBadgesInfo below reads both values back.
                FcmApi.resetBadge(FcmParamsFactory.getResetBadgeParams(5));
                return FcmApi.resetCategoryBadge(FcmParamsFactory.getResetCategoryBadgeParams("sport", 3));
            }
        }).isSuccess());
        final BadgesInfoCallResult[] badges = new BadgesInfoCallResult[1];
        FcmApi.getBadgesInfo(FcmParamsFactory.getBadgesInfoParams(), new CallListener<BadgesInfoCallResult>() {
            @Override
            public void onResult(BadgesInfoCallResult result) {
                badges[0] = result;
            }
        });
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badges[0] != null;
            }
        });
        assertEquals(5, badges[0].getBadgesInfo().getTotalBadgeCount());
        assertEquals(3, badges[0].getBadgesInfo().getBadgeCount("sport"));
    }

    @Test
    public void refusedCallsEndInErrors() throws Exception {
        registerThroughTheService();
        // A request built from the usual params but with the API key replaced by a wrong one is
        // refused, ending in a NetworkException.
        CallResult wrongKey = offMain(new Callable<CallResult>() {
            @Override
            public CallResult call() {
                return FcmApi.addCategory(FcmParamsFactory.getAddCategoryParams("sport").newBuilder()
                        .setAppServerApiKey("wrong").build());
            }
        });
        assertFalse(wrongKey.isSuccess());
        assertTrue(wrongKey.getError() instanceof NetworkException);

        StandInServer.stop();
        CallResult serverGone = offMain(new Callable<CallResult>() {
            @Override
            public CallResult call() {
                return FcmApi.resetBadge(FcmParamsFactory.getResetBadgeParams(1));
            }
        });
        assertFalse(serverGone.isSuccess());

        // Deleting the Firebase instance id leaves a token the server never registered; the server
        // is already stopped, so only the error's type tells this failure apart from the previous
        // one.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        CallResult newToken = offMain(new Callable<CallResult>() {
            @Override
            public CallResult call() {
                return FcmApi.resetBadge(FcmParamsFactory.getResetBadgeParams(1));
            }
        });
        assertTrue("a token the server has not seen is not sent",
                newToken.getError() instanceof ch.nth.android.fcm.exceptions.RegistrationException);
    }
}
