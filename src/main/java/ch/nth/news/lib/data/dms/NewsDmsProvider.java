/*
 * Fetches news categories, items, search results, latest and snippet lists from a REST backend
 * over OkNet and keeps them in per-instance in-memory caches. Instances are shared per provider
 * tag through getInstance and are configured with setters (base URL, app id, class names,
 * language, page size, headers) before any fetch. Each fetch builds a URL of the form
 * base/data/appId/className with optional lang, query, sort and paging parameters, parses the JSON
 * through a NewsResolver, merges it into or replaces the matching cache and answers the caller's
 * Response listener. Item, latest and snippet fetches first load enclosure types once into
 * DmsEnclosures, then call themselves again.
 */
package ch.nth.news.lib.data.dms;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import ch.nth.android.dms.client.query.EvalOperator;
import ch.nth.android.dms.client.query.Expression;
import ch.nth.android.dms.client.query.LogicalArrayOperator;
import ch.nth.android.dms.client.query.Query;
import ch.nth.android.dms.client.sort.Sort;
import ch.nth.android.dms.client.sort.SortDirection;
import ch.nth.android.dms.client.util.DmsClientUtil;
import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.data.util.DateTransformer;
import ch.nth.oknet.OkNet;
import ch.nth.oknet.ResponseCallback;
import ch.nth.oknet.parser.GsonResponseParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClientOptions;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDmsProvider implements NewsProvider{
	private static final String TAG = NewsDmsProvider.class.getSimpleName();
	// defaults
	private static final String DEFAULT_CLASS_CATEGORY = "category";
	/**
	 * Each default below is used until the matching setter is called, and it names a path segment
	 * or attribute on the backend.
	 */
	private static final String DEFAULT_CLASS_ITEM = "item";
	private static final String DEFAULT_CLASS_FILE = "enclosure";
	private static final String DEFAULT_CLASS_ENCLOSURE_TYPE = "enclosuretype";
	/**
	 * Script name placed after script/execute/appId in the URL that getLatestNews builds.
	 */
	private static final String DEFAULT_SCRIPT_LATEST = "latest";
	/**
	 * Attribute sorted descending by the category item and snippet requests, so the newest items
	 * come first.
	 */
	private static final String DEFAULT_ITEM_DATE_ATTRIBUTE = "pubdate";
	/**
	 * Default items per page; setPageSize accepts only positive values, so mPageSize never becomes
	 * zero or negative.
	 */
	private static final int DEFAULT_PAGE_SIZE = 20;

	/**
	 * One provider per tag, filled lazily by getInstance; entries are never removed, so each
	 * instance and its caches live for the whole process.
	 */
	private static final Map<String,NewsDmsProvider> sInstances = new HashMap<>();

	private final Context mContext;
	/**
	 * Tag this instance was registered under, returned by getTag.
	 */
	private final String mTag;

	/**
	 * Both mBaseUrl and mAppId start as null; requests that check them report an error while
	 * either one is still empty.
	 */
	private String mBaseUrl;
	private String mAppId;
	private String mAppCategoryClassName = DEFAULT_CLASS_CATEGORY;
	private String mAppItemClassName = DEFAULT_CLASS_ITEM;
	private String mAppFileClassName = DEFAULT_CLASS_FILE;
	private String mAppEnclosureTypeClassName = DEFAULT_CLASS_ENCLOSURE_TYPE;
	private String mAppLatestScriptName = DEFAULT_SCRIPT_LATEST;
	private String mAppItemDateAttribute = DEFAULT_ITEM_DATE_ATTRIBUTE;
    /**
     * Null or empty means no lang parameter is sent and search matches fields without a language
     * suffix.
     */
    private String mLanguage = null;
    private int mPageSize = DEFAULT_PAGE_SIZE;
	/**
	 * When true, search prefixes the regular expression with (?i).
	 */
	private boolean mUseCaseInsensitiveSearch = true;

    /**
     * Category list that getCategories fills; getCategory and getItemsForCategoryId search it by
     * numeric id.
     */
    private List<NewsCategory> mCategories;

    /**
     * mHeaders holds the raw map and mReqHeaders holds the same entries built as OkHttp Headers;
     * setHeaders updates both together.
     */
    private Map<String,String> mHeaders;
    private Headers mReqHeaders;

	/**
	 * Item lists keyed by numeric category id, filled by getItemsForCategoryId and searched first
	 * by getItem.
	 */
	private LongSparseArray<List<NewsItem>> mItems;
	/**
	 * mLatestItems and mSnippetItems are replaced whole by each successful fetch; mSearchItems is
	 * cleared on refresh and otherwise grows with each page.
	 */
	private List<NewsItem> mLatestItems;
	private List<NewsItem> mSnippetItems;
	private List<NewsItem> mSearchItems;

	/**
	 * Supplies the response types for parsing and turns the parsed objects into model lists or
	 * single models; replaceable through setResolver.
	 */
	private NewsResolver mResolver = new NewsDmsResolver();

	/**
	 * Holds the application context rather than the caller's context, so an Activity passed in is
	 * not kept alive by the shared instance.
	 */
	private NewsDmsProvider(Context context, String tag) {
		mContext = context.getApplicationContext();
		mTag = tag;
		mHeaders = new HashMap<>();
		mCategories = new ArrayList<>();
		mItems = new LongSparseArray<>();
		mLatestItems = new ArrayList<>();
		mSnippetItems = new ArrayList<>();
		mSearchItems = new ArrayList<>();
		// Starts with an empty header set so requests can call headers(mReqHeaders) before
		// setHeaders has ever run.
		mReqHeaders = new Headers.Builder().build();
	}

	/**
	 * Returns the provider for providerTag, creating it on first use; the context is used only on
	 * creation, so later calls with another context get the existing instance unchanged.
	 */
	public static NewsDmsProvider getInstance(Context context, String providerTag) {
		if (!sInstances.containsKey(providerTag)) {
			synchronized (NewsDmsProvider.class) {
				// The second containsKey check inside the lock keeps two racing first callers from
				// each creating and storing an instance for the same tag.
				if (!sInstances.containsKey(providerTag)) {
					sInstances.put(providerTag, new NewsDmsProvider(context, providerTag));
				}
			}
		}
		return sInstances.get(providerTag);
	}

	@SuppressWarnings("SpellCheckingInspection")
	protected Gson getGson(){
		GsonBuilder gsonBuilder = new GsonBuilder()
				.registerTypeAdapter(Date.class, new DateTransformer());
		return gsonBuilder.create();
	}

	public void setResolver(NewsResolver resolver){
		mResolver = resolver;
	}

	public void setBaseUrl(String baseUrl){
		mBaseUrl = baseUrl;
	}

	public void setAppId(String appId){
		mAppId = appId;
	}

	/**
	 * Zero or negative sizes are ignored and the previous value stays, which protects the
	 * page_number division in the item and search requests.
	 */
	public void setPageSize(int pageSize) {
		if(pageSize > 0){
			mPageSize = pageSize;
		}
	}

	public void setAppCategoryClassName(String appCategoryClassName) {
		mAppCategoryClassName = appCategoryClassName;
	}

	public void setAppItemClassName(String appItemClassName) {
		mAppItemClassName = appItemClassName;
	}

	public void setAppFileClassName(String appFileClassName) {
		mAppFileClassName = appFileClassName;
	}

	public void setAppEnclosureTypeClassName(String appEnclosureTypeClassName) {
		mAppEnclosureTypeClassName = appEnclosureTypeClassName;
	}

	public void setAppLatestScriptName(String appLatestScriptName) {
		mAppLatestScriptName = appLatestScriptName;
	}

	public void setAppItemDateAttribute(String appItemDateAttribute) {
		mAppItemDateAttribute = appItemDateAttribute;
	}

	public void setLanguage(String language) {
		// Null-safe comparison: switching from "de" to null or from "de" to "fr" clears the item
		// caches, while setting the same value again, or null to null, keeps them. Categories are
		// not cleared here.
		if((language == null) ? mLanguage != null : !language.equals(mLanguage)){
			mItems = new LongSparseArray<>();
			mLatestItems = new ArrayList<>();
			mSnippetItems = new ArrayList<>();
			mSearchItems = new ArrayList<>();
		}
		this.mLanguage = language;
	}

	/**
	 * A null map is stored as is but still yields an empty Headers object, so later requests send
	 * only the Accept header.
	 */
	public void setHeaders(Map<String, String> headers){
		mHeaders = headers;
		Headers.Builder builder = new Headers.Builder();
		if(mHeaders!=null) {
			for (Map.Entry<String, String> header : mHeaders.entrySet()) {
				builder.add(header.getKey(), header.getValue());
			}
		}
		mReqHeaders = builder.build();
	}

	public void setUseCaseInsensitiveSearch(boolean useCaseInsensitiveSearch) {
		mUseCaseInsensitiveSearch = useCaseInsensitiveSearch;
	}

	@Override
	public void getCategories(final Response<List<? extends NewsCategory>> listener) {
		getCategories(false, false, listener);
	}

	@Override
	public void getCategories(final boolean refresh, boolean nextPage, final Response<List<? extends NewsCategory>> listener) {
		// Both the base URL and the app id are required to build base/data/appId/categoryClass.
		if (TextUtils.isEmpty(mBaseUrl)||TextUtils.isEmpty(mAppId)) {
			listener.onError("Service not set");
		} else {
			// Either flag forces a request; otherwise a non-empty cached list is returned at once
			// without touching the network.
			boolean shouldFetchFromNetwork = refresh || nextPage;
			if (!shouldFetchFromNetwork && mCategories != null && !mCategories.isEmpty()) {
				listener.onSuccess(mCategories);
			} else {
                Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendPath("data").appendPath(mAppId)
                        .appendPath(mAppCategoryClassName);
                appendLangIfNeeded(uriBuilder);
				Request req = new Request.Builder()
						.url(uriBuilder.build().toString())
                        .headers(mReqHeaders)
                        .addHeader("Accept", "application/json")
						.build();
				GsonResponseParser<Object> parser =
						new GsonResponseParser<>(mResolver.getCategoryListType(), getGson());
				OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Object>() {
					@Override
					public void onResponse(com.squareup.okhttp.Response response, Object data) {
						List<NewsCategory> dataCategories = mResolver.extractCategoryList(data);
						if(dataCategories == null){
							listener.onError(null);
							return;
						}
						// supportsPaging always returns true here, so the list is replaced only on
						// refresh; a nextPage answer is appended, skipping categories the list
						// already contains by equals.
						if(refresh || !supportsPaging()){
							mCategories = new ArrayList<>(dataCategories);
						}else{
							for (NewsCategory i : dataCategories) {
								if(!mCategories.contains(i)){
									mCategories.add(i);
								}
							}
						}
						listener.onSuccess(mCategories);
					}

					@Override
					public void onFailure(Request request, Exception e) {
						listener.onError(e);
					}
				}, shouldFetchFromNetwork ? getOkHttpRemoteClientOptions() : getOkHttpCacheClientOptions());
			}
		}
	}

	@Override
	public void getCategory(final Object categoryId, final Response<NewsCategory> listener) {
		if (!(categoryId instanceof Long) && !(categoryId instanceof String)) {
			listener.onError("Only long and string category id supported");
		} else {
			if(categoryId instanceof Long) {
                final long id = (long)categoryId;
                // With no cached categories the list is loaded first and this method runs again,
                // now taking the lookup branch.
                if (mCategories == null || mCategories.isEmpty()) {
                    getCategories(false, false, new Response<List<? extends NewsCategory>>() {
                        @Override
                        public void onSuccess(List<? extends NewsCategory> data) {
                            // An empty answer would only ask again.
                            if (data.isEmpty()) {
                                listener.onError("No category");
                                return;
                            }
                            getCategory(id, listener);
                        }

                        @Override
                        public void onError(Object error) {
                            listener.onError(error);
                        }
                    });
                } else {
                    // Linear search by numeric id; the first matching category wins and no request
                    // is made.
                    NewsCategory channel = null;
                    for (NewsCategory c : mCategories) {
                        if (c.getId() == id) {
                            channel = c;
                            break;
                        }
                    }
                    if (channel == null) {
                        listener.onError("No category");
                        return;
                    }
                    listener.onSuccess(channel);
                }
            }
			// Checked separately rather than with else, but a Long id never reaches this branch
			// because the types exclude each other.
			if(categoryId instanceof String) {
				if(TextUtils.isEmpty(mBaseUrl)){
					listener.onError("base url empty");
					return;
				}
                String id = (String)categoryId;
                // Requests base/data/appId/categoryClass/id; only the base URL is checked, not the
                // app id.
                Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendPath("data").appendPath(mAppId)
                        .appendPath(mAppCategoryClassName).appendPath(id);
                appendLangIfNeeded(uriBuilder);
				Request req = new Request.Builder()
						.url(uriBuilder.build().toString())
                        .headers(mReqHeaders)
                        .addHeader("Accept","application/json")
						.build();
				GsonResponseParser<Object> parser =
						new GsonResponseParser<>(mResolver.getCategoryType(), getGson());
				OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Object>() {
					@Override
					public void onResponse(com.squareup.okhttp.Response response, Object data) {
						NewsCategory category = mResolver.extractCategory(data);
						if(category == null){
							listener.onError(null);
							return;
						}
						listener.onSuccess(category);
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
	public void getItemsForCategoryId(long categoryId, Response<List<? extends NewsItem>> listener) {
		getItemsForCategoryId(categoryId, false, false, listener);
	}

	@Override
	public void getItemsForCategoryId(final Object categoryId, final boolean refresh, final boolean nextPage, final Response<List<? extends NewsItem>> listener) {
		// Enclosure types are loaded once before any item request. The flag is set on failure too,
		// so a failed load does not make this method retry endlessly; the method then calls itself
		// with the same arguments.
		if(!DmsEnclosures.isFetched()){
			if(TextUtils.isEmpty(mBaseUrl)){
				listener.onError("base url empty");
				return;
			}
			Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendPath("data").appendPath(mAppId)
					.appendPath(mAppEnclosureTypeClassName).appendPath("np");
			appendLangIfNeeded(uriBuilder);
			Request req = new Request.Builder()
					.url(uriBuilder.build().toString())
					.headers(mReqHeaders)
					.addHeader("Accept","application/json")
					.build();
			Type type = new TypeToken<List<NewsDmsEnclosureType>>(){}.getType();
			GsonResponseParser<List<NewsDmsEnclosureType>> parser =
					new GsonResponseParser<>(type, getGson());
			OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<List<NewsDmsEnclosureType>>() {
				@Override
				public void onResponse(com.squareup.okhttp.Response response, List<NewsDmsEnclosureType> data) {
					DmsEnclosures.setEnclosureTypes(data);
					DmsEnclosures.setFetched(true);
					getItemsForCategoryId(categoryId, refresh, nextPage, listener);
				}

				@Override
				public void onFailure(Request request, Exception e) {
					DmsEnclosures.setFetched(true);
					getItemsForCategoryId(categoryId, refresh, nextPage, listener);
				}
			}, getOkHttpCacheClientOptions());
		}else {
			if (!(categoryId instanceof Long)) {
				listener.onError("Only long category id supported");
			} else {
				final long id = (long) categoryId;
				// An item query needs the category's "_id" extra, so the category must be in the
				// cached list; otherwise the else branch loads it first.
				if (mCategories != null && !mCategories.isEmpty()) {
					NewsCategory channel = null;
					for (NewsCategory c : mCategories) {
						if (c.getId() == id) {
							channel = c;
							break;
						}
					}
					if (channel == null) {
						listener.onError("Channel not found");
						return;
					}
					List<NewsItem> holderItems = mItems.get(id);
					// Cached items for the category are returned unless a refresh or next page is
					// asked for, or the cache is empty.
					boolean shouldFetchFromNetwork = refresh || nextPage;
					if (!shouldFetchFromNetwork && holderItems != null && !holderItems.isEmpty()) {
						listener.onSuccess(holderItems);
					} else {
						// Paging counts as supported only with a base URL and app id set; without
						// paging each answer replaces the cached list instead of being appended.
						final boolean supportsPaging = supportsPaging() && !TextUtils.isEmpty(mBaseUrl) && !TextUtils.isEmpty(mAppId);
						// Filters items whose categories.$id equals the category's "_id" extra and
						// sorts them by mAppItemDateAttribute, newest first; load_ref=false is
						// sent with each item request.
						Query query = Query.fromExpression(Expression.on("categories.$id").apply(channel.getExtra("_id")));
						Sort sort = Sort.using(Sort.on(mAppItemDateAttribute).with(SortDirection.DESC));
						Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendPath("data").appendPath(mAppId)
								.appendPath(mAppItemClassName)
								.appendQueryParameter("query", DmsClientUtil.queryToJson(query))
								.appendQueryParameter("sort", DmsClientUtil.sortToJson(sort))
								.appendQueryParameter("load_ref", "false");
						appendLangIfNeeded(uriBuilder);
						// The page number is sent only for a nextPage call on a non-empty cache,
						// using integer division: with page size 20, 20 cached items give
						// (20+1)/20 = 1 and 40 give 41/20 = 2. Refresh and first loads send no
						// page_number.
						if (!refresh && nextPage && holderItems != null && !holderItems.isEmpty()) {
							uriBuilder.appendQueryParameter("page_number",
									String.valueOf((holderItems.size() + 1) / mPageSize));

						}
						// Always true, since setPageSize keeps mPageSize positive, so page_size is
						// sent on every item request.
						if (mPageSize > 0) {
							uriBuilder.appendQueryParameter("page_size", String.valueOf(mPageSize));
						}
						Request req = new Request.Builder()
								.url(uriBuilder.build().toString())
								.headers(mReqHeaders)
								.addHeader("Accept","application/json")
								.build();
						GsonResponseParser<Object> parser =
								new GsonResponseParser<>(mResolver.getItemListType(), getGson());
						OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Object>() {
							@Override
							public void onResponse(com.squareup.okhttp.Response response, Object data) {
								List<NewsItem> newItems = mResolver.extractItemList(data);
								if(newItems == null){
									listener.onError(null);
									return;
								}
								List<NewsItem> holderItems;
								// The cache is read again here because it may have changed while
								// the request was running; new items are appended only when absent
								// by equals, then stored back under the category id.
								if (refresh || !supportsPaging) {
									holderItems = new ArrayList<>(newItems);
								} else {
									holderItems = mItems.get(id);
									if (holderItems == null) {
										holderItems = new ArrayList<>();
									}
									for (NewsItem i : newItems) {
										if (!holderItems.contains(i)) {
											holderItems.add(i);
										}
									}
								}
								mItems.put(id, holderItems);
								listener.onSuccess(holderItems);
							}

							@Override
							public void onFailure(Request request, Exception e) {
								listener.onError(e);
							}
						}, shouldFetchFromNetwork ? getOkHttpRemoteClientOptions() : getOkHttpCacheClientOptions());
					}
				} else {
					// Loads the category list through getCategory and then retries with refresh
					// and nextPage both false, so the first page comes from the cached-first path.
					getCategory(id, new Response<NewsCategory>() {
						@Override
						public void onSuccess(NewsCategory data) {
							getItemsForCategoryId(id, false, false, listener);
						}

						@Override
						public void onError(Object error) {
							listener.onError(error);
						}
					});
				}
			}
		}
	}

	@Override
	public void getItem(final Object itemId, final Response<NewsItem> listener) {
		if (!(itemId instanceof Long) && !(itemId instanceof String)) {
			listener.onError("Only long and string item id supported");
		} else {
			if(itemId instanceof Long) {
				final long id = (long) itemId;
				// Lookup order is per-category lists, then latest, then snippet, then search
				// results; the first item with an equal id is returned, so an item cached in
				// several lists comes from the earliest one.
				for(int i=0;i<mItems.size();i++){
					List<NewsItem> items = mItems.valueAt(i);
					for (NewsItem item : items) {
						if (item.getId() == (id)) {
							listener.onSuccess(item);
							return;
						}
					}
				}
				if(!(mLatestItems == null || mLatestItems.isEmpty())) {
					for (NewsItem item : mLatestItems) {
						if (item.getId() == (id)) {
							listener.onSuccess(item);
							return;
						}
					}
				}
				if(!(mSnippetItems == null || mSnippetItems.isEmpty())) {
					for (NewsItem item : mSnippetItems) {
						if (item.getId() == (id)) {
							listener.onSuccess(item);
							return;
						}
					}
				}
				// No null check is needed here because the constructor and setLanguage only ever
				// assign non-null lists to mSearchItems.
				for (NewsItem item : mSearchItems) {
					if (item.getId() == (id)) {
						listener.onSuccess(item);
						return;
					}
				}
				// Reached only when no cached list holds the id; no network request is made for a
				// long id.
				listener.onError("Item not found");
			}
			if(itemId instanceof String){
				String id = (String) itemId;
                // Requests base/data/appId/itemClass/id; the result is passed back but not added
                // to any cache.
                Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendPath("data").appendPath(mAppId)
                        .appendPath(mAppItemClassName).appendPath(id);
                appendLangIfNeeded(uriBuilder);
				Request req = new Request.Builder()
						.url(uriBuilder.build().toString())
                        .headers(mReqHeaders)
                        .addHeader("Accept","application/json")
						.build();
				GsonResponseParser<Object> parser =
						new GsonResponseParser<>(mResolver.getItemType(), getGson());
				OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Object>() {
					@Override
					public void onResponse(com.squareup.okhttp.Response response, Object data) {
						NewsItem item = mResolver.extractItem(data);
						if(item == null){
							listener.onError(null);
							return;
						}
						listener.onSuccess(item);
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
	public void getFilesForItemId(long itemId, Response<List<? extends NewsFile>> listener) {
		getFilesForItemId(itemId, false, false, listener);
	}

	@Override
	public void getFilesForItemId(final Object itemId, final boolean refresh, final boolean nextPage,final Response<List<? extends NewsFile>> listener) {
		if (!(itemId instanceof Long) && !(itemId instanceof String)) {
			listener.onError("Only long and string item id supported");
		} else {
			if(nextPage) {
				Log.w(TAG, "Paging not supported in files");
			}
			getItem(itemId, new Response<NewsItem>() {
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
	}

	@Override
	public void search(final String phrase, final boolean refresh, boolean nexPage, final Response<List<? extends NewsItem>> listener) {
		if (phrase == null) {
			listener.onError(new IllegalArgumentException("Search phrase is null"));
		} else {
			// Surrounding whitespace is removed first, so a phrase of only spaces is rejected as
			// empty.
			String query = phrase.trim();
			if (TextUtils.isEmpty(query)) {
				listener.onError(new IllegalArgumentException("Search phrase is empty"));
			} else {
				boolean supportsSearch = supportsSearch() && !TextUtils.isEmpty(mBaseUrl) && !TextUtils.isEmpty(mAppId);
				if (!supportsSearch) {
					listener.onError(new IllegalArgumentException("Search not supported"));
				} else {
					// With language "de" the fields become title.de, description.de and
					// content.de; without a language the plain field names are used.
					String languageSuffix = TextUtils.isEmpty(mLanguage) ? "" : "." + mLanguage;
					if(mUseCaseInsensitiveSearch){
						query = "(?i)" + query;
					}
					// Example: " news " with case-insensitive search becomes the regex "(?i)news",
					// applied to each of the three fields and combined with OR.
					Expression phraseExpression = Expression.on(EvalOperator.REGEX).apply(query);
					Expression titleExpression = Expression.on("title" + languageSuffix).apply(phraseExpression);
					Expression descriptionExpression = Expression.on("description" + languageSuffix).apply(phraseExpression);
					Expression contentExpression = Expression.on("content" + languageSuffix).apply(phraseExpression);
					Expression searchExpression = Expression.on(LogicalArrayOperator.OR).apply(
							new Expression[]{titleExpression, descriptionExpression, contentExpression});
					Query dmsQuery = Query.fromExpression(searchExpression);
                    // The page number is 0 on refresh, else (cached results + 1) / page size: with
                    // 20 cached results and page size 20 this asks for page 1. page_size is always
                    // sent.
                    Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendPath("data").appendPath(mAppId)
                            .appendPath(mAppItemClassName)
                            .appendQueryParameter("query", DmsClientUtil.queryToJson(dmsQuery))
                            .appendQueryParameter("page_number", String.valueOf(refresh ? 0 : (mSearchItems.size() + 1) / mPageSize))
                            .appendQueryParameter("page_size", String.valueOf(mPageSize))
                            .appendQueryParameter("load_ref", "false");
                    appendLangIfNeeded(uriBuilder);
					Request req = new Request.Builder()
							.url(uriBuilder.build().toString())
                            .headers(mReqHeaders)
                            .addHeader("Accept","application/json")
							.build();
					GsonResponseParser<Object> parser =
							new GsonResponseParser<>(mResolver.getItemListType(), getGson());
					OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Object>() {
						@Override
						public void onResponse(com.squareup.okhttp.Response response, Object data) {
							List<NewsItem> newItems = mResolver.extractItemList(data);
							if(newItems == null){
								listener.onError(null);
								return;
							}
							// Refresh drops earlier results; otherwise new hits are appended,
							// skipping ones already present by equals, and the whole accumulated
							// list is returned.
							if(refresh){
								mSearchItems.clear();
							}
							for (NewsItem i : newItems) {
								if(!mSearchItems.contains(i)){
									mSearchItems.add(i);
								}
							}
							listener.onSuccess(mSearchItems);
						}

						@Override
						public void onFailure(Request request, Exception e) {
							listener.onError(e);
						}
					}, getOkHttpRemoteClientOptions());
				}
			}
		}
	}

	/**
	 * Both capabilities are fixed to true, so the paging checks above depend only on the base URL
	 * and app id.
	 */
	@Override
	public boolean supportsSearch() {
		return true;
	}

	@Override
	public boolean supportsPaging() {
		return true;
	}

	@Override
	public String getTag() {
		return mTag;
	}

	@Override
	public void getLatestNews(final int itemsPerCategory, final Response<List<? extends NewsItem>> listener) {
		if(TextUtils.isEmpty(mBaseUrl)){
			listener.onError("base url empty");
			return;
		}
		// Same one-time enclosure type load as for category items, then this method calls itself;
		// a failed load still sets the flag.
		if(!DmsEnclosures.isFetched()){
			Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendPath("data").appendPath(mAppId)
					.appendPath(mAppEnclosureTypeClassName).appendPath("np");
			appendLangIfNeeded(uriBuilder);
			Request req = new Request.Builder()
					.url(uriBuilder.build().toString())
					.headers(mReqHeaders)
					.addHeader("Accept","application/json")

					.build();
			Type type = new TypeToken<List<NewsDmsEnclosureType>>(){}.getType();
			GsonResponseParser<List<NewsDmsEnclosureType>> parser =
					new GsonResponseParser<>(type, getGson());
			OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<List<NewsDmsEnclosureType>>() {
				@Override
				public void onResponse(com.squareup.okhttp.Response response, List<NewsDmsEnclosureType> data) {
					DmsEnclosures.setEnclosureTypes(data);
					DmsEnclosures.setFetched(true);
					getLatestNews(itemsPerCategory, listener);
				}

				@Override
				public void onFailure(Request request, Exception e) {
					DmsEnclosures.setFetched(true);
					getLatestNews(itemsPerCategory, listener);
				}
			}, getOkHttpCacheClientOptions());
		}else {
			// The script is called at base/script/execute/appId/scriptName rather than under data.
			Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendPath("script").appendPath("execute")
					.appendPath(mAppId).appendPath(mAppLatestScriptName)
					.appendQueryParameter("load_ref", "false");
			appendLangIfNeeded(uriBuilder);
			// page_size is sent only for a positive count; zero or less leaves the size to the
			// backend.
			if (itemsPerCategory > 0) {
				uriBuilder.appendQueryParameter("page_size", String.valueOf(itemsPerCategory));
			}
			Request req = new Request.Builder()
					.url(uriBuilder.build().toString())
					.headers(mReqHeaders)
					.addHeader("Accept", "application/json")
					.build();
			GsonResponseParser<Object> parser =
					new GsonResponseParser<>(mResolver.getItemListType(), getGson());
			OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Object>() {
				@Override
				public void onResponse(com.squareup.okhttp.Response response, Object data) {
					List<NewsItem> newItems = mResolver.extractItemList(data);
					if (newItems == null) {
						listener.onError(null);
						return;
					}
					// The previous list is replaced, not merged.
					mLatestItems = newItems;
					listener.onSuccess(newItems);
				}

				@Override
				public void onFailure(Request request, Exception e) {
					listener.onError(e);
				}
			}, getOkHttpCacheClientOptions());
		}
	}

	@Override
	public void getSnippetNews(final int items, final Response<List<? extends NewsItem>> listener) {
		if(TextUtils.isEmpty(mBaseUrl)){
			listener.onError("base url empty");
			return;
		}
		// Same one-time enclosure type load, after which this method calls itself with the same
		// count.
		if(!DmsEnclosures.isFetched()){
			Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendPath("data").appendPath(mAppId)
					.appendPath(mAppEnclosureTypeClassName).appendPath("np");
			appendLangIfNeeded(uriBuilder);
			Request req = new Request.Builder()
					.url(uriBuilder.build().toString())
					.headers(mReqHeaders)
					.addHeader("Accept","application/json")

					.build();
			Type type = new TypeToken<List<NewsDmsEnclosureType>>(){}.getType();
			GsonResponseParser<List<NewsDmsEnclosureType>> parser =
					new GsonResponseParser<>(type, getGson());
			OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<List<NewsDmsEnclosureType>>() {
				@Override
				public void onResponse(com.squareup.okhttp.Response response, List<NewsDmsEnclosureType> data) {
					DmsEnclosures.setEnclosureTypes(data);
					DmsEnclosures.setFetched(true);
					getSnippetNews(items, listener);
				}

				@Override
				public void onFailure(Request request, Exception e) {
					DmsEnclosures.setFetched(true);
					getSnippetNews(items, listener);
				}
			}, getOkHttpCacheClientOptions());
		}else {
			Sort sort = Sort.using(Sort.on(mAppItemDateAttribute).with(SortDirection.DESC));
			Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendPath("data").appendPath(mAppId)
					.appendPath(mAppItemClassName)
					.appendQueryParameter("sort", DmsClientUtil.sortToJson(sort))
					.appendQueryParameter("load_ref", "false");
			appendLangIfNeeded(uriBuilder);
			// A positive count limits the list through page_size; no page number is sent, so this
			// asks only for the first page.
			if (items > 0) {
				uriBuilder.appendQueryParameter("page_size", String.valueOf(items));
			}
			Request req = new Request.Builder()
					.url(uriBuilder.build().toString())
					.headers(mReqHeaders)
					.addHeader("Accept", "application/json")
					.build();
			GsonResponseParser<Object> parser =
					new GsonResponseParser<>(mResolver.getItemListType(), getGson());
			OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Object>() {
				@Override
				public void onResponse(com.squareup.okhttp.Response response, Object data) {
					List<NewsItem> newItems = mResolver.extractItemList(data);
					if (newItems == null) {
						listener.onError(null);
						return;
					}
					// Replaces the previous snippet list; the request uses the normal callback
					// policy.
					mSnippetItems = newItems;
					listener.onSuccess(newItems);
				}

				@Override
				public void onFailure(Request request, Exception e) {
					listener.onError(e);
				}
			}, getOkHttpRemoteClientOptions());
		}
	}

    /**
     * Adds lang only for a non-empty language, so a null or empty mLanguage leaves the URL without
     * that parameter.
     */
    private void appendLangIfNeeded(Uri.Builder uriBuilder) {
        if (!TextUtils.isEmpty(mLanguage)) {
            uriBuilder.appendQueryParameter("lang", mLanguage);
        }
    }

	/**
	 * Options with the CALLBACK_CACHE_FIRST_REDELIVER_NETWORK policy, used for first loads that
	 * may be answered from stored data.
	 */
	private static OkHttpClientOptions getOkHttpCacheClientOptions(){
		return OkHttpClientOptions.defaultOptions().newBuilder().callbackPolicy(OkHttpClientOptions.CALLBACK_CACHE_FIRST_REDELIVER_NETWORK).build();
	}

    /**
     * Options with the CALLBACK_NORMAL policy, used for forced refreshes, paging, single fetches,
     * search and snippets.
     */
    private static OkHttpClientOptions getOkHttpRemoteClientOptions(){
        return OkHttpClientOptions.defaultOptions().newBuilder().callbackPolicy(OkHttpClientOptions.CALLBACK_NORMAL).build();
    }
}
