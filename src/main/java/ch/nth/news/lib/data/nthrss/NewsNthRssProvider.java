/*
 * Fetches news categories, per-category item lists, single items, search results and latest or
 * snippet feeds from XML endpoints, and passes the results asynchronously through OkNet to
 * Response listeners. Each response is parsed with Simple XML, with dates handled by
 * DateTransformer. There is one provider per tag, and setters supply the channels, latest and
 * snippet URLs plus a base URL and app id; paging and search work only when the base URL and app
 * id are both set. Categories are kept in memory, and the category, item-list, latest and snippet
 * calls load them on demand before calling themselves again. Downloaded items are cached per
 * category and per feed, and numeric item and file lookups search only those caches.
 */
package ch.nth.news.lib.data.nthrss;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.data.util.DateTransformer;
import ch.nth.oknet.OkNet;
import ch.nth.oknet.ResponseCallback;
import ch.nth.oknet.parser.SimpleXmlResponseParser;

import com.squareup.okhttp.OkHttpClientOptions;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * Provider implementation for the news RSS API. To configure the paging
 * behaviour, call setPageSize() with the page size as a parameter.
 */
public class NewsNthRssProvider implements NewsProvider {

    /**
     * Page size used until setPageSize is given a positive value; it sets both the pageSize query
     * parameter and the search page arithmetic.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final String TAG = NewsNthRssProvider.class.getSimpleName();

    /**
     * Provider instances keyed by the tag passed to getInstance; entries are never removed, so
     * each tag keeps its provider and its caches.
     */
    private static final Map<String, NewsNthRssProvider> sInstances = new HashMap<>();

    /**
     * Application context taken from the first getInstance call for this tag; OkNet uses it for
     * every request.
     */
    private final Context mContext;

    /**
     * The base URL and the app id are both needed for paging, search and string item loads; the
     * URLs in the other fields are used as given.
     */
    private String mBaseUrl;
    private String mAppId;
    private String mLatestUrl;
    private String mSnippetUrl;
    private String mChannelsUrl;
    /**
     * Always positive, because setPageSize ignores values of zero or less, so the search page
     * division cannot divide by zero.
     */
    private int mPageSize = DEFAULT_PAGE_SIZE;

    /**
     * Null until the first successful category load; the category, item-list, latest and snippet
     * calls use null as the sign that categories must be fetched first.
     */
    private List<Channel> mChannels;
    /**
     * Downloaded items keyed by numeric category id; a list grows when a paged load is appended
     * and is replaced when a list is refreshed or paging is not supported.
     */
    private LongSparseArray<List<Item>> mItems;

    /**
     * Search results gathered across pages without duplicates; cleared only when a refreshed
     * search gets a response.
     */
    private List<Item> mSearchItems;

    private final String mTag;
    /**
     * Latest and snippet items are replaced on each successful load and kept only so getItem can
     * find them by numeric id.
     */
    private List<Item> mLatestItems;
    private List<Item> mSnippetItems;

    private NewsNthRssProvider(Context context, String tag) {
        // Keeps the application context instead of the caller's, so the shared provider does not
        // hold on to an activity.
        mContext = context.getApplicationContext();
        mTag = tag;
        mItems = new LongSparseArray<>();
        mSearchItems = new ArrayList<>();
        mLatestItems =  new ArrayList<>();
        mSnippetItems = new ArrayList<>();
    }

    /**
     * Returns the provider for the tag and creates it on first use; later calls with the same tag
     * ignore the context they pass.
     */
    public static NewsNthRssProvider getInstance(Context context, final String tag) {

        // The map is checked again inside the class lock, so two threads that both miss here still
        // create only one provider.
        if (!sInstances.containsKey(tag)) {
            synchronized (NewsNthRssProvider.class) {
                if (!sInstances.containsKey(tag)) {
                    sInstances.put(tag, new NewsNthRssProvider(context, tag));
                }
            }
        }

        return sInstances.get(tag);
    }

