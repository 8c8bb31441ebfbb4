/*
 * Serves news from one configured URL as a single-category NewsProvider, with one shared instance
 * per tag. The only category is a placeholder, and getItemsForCategoryId ignores it and fetches
 * the URL with the stored headers, parsing a JSON array with Gson into the configured item array
 * class. The parsed list becomes the cache that getItem and getFilesForItemId search, and both
 * load it first when nothing is cached. Fetch results reach listeners on the main thread; search,
 * latest and snippet news are not supported. setUrl supplies the address each fetch uses.
 */
package ch.nth.news.lib.data.dms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.data.util.DateTransformer;
import ch.nth.oknet.OkNet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkExtensionsUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkHttpClientOptions;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDmsOldProvider implements NewsProvider {
    /**
     * Instances are keyed by tag; getInstance creates one on the first request for a tag and
     * returns that same object afterwards.
     */
    private static final Map<String, NewsDmsOldProvider> sInstances = new HashMap<>();

    public static NewsDmsOldProvider getInstance(Context context, String tag) {
        // The check is repeated under the class lock, so two threads that both get past the first
        // check still create only one instance for the tag.
        if (!sInstances.containsKey(tag)) {
            synchronized (NewsDmsOldProvider.class) {
                if (!sInstances.containsKey(tag)) {
                    sInstances.put(tag, new NewsDmsOldProvider(context, tag));
                }
            }
        }
        return sInstances.get(tag);
    }

    private final Context mContext;
    private final String mTag;
    private final Gson gson;

    private NewsDmsFakeCategory mChannel;
    private List<? extends NewsItem> mItems;
    private Class<? extends NewsItem[]> mResponseClass;
    private Map<String, String> mHeaders;
    private String mUrl;

    private NewsDmsOldProvider(Context context, String tag) {
        // Keeps the application context, which outlives any single screen, because instances live
        // on in the static map.
        mContext = context.getApplicationContext();
        mTag = tag;
        mChannel = new NewsDmsFakeCategory();
        // This is the default parse target; setResponseClass can swap in another NewsItem array
        // type.
        mResponseClass = NewsDmsItem[].class;
        mHeaders = new HashMap<>();
	    // Dates in the JSON are parsed by DateTransformer.
	    DateTransformer dateTransformer = new DateTransformer();
	    GsonBuilder gsonBuilder = new GsonBuilder()
			    .registerTypeAdapter(Date.class, dateTransformer);
	    gson = gsonBuilder.create();
    }

    public void setResponseClass(Class<? extends NewsItem[]> responseClass) {
        mResponseClass = responseClass;
    }

    @Deprecated
    public void setApiUrl(String apiUrl) {
        setUrl(apiUrl);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    @Deprecated
    public void getCategories(final Response<List<? extends NewsCategory>> listener) {
        getCategories(false, false, listener);
    }

    @Override
    public void getCategories(boolean refresh, boolean nextPage, Response<List<? extends NewsCategory>> listener) {
        // Every call returns the one placeholder category, whatever the flags are.
        listener.onSuccess(Arrays.asList(new NewsDmsFakeCategory[]{mChannel}));
    }

    @Override
    public void getCategory(Object id, Response<NewsCategory> listener) {
        // The id is ignored, since the placeholder is the only category.
        listener.onSuccess(mChannel);
    }

    @Override
    @Deprecated
    public void getItemsForCategoryId(final long categoryId, final Response<List<? extends NewsItem>> listener) {
        getItemsForCategoryId(categoryId, false, false, listener);
    }

    @Override
    public void getItemsForCategoryId(Object id, boolean refresh, boolean nextPage, final Response<List<? extends NewsItem>> listener) {
        // The category id and the paging flags play no part; each call requests the same URL.
        Request.Builder reqBuilder = new Request.Builder().url(mUrl);
        // setHeaders must have received a non-null map, since its entries are iterated here.
        for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            reqBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        Request req = reqBuilder.build();

        OkHttpClient client = OkNet.with(mContext).getClientClone();
        OkExtensionsUtil.setClientOptions(client, getOkHttpClientOptions());
        OkExtensionsUtil.enqueue(client, req, new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                // Failures are posted to the main looper, so every listener callback from this
                // fetch runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // The body must be a JSON array of the configured response class. The result
                // replaces the cache that getItem searches. An error status, an empty body or
                // malformed JSON is reported as a failure.
                NewsItem[] elements = null;
                IOException error = null;
                try {
                    if (response.isSuccessful()) {
                        // A non-successful status leaves elements null, which is reported below
                        // together with the status code.
                        elements = gson.fromJson(new JsonReader(new InputStreamReader(response.body().byteStream())), mResponseClass);
                    }
                } catch (RuntimeException e) {
                    error = new IOException(e);
                }
                if (elements == null) {
                    onFailure(response.request(), error != null ? error : new IOException("No items, response code " + response.code()));
                    return;
                }
                // The cache is replaced on the network thread before the success post, so a
                // getItem call made from onSuccess finds it.
                mItems = Arrays.asList(elements);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(mItems);
                    }
                });
            }
        });
    }

    @Override
    public void getItem(Object itemId, final Response<NewsItem> listener) {
        // Only Long ids are accepted, because items are matched against the long value returned by
        // NewsItem.getId.
        if (!(itemId instanceof Long)) {
            listener.onError("Only long item id supported");
            return;
        }

        final long id = (Long) itemId;
        if (mItems == null) {
            // With no cache yet, the items are fetched first and the lookup reruns from the
            // success callback, which then runs on the main thread.
            getItemsForCategoryId(mChannel.getId(), false, false, new Response<List<? extends NewsItem>>() {
                @Override
                public void onSuccess(List<? extends NewsItem> data) {
                    getItem(id, listener);
                }

                @Override
                public void onError(Object e) {
                    listener.onError(e);
                }
            });
            // the lookup is repeated once the items have been loaded
            return;
        }

        for (NewsItem item : mItems) {
            // For NewsDmsItem this long is the hash of the string id, the same value that
            // NewsDmsItem.getIdForItem computes.
            if (item.getId() == id) {
                listener.onSuccess(item);
                return;
            }
        }

        // An id with no match in a loaded cache reports an error with a null payload.
        listener.onError(null);
    }

    @Deprecated
    @Override
    public void getFilesForItemId(long itemId, Response<List<? extends NewsFile>> listener) {
        getFilesForItemId(itemId, false, false, listener);
    }

    @Override
    public void getFilesForItemId(Object itemId, boolean refresh, boolean nextPage, final Response<List<? extends NewsFile>> listener) {
        getItem(itemId, new Response<NewsItem>() {
            @Override
            public void onSuccess(NewsItem data) {
                // The files come from the item that getItem finds, so this call can trigger the
                // same first load.
                listener.onSuccess(data.getFiles());
            }

            @Override
            public void onError(Object e) {
                listener.onError(e);
            }
        });
    }

    @Override
    public void search(String phrase, boolean refresh, boolean nextPage, Response<List<? extends NewsItem>> listener) {
        // The error is reported through the listener rather than thrown, consistent with
        // supportsSearch returning false.
        listener.onError(new UnsupportedOperationException());
    }

    @Override
    public boolean supportsSearch() {
        return false;
    }

    @Override
    public boolean supportsPaging() {
        return false;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public void getLatestNews(int categoriesCount, Response<List<? extends NewsItem>> listener) {
        listener.onError(new UnsupportedOperationException());
    }

	@Override
	public void getSnippetNews(int categoriesCount, Response<List<? extends NewsItem>> listener) {
		listener.onError(new UnsupportedOperationException());
	}

	private static OkHttpClientOptions getOkHttpClientOptions() {
        // The options start from the defaults and change only the callback policy, to a
        // cache-first one.
        return OkHttpClientOptions.defaultOptions()
                .newBuilder()
                .callbackPolicy(OkHttpClientOptions.CALLBACK_CACHE_FIRST_REDELIVER_NETWORK)
                .build();
    }

    public void clear() {
        // the loaded list is fixed-size, so it is replaced instead of cleared in place
        if (mItems != null) {
            // A null cache stays null, so a later getItem still loads; an emptied cache makes
            // getItem report not found until the next fetch replaces it.
            mItems = new ArrayList<>();
        }
    }
}
