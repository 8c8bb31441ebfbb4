/*
 * Serves one RSS feed through the NewsProvider interface, with one instance per tag. setRssUrl
 * must be called first; the feed is then fetched once through OkNet, parsed with Simple XML (Date
 * fields go through DateTransformer) and kept in mChannel. The channel is the only category. Item
 * lists are cached in mItems under each requested category id, and getItem searches only those
 * caches, so an item is found only after its list was loaded. Item requests chain down through
 * getCategory and getCategories to the network when no channel is held, and the search, latest and
 * snippet calls always report UnsupportedOperationException.
 */
package ch.nth.news.lib.data.rss;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.data.util.DateTransformer;
import ch.nth.oknet.OkNet;
import ch.nth.oknet.ResponseCallback;
import ch.nth.oknet.parser.SimpleXmlResponseParser;

import com.squareup.okhttp.Request;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class NewsRssProvider implements NewsProvider {

    private static final String TAG = NewsRssProvider.class.getSimpleName();

    /**
     * Instances keyed by tag, kept for the life of the process.
     */
    private static final Map<String, NewsRssProvider> sInstances = new HashMap<>();

    private final Context mContext;
    private final String mTag;
    private final Persister serializer;

    private String mRssUrl;
    private Channel mChannel;
    private LongSparseArray<List<? extends NewsItem>> mItems;

    /**
     * Only the context passed with the first call for a tag is used; later calls for that tag
     * return the existing instance unchanged.
     */
    public static NewsRssProvider getInstance(Context context, String tag) {
        if (!sInstances.containsKey(tag)) {
            synchronized (NewsRssProvider.class) {
                if (!sInstances.containsKey(tag)) {
                    sInstances.put(tag, new NewsRssProvider(context, tag));
                }
            }
        }
        return sInstances.get(tag);
    }

    private NewsRssProvider(Context context, String tag) {
        // The application context is kept because the instance is held in a static map and must
        // not pin an Activity.
        mContext = context.getApplicationContext();
        mTag = tag;
        mItems = new LongSparseArray<>();
        RegistryMatcher m = new RegistryMatcher();
        // Every Date element in the feed is parsed through DateTransformer, which tries several
        // formats in turn.
        m.bind(Date.class, DateTransformer.class);
        serializer = new Persister(m);
    }

    //region RSS NewsProvider specific methods

    public void setRssUrl(String url) {
        mRssUrl = url;
    }

    //endregion

    //region NewsProvider implementation

    @Deprecated
    @Override
    public void getCategories(Response<List<? extends NewsCategory>> listener) {
        getCategories(false, false, listener);
    }

    @Override
    public void getCategories(boolean refresh, boolean nextPage, final Response<List<? extends NewsCategory>> listener) {
        // Without a URL no request is made and the listener gets an error string.
        if (TextUtils.isEmpty(mRssUrl)) {
            listener.onError("Service is null");
        } else if (mChannel != null) {
            listener.onSuccess(Collections.singletonList(mChannel));
        } else {
            Request req = new Request.Builder()
                    .url(mRssUrl)
                    .build();
            SimpleXmlResponseParser<Rss> parser = new SimpleXmlResponseParser<>(Rss.class, serializer);

            OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Rss>() {
                @Override
                public void onResponse(com.squareup.okhttp.Response response, Rss data) {
                    // A null parse result still reports success, with a one-element list that
                    // holds null.
                    mChannel = (data == null) ? null : data.channel;
                    listener.onSuccess(Collections.singletonList(mChannel));
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    listener.onError(e);
                }
            });
        }
    }

    @Override
    public void getCategory(Object id, final Response<NewsCategory> listener) {
        final long categoryId;
        // Only a Long id is accepted; an Integer or String with the same number is rejected.
        if (id instanceof Long) {
            categoryId = ((Long) id).longValue();
        } else {
            listener.onError("Only long category id supported");
            return;
        }

        if (mChannel == null) {
            // Loads the channel first and then calls this method again; the id is not checked
            // against the channel.
            getCategories(false, false, new Response<List<? extends NewsCategory>>() {
                @Override
                public void onSuccess(List<? extends NewsCategory> data) {
                    // A feed that parsed to no channel is an error, not a reason to fetch again.
                    if (data == null || mChannel == null) {
                        listener.onError(null);
                    } else {
                        // The id is boxed back into a Long, so the second pass gets past the type
                        // check, and with mChannel now set it returns the channel.
                        getCategory(categoryId, listener);
                    }
                }

                @Override
                public void onError(Object error) {
                    listener.onError(error);
                }
            });
        } else {
            // Any Long id yields the single channel.
            listener.onSuccess(mChannel);
        }
    }

    @Deprecated
    @Override
    public void getItemsForCategoryId(long categoryId, Response<List<? extends NewsItem>> listener) {
        getItemsForCategoryId(categoryId, false, false, listener);
    }

    @Override
    public void getItemsForCategoryId(Object id, boolean refresh, boolean nextPage, final Response<List<? extends NewsItem>> listener) {
        final long categoryId;
        if (id instanceof Long) {
            categoryId = ((Long) id).longValue();
        } else {
            listener.onError("Only long category id supported");
            return;
        }

        List<? extends NewsItem> items;

        items = mItems.get(categoryId);
        // An empty cached list counts as a miss and is read again from the channel.
        if (items != null && !items.isEmpty()) {
            listener.onSuccess(items);
        } else if (mChannel == null) {
            // On success the recursive call finds mChannel set and takes the branch below; a null
            // category ends in onError(null).
            getCategory(categoryId, new Response<NewsCategory>() {
                @Override
                public void onSuccess(NewsCategory data) {
                    if (data == null) {
                        listener.onError(null);
                    } else {
                        getItemsForCategoryId(categoryId, false, false, listener);
                    }
                }

                @Override
                public void onError(Object error) {
                    listener.onError(error);
                }
            });
        } else {
            // Every category id gets the same channel item list, stored under that id.
            items = mChannel.getItems();
            mItems.put(categoryId, items);
            listener.onSuccess(items);
        }
    }

    @Override
    public void getItem(Object id, final Response<NewsItem> listener) {
        final long itemId;
        if (id instanceof Long) {
            itemId = ((Long) id).longValue();
        } else {
            listener.onError("Only long item id supported");
            return;
        }

        List<? extends NewsItem> items;
        // Linear scan of all cached lists, comparing against Item.getId, so the first item found
        // with that id wins.
        for (int i = 0; i < mItems.size(); i++) {
            items = mItems.valueAt(i);
            for (NewsItem item : items) {
                if (item.getId() == itemId) {
                    listener.onSuccess(item);
                    return;
                }
            }
        }

        // Also reached when no item list has been loaded yet.
        listener.onError(null);
    }

    @Deprecated
    @Override
    public void getFilesForItemId(long itemId, Response<List<? extends NewsFile>> listener) {
        getFilesForItemId(itemId, false, false, listener);
    }

    @Override
    public void getFilesForItemId(Object id, boolean refresh, boolean nextPage, final Response<List<? extends NewsFile>> listener) {
        getItem(id, new Response<NewsItem>() {
            @Override
            public void onSuccess(NewsItem data) {
                // The listener may receive null when the item has no enclosures.
                listener.onSuccess(data.getFiles());
            }

            @Override
            public void onError(Object error) {
                listener.onError(error);
            }
        });
    }

    @Override
    public void search(String phrase, boolean refresh, boolean nextPage, Response<List<? extends NewsItem>> response) {
        response.onError(new UnsupportedOperationException());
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
    public void getLatestNews(int count, Response<List<? extends NewsItem>> listener) {
        listener.onError(new UnsupportedOperationException());
    }

    @Override
    public void getSnippetNews(int count, Response<List<? extends NewsItem>> listener) {
        listener.onError(new UnsupportedOperationException());
    }

    //endregion
}
