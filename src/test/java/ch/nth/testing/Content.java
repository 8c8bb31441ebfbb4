package ch.nth.testing;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import ch.nth.mediasegment.data.AppConfig;
import ch.nth.mediasegment.data.PlistConfig;
import ch.nth.networking.hauler.Listener;
import ch.nth.news.lib.NewsApp;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.networking.hauler.Result;
import stubserver.StandInServer;

/**
 * Starts the stand-in server and loads the app config from it, as the splash screen does.
 */
public final class Content {

    private Content() {
    }

    /** @return the server's base address */
    public static String start() throws Exception {
        StandInServer.start();
        assertTrue(requestConfig().isSuccess());
        return StandInServer.start().getBase();
    }

    /** The first news channel of the provider with the tag, loaded as the main screen loads it. */
    public static NewsCategory firstChannel(String providerTag) {
        Answer<List<? extends NewsCategory>> categories = new Answer<>();
        ((NewsApp) RuntimeEnvironment.getApplication()).getNewsProvider(providerTag).getCategories(false, false, categories);
        return categories.get().get(0);
    }

    /** The items of the first news channel, loaded through the provider with the tag. */
    public static List<? extends NewsItem> firstChannelItems(String providerTag) {
        Answer<List<? extends NewsItem>> items = new Answer<>();
        ((NewsApp) RuntimeEnvironment.getApplication()).getNewsProvider(providerTag)
                .getItemsForCategoryId(firstChannel(providerTag).getId(), false, false, items);
        return items.get();
    }

    /** Requests the config as the splash screen does and waits for the result. */
    public static Result<PlistConfig> requestConfig() {
        final List<Result<PlistConfig>> results = new ArrayList<>();
        AppConfig.request(new Listener<PlistConfig>() {
            @Override
            public void onResult(Result<PlistConfig> result) {
                results.add(result);
            }
        });
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results.get(0);
    }
}