    public void setChannelsUrl(String channelsUrl) {
        mChannelsUrl = channelsUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setLatestUrl(String latestUrl) {
        mLatestUrl = latestUrl;
    }

    public void setSnippetUrl(String snippetUrl) {
        mSnippetUrl = snippetUrl;
    }

    /**
     * The number of items per page for paging
     * @param pageSize the page size; values not greater than zero are ignored
     */
    public void setPageSize(int pageSize) {
        if (pageSize > 0) {
            mPageSize = pageSize;
        }
    }

    @Override
    @Deprecated
    public void getCategories(@NonNull final Response<List<? extends NewsCategory>> listener) {
        getCategories(false, false, listener);
    }

    @Override
    public void getCategories(
            boolean refresh,
            boolean nextPage,
            @NonNull final Response<List<? extends NewsCategory>> listener) {
        // Without a channels URL there is nothing to request, and the listener gets an error
        // string.
        if (TextUtils.isEmpty(mChannelsUrl)) {
            listener.onError("Service is null");
        } else {
            // A refresh or next-page request skips the memory cache and uses the remote options;
            // otherwise the list in memory is returned if it has entries.
            boolean forceNetwork = refresh || nextPage;
            // An empty list in memory counts as missing, so an empty channel response causes a new
            // request on each later call.
            if (forceNetwork || mChannels == null || mChannels.isEmpty()) {
                // Categories have no paging; nextPage only forces a full reload and logs a
                // warning.
                if (nextPage) {
                    Log.w(TAG, "Paging not supported in categories");
                }
                Request req = new Request.Builder()
                        .url(mChannelsUrl)
                        .addHeader("Accept", "application/xml")
                        .build();

                // Binding Date to DateTransformer lets Simple XML convert the feed's date fields
                // while parsing.
                RegistryMatcher m = new RegistryMatcher();
                m.bind(Date.class, DateTransformer.class);
                SimpleXmlResponseParser<Channels> parser = new SimpleXmlResponseParser<>(Channels.class, new Persister(m));

                OkNet.with(mContext)
                        .enqueue(req, parser, new ResponseCallback<Channels>() {
                            @Override
                            public void onResponse(com.squareup.okhttp.Response response, Channels data) {
                                // A null parse result is reported as an error with a null
                                // argument.
                                if (data == null) {
                                    listener.onError(null);
                                } else {
                                    mChannels = data.getChannelList();
                                    if (mChannels == null) {
                                        // A missing channel list becomes an empty list, so
                                        // mChannels is non-null after any successful response and
                                        // callers that wait for it do not loop.
                                        mChannels = new ArrayList<>();
                                    }
                                    listener.onSuccess(mChannels);
                                }
                            }

                            @Override
                            public void onFailure(Request request, Exception e) {
                                listener.onError(e);
                            }
                        }, forceNetwork ? getOkHttpRemoteClientOptions() : getOkHttpCacheClientOptions());
            } else {
                listener.onSuccess(mChannels);
            }
        }
    }

    @Override
    public void getCategory(@NonNull final Object categoryId, @NonNull final Response<NewsCategory> listener) {
        if (!(categoryId instanceof Long)) {
            listener.onError("Only long category ids supported");
            return;
        }

        // Only Long ids pass the check above, so the cast cannot fail.
        final long id = (Long) categoryId;

        // Linear search of the channels in memory by numeric id; the first match is returned.
        if (mChannels != null) {
            Channel channel = null;

            for (Channel c : mChannels) {
                if (c.getId() == id) {
                    channel = c;
                    break;
                }
            }

            if (channel == null) {
                listener.onError("Channel not found");
            } else {
                listener.onSuccess(channel);
            }
        } else {
            // Categories are not loaded yet: the method loads them and then calls itself. Success
            // leaves mChannels non-null, so the second call goes straight to the search and ends
            // with either the channel or "Channel not found".
            getCategories(false, false, new Response<List<? extends NewsCategory>>() {
                @Override
                public void onSuccess(List<? extends NewsCategory> data) {
                    getCategory(id, listener);
                }

                @Override
                public void onError(Object error) {
                    listener.onError(error);
                }
            });
        }
    }

    @Override
    @Deprecated
    public void getItemsForCategoryId(long categoryId, @NonNull final Response<List<? extends NewsItem>> listener) {
        getItemsForCategoryId(categoryId, false, false, listener);
    }

    @Override
    public void getItemsForCategoryId(
            @NonNull final Object categoryId,
            boolean refresh,
            boolean nextPage,
            @NonNull final Response<List<? extends NewsItem>> listener) {

        if (!(categoryId instanceof Long)) {
            listener.onError("Only long category id supported");
            return;
        }
        final long id = (Long) categoryId;
        // The channel must be known so that its URL and channel id can be used; if categories are
        // not loaded, the else branch loads them first.
        if (mChannels != null) {
            Channel channel = null;

            for (Channel c : mChannels) {
                if (c.getId() == id) {
                    channel = c;
                    break;
                }
            }

            if (channel == null) {
                listener.onError("Channel not found");
            } else {
                List<Item> items = mItems.get(id);
                // The cached list is returned as it is unless a refresh or next page is asked for,
                // or the list is missing or empty.
                boolean forceNetwork = refresh || nextPage;

                if (forceNetwork || items == null || items.isEmpty()) {
                    // This repeats the base URL and app id checks made by supportsPaging, so
                    // paging is on only when both are set.
                    final boolean supportsPaging = supportsPaging() && !TextUtils.isEmpty(mBaseUrl) && !TextUtils.isEmpty(mAppId);
                    final Request req;

                    // The paged endpoint is used only when this channel already has cached items.
                    // The first load therefore always goes to the channel's own URL, and later
                    // loads go to base/app/{appId}/channel/{channelId}.
                    if (supportsPaging && mItems != null && mItems.get(channel.getId()) != null && mItems.get(channel.getId()).size() > 0) {
                        Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon()
                                .appendPath("app").appendPath(mAppId)
                                .appendPath("channel").appendPath(channel.getChannelId());
                        // For a next page, the guid of the last cached item becomes the "item"
                        // parameter, so the server continues after it. For example, with 20 cached
                        // items the guid of item 20 is sent. A refresh leaves the parameter out
                        // and gets the first page.
                        if (!refresh && nextPage && items != null && !items.isEmpty()) {
                            uriBuilder.appendQueryParameter("item", items.get(items.size() - 1).getGuid());
                        }
                        if (mPageSize > 0) {
                            uriBuilder.appendQueryParameter("pageSize", String.valueOf(mPageSize));
                        }
                        req = new Request.Builder()
                                .url(uriBuilder.build().toString())
                                .addHeader("Accept", "application/xml")
                                .build();
                    } else {
                        // The channel's own feed URL, used without paging parameters.
                        req = new Request.Builder()
                                .url(channel.getUrl())
                                .addHeader("Accept", "application/xml")
                                .build();
                    }

                    RegistryMatcher m = new RegistryMatcher();
                    m.bind(Date.class, DateTransformer.class);
                    SimpleXmlResponseParser<Rss> parser = new SimpleXmlResponseParser<>(Rss.class, new Persister(m));

                    OkNet.with(mContext)
                            .enqueue(req, parser, new ResponseCallback<Rss>() {
                                @Override
                                public void onFailure(Request request, Exception e) {
                                    listener.onError(e);
                                }

                                @Override
                                public void onResponse(com.squareup.okhttp.Response response, Rss data) {
                                    if (data == null || data.channel == null || data.channel.getItems() == null) {
                                        listener.onError(null);
                                    } else {

                                        List<Item> items = null;
                                        // When paging is supported and this is not a refresh, the
                                        // new items are appended to the cached list itself. With
                                        // paging off, or on refresh, the list is replaced with a
                                        // copy of the response.
                                        if (!refresh && supportsPaging) {
                                            items = mItems.get(id);
                                            if (items == null) {
                                                items = new ArrayList<>();
                                            }

                                            items.addAll(data.channel.getItems());
                                        } else {
                                            items = new ArrayList<>(data.channel.getItems());
                                        }

                                        // The same list is stored and passed to the listener, so
                                        // later appends also change the list the caller already
                                        // holds.
                                        mItems.put(id, items);
                                        listener.onSuccess(items);
                                    }
                                }
                            }, forceNetwork ? getOkHttpRemoteClientOptions() : getOkHttpCacheClientOptions());
                } else {
                    listener.onSuccess(items);
                }
            }
        } else {
            getCategory(id, new Response<NewsCategory>() {
                @Override
                public void onSuccess(NewsCategory data) {
                    // After the channel is found this calls itself again with refresh and nextPage
                    // set to false. If the channel is missing, the error from getCategory is
                    // passed on.
                    getItemsForCategoryId(id, false, false, listener);
                }

                @Override
                public void onError(Object error) {
                    listener.onError(error);
                }
            });
        }
    }

    @Override
    public void getItem(@NonNull final Object itemId, @NonNull final Response<NewsItem> listener) {
        // Any other id type is rejected before either branch runs.
        if (!(itemId instanceof Long || itemId instanceof String)) {
            listener.onError("Only long and string item id supported");
            return;
        }

        // a long id is looked up among the downloaded category, latest, snippet and search items;
        //  a string id is loaded from the server
        if (itemId instanceof Long) {
            final long id = (Long) itemId;
            // The search runs in this order: category lists by index, then latest, snippet and
            // search items. The first item whose numeric id matches is returned, and no request is
            // made.
            for (int i = 0; i < mItems.size(); i++) {
                List<Item> items = mItems.valueAt(i);
                for (Item item : items) {
                    if (item.getId() == id) {
                        listener.onSuccess(item);
                        return;
                    }
                }
            }
            // search in latest items
            for (Item item: mLatestItems) {
                if (item.getId() == id) {
                    listener.onSuccess(item);
                    return;
                }
            }
            // search in snippet items
            for (Item item: mSnippetItems) {
                if (item.getId() == id) {
                    listener.onSuccess(item);
                    return;
                }
            }
            // search in search items
            for (Item item: mSearchItems) {
                if (item.getId() == id) {
                    listener.onSuccess(item);
                    return;
                }
            }
            // Only reached when no list held the id; the String branch below does not run for a
            // Long.
            listener.onError("Item not found");
        }

        if (itemId instanceof String) {
            String id = (String) itemId;

            // parse the url and return a path from it
            String path;
            try {
                path = Uri.parse(id).getPath();
            } catch (Exception e) {
                path = id;
            }

            // The path is added as one segment after base/app/{appId}/content.
            Uri.Builder uriBuilder  = Uri.parse(mBaseUrl).buildUpon()
                    .appendPath("app").appendPath(mAppId)
                    .appendPath("content")
                    .appendPath(path);

            Request req = new Request.Builder()
                    .url(uriBuilder.build().toString())
                    .addHeader("Accept", "application/xml")
                    .build();

            RegistryMatcher m = new RegistryMatcher();
            m.bind(Date.class, DateTransformer.class);
            SimpleXmlResponseParser<Rss> parser = new SimpleXmlResponseParser<>(Rss.class, new Persister(m));

            OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Rss>() {
                @Override
                public void onResponse(com.squareup.okhttp.Response response, Rss data) {
                    // The response must hold at least one item; only the first item is returned,
                    // and any others are ignored.
                    if (data == null || data.channel == null || data.channel.getItems() == null || data.channel.getItems().isEmpty()) {
                        listener.onError(null);
                    } else {
                        listener.onSuccess(data.channel.getItems().get(0));
                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    listener.onError(e);
                }
            }, getOkHttpRemoteClientOptions());
        }
    }

    @Override
    @Deprecated
    public void getFilesForItemId(long itemId, @NonNull Response<List<? extends NewsFile>> listener) {
        getFilesForItemId(itemId, false, false, listener);
    }

    @Override
    public void getFilesForItemId(
            @NonNull Object itemId,
            boolean refresh,
            boolean nextPage,
            @NonNull final Response<List<? extends NewsFile>> listener) {
        // Files are found through the numeric getItem branch, so an item is found only if it was
        // already downloaded by one of the list calls.
        if (!(itemId instanceof Long)) {
            listener.onError("Only long item id supported");
            return;
        }

        final long id = (Long) itemId;
        // Files have no paging, and the refresh flag is ignored too; a next-page request only logs
        // a warning.
        if (nextPage) {
            Log.w(TAG, "Paging not supported in files");
        }
        getItem(id, new Response<NewsItem>() {
            @Override
            public void onSuccess(NewsItem data) {
                listener.onSuccess(data.getFiles());
            }

            @Override
            public void onError(Object error) {
                listener.onError(error);
            }
        });
    }

    @Override
    public void search(String phrase, boolean refresh, boolean nextPage, final @NonNull Response<List<? extends NewsItem>> listener) {
        if (phrase == null) {
            listener.onError(new IllegalArgumentException("Search phrase is null"));
            return;
        }

        // The phrase is trimmed before both the empty check and the request, so a phrase of only
        // spaces is rejected.
        phrase = phrase.trim();

        if (TextUtils.isEmpty(phrase)) {
            listener.onError(new IllegalArgumentException("Search phrase is empty"));
            return;
        }

        final boolean supportsSearch = supportsSearch() && !TextUtils.isEmpty(mBaseUrl) && !TextUtils.isEmpty(mAppId);

        if (supportsSearch) {
            Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon()
                    .appendPath("app").appendPath(mAppId)
                    .appendPath("search")
                    .appendQueryParameter("text", phrase)
                    .appendQueryParameter("page", refresh ? "1" : String.valueOf((mSearchItems.size() / mPageSize) + 1));
            if (mPageSize > 0) {
                uriBuilder.appendQueryParameter("pageSize", String.valueOf(mPageSize));
            }
            Request req = new Request.Builder()
                    .url(uriBuilder.build().toString())
                    .addHeader("Accept", "application/xml")
                    .build();

            RegistryMatcher m = new RegistryMatcher();
            m.bind(Date.class, DateTransformer.class);
            SimpleXmlResponseParser<Rss> parser = new SimpleXmlResponseParser<>(Rss.class, new Persister(m));

            OkNet.with(mContext)
                    .enqueue(req, parser, new ResponseCallback<Rss>() {
                        @Override
                        public void onFailure(Request request, Exception e) {
                            listener.onError(e);
                        }

                        @Override
                        public void onResponse(com.squareup.okhttp.Response response, Rss data) {
                            if (data == null || data.channel == null || data.channel.getItems() == null) {
                                listener.onError(null);
                            } else {
                                // The old results are cleared only when the refreshed response
                                // arrives, so a failed refresh keeps the earlier results.
                                if (refresh) {
                                    mSearchItems.clear();
                                }
                                for (Item item : data.channel.getItems()) {
                                    // contains() drops items that are already in the list, so
                                    // results from overlapping pages are not added twice.
                                    if (!mSearchItems.contains(item)) {
                                        mSearchItems.add(item);
                                    }
                                }

                                // The listener receives the shared result list itself rather than
                                // a copy.
                                listener.onSuccess(mSearchItems);
                            }
                        }
                    }, getOkHttpRemoteClientOptions());
        } else {
            listener.onError(new IllegalArgumentException("Search not supported"));
        }
    }

    @Override
    public boolean supportsSearch() {
        // Search and paging, in the method below, have the same condition: both the base URL and
        // the app id must be non-empty.
        return !(TextUtils.isEmpty(mBaseUrl) || TextUtils.isEmpty(mAppId));
    }

    @Override
    public boolean supportsPaging() {
        return !(TextUtils.isEmpty(mBaseUrl) || TextUtils.isEmpty(mAppId));
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public void getLatestNews(final int itemsPerCategory, final Response<List<? extends NewsItem>> listener) {
        // Categories are loaded first, and the method then calls itself; success makes mChannels
        // non-null, so this happens only once. A category load failure is passed on as this call's
        // error.
        if (mChannels == null) {
            getCategories(false, false, new Response<List<? extends NewsCategory>>() {
                @Override
                public void onSuccess(List<? extends NewsCategory> data) {
                    getLatestNews(itemsPerCategory, listener);
                }

                @Override
                public void onError(Object error) {
                    listener.onError(error);
                }
            });
        } else {
            // A missing latest URL is reported only after categories are loaded.
            if (TextUtils.isEmpty(mLatestUrl)) {
                listener.onError("latest url is empty");
            } else {
                Request req = new Request.Builder()
                        .url(mLatestUrl)
                        .addHeader("Accept", "application/xml")
                        .build();

                RegistryMatcher m = new RegistryMatcher();
                m.bind(Date.class, DateTransformer.class);
                SimpleXmlResponseParser<Rss> parser = new SimpleXmlResponseParser<>(Rss.class, new Persister(m));

                OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Rss>() {
                    @Override
                    public void onResponse(com.squareup.okhttp.Response response, Rss data) {
                        if (data == null || data.channel == null || data.channel.getItems() == null) {
                            listener.onError(null);
                        } else {
                            // The copied list replaces the previous latest items, so getItem can
                            // find them by numeric id.
                            List<Item> items = new ArrayList<>(data.channel.getItems());
                            mLatestItems = items;
                            listener.onSuccess(items);
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        listener.onError(e);
                    }
                }, getOkHttpRemoteClientOptions());
            }
        }
    }

    @Override
    public void getSnippetNews(final int items, final Response<List<? extends NewsItem>> listener) {
        // Uses the same order as getLatestNews: load categories if needed, then request the
        // snippet URL.
        if (mChannels == null) {

            getCategories(false, false, new Response<List<? extends NewsCategory>>() {
                @Override
                public void onSuccess(List<? extends NewsCategory> data) {
                    getSnippetNews(items, listener);
                }

                @Override
                public void onError(Object error) {
                    listener.onError(error);
                }
            });
        } else {
            if (TextUtils.isEmpty(mSnippetUrl)) {
                listener.onError("snippet url is empty");
            } else {
                Request req = new Request.Builder()
                        .url(mSnippetUrl)
                        .addHeader("Accept", "application/xml")
                        .build();

                RegistryMatcher m = new RegistryMatcher();
                m.bind(Date.class, DateTransformer.class);
                SimpleXmlResponseParser<Rss> parser = new SimpleXmlResponseParser<>(Rss.class, new Persister(m));

                OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Rss>() {
                    @Override
                    public void onResponse(com.squareup.okhttp.Response response, Rss data) {
                        if (data == null || data.channel == null || data.channel.getItems() == null) {
                            listener.onError(null);
                        } else {
                            List<Item> items = new ArrayList<>(data.channel.getItems());
                            // Replacing the snippet list means getItem only finds items from the
                            // most recent snippet load.
                            mSnippetItems = items;
                            listener.onSuccess(items);
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        listener.onError(e);
                    }
                }, getOkHttpRemoteClientOptions());
            }
        }
    }

    /**
     * Options used by getCategories and getItemsForCategoryId when cached data may be served.
     */
    private static OkHttpClientOptions getOkHttpCacheClientOptions() {
        // The cache-first callback policy is used only for category and item-list loads that are
        // not forced.
        return OkHttpClientOptions.defaultOptions().newBuilder()
                .callbackPolicy(OkHttpClientOptions.CALLBACK_CACHE_FIRST_REDELIVER_NETWORK)
                .build();
    }

    /**
     * Options used for forced category and item list loads and for every item, search, latest and
     * snippet request.
     */
    private static OkHttpClientOptions getOkHttpRemoteClientOptions() {
        // Both option builders start from the library defaults on each call and differ only in the
        // callback policy.
        return OkHttpClientOptions.defaultOptions().newBuilder()
                .callbackPolicy(OkHttpClientOptions.CALLBACK_NORMAL)
                .build();
    }
}
