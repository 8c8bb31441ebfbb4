/*
 * Keeps bookmarked news items in an in-memory list per key and saves that list as Simple XML.
 * Instances come from getInstance, which caches one per key. Every public operation except getTag
 * first goes through loadItems, which reads the file on an AsyncTask when the list is empty and
 * otherwise answers at once. Add and remove then change the list and pass a snapshot to saveItems,
 * which writes it on another AsyncTask. Answers sent from onPostExecute reach the caller on the
 * main thread.
 */
package ch.nth.news.lib.data.bookmark;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ch.nth.news.lib.data.NewsBookmarkManager;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Bookmarks are held in memory and persisted with Simple XML to KEY_bookmarks.xml (one file per
 * key) in the app's files directory.
 */
public class NewsLocalBookmarkManager<T extends NewsItem> implements NewsBookmarkManager<T> {

    private static final String TAG = NewsLocalBookmarkManager.class.getSimpleName();

    /**
     * One instance per key. Each key has its own file, named by the key and FILE.
     */
    private static final Map<String, NewsLocalBookmarkManager> sInstances = new HashMap<>();

    private static final String FILE = "bookmarks.xml";

    private final Context mContext;
    /**
     * This list is shared by all callers of this key. An empty list counts as not loaded, so a key
     * with no bookmarks reads its file again on each call.
     */
    private List<T> mItems;
    private final String mTag;

    private NewsLocalBookmarkManager(Context context, String tag) {
        // The application context is kept because the instance stays in a static map for the life
        // of the process, and an Activity held there would outlive its screen.
        mContext = context.getApplicationContext();
        mTag = tag;
        mItems = new ArrayList<>();
    }

    /**
     * Only the first context passed for a key is used. Later calls with the same key return the
     * cached instance and ignore their context.
     */
    public static NewsLocalBookmarkManager getInstance(Context context, String key) {
        if(!sInstances.containsKey(key)) {
            synchronized(NewsLocalBookmarkManager.class) {
                if(!sInstances.containsKey(key)) {
                    sInstances.put(key, new NewsLocalBookmarkManager(context, key));
                }
            }
        }
        return sInstances.get(key);
    }

    @Override
    public void getBookmarks(Response<List<T>> response) {
        loadItems(response);
    }

    @Override
    public void addBookmark(final T item, final Response<Boolean> response) {
        loadItems(new Response<List<T>>() {

            @Override
            public void onSuccess(List<T> data) {
                // Items are compared with equals. If the item is already bookmarked, nothing is
                // saved and response is not called.
                if(!mItems.contains(item)) {
                    mItems.add(item);
                    saveItems(response);
                }
            }

            @Override
            public void onError(Object error) {
                response.onError(error);
            }

        });
    }

    @Override
    public void removeBookmark(final T item, final Response<Boolean> response) {
        loadItems(new Response<List<T>>() {

            @Override
            public void onSuccess(List<T> data) {
                // If the item is not bookmarked, nothing is saved and response is not called.
                if(mItems.contains(item)) {
                    mItems.remove(item);
                    saveItems(response);
                }
            }

            @Override
            public void onError(Object error) {
                response.onError(error);
            }

        });
    }

    @Override
    public void isBookmarked(final T item, final Response<Boolean> response) {
        loadItems(new Response<List<T>>() {

            @Override
            public void onSuccess(List<T> data) {
                // The answer comes from the list after it has been loaded.
                response.onSuccess(mItems.contains(item));
            }

            @Override
            public void onError(Object error) {
                response.onError(error);
            }

        });
    }

    @Override
    public String getTag() {
        return mTag;
    }

    private void loadItems(final Response<List<T>> response) {
        // An empty list triggers a read from disk. A list that is already filled is answered from
        // memory.
        if(mItems == null || mItems.isEmpty()) {
            // Dispatch loading data from disk to background thread
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    // The list is cleared first, so the file's contents replace it rather than
                    // being added to it.
                    mItems.clear();
                    final Serializer serializer = new Persister();
                    File file = new File(mContext.getFilesDir(), mTag + "_" + FILE);
                    try {
                        final Bookmarks bookmarks = serializer.read(Bookmarks.class, file);
                        final List<T> items = bookmarks.items;
                        // items is null when the file has no item entries, which the optional
                        // element list allows.
                        if(items != null) {
                            mItems.addAll(items);
                        }
                    } catch(Exception e) {
                        // A missing file leaves the list empty. An unreadable one is an error, so
                        // that no save overwrites the bookmarks it holds.
                        if (file.exists()) {
                            Log.e(TAG, "Error", e);
                            return false;
                        }
                    }

                    // An empty list is a valid result
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The result is false only when the file exists but could not be read. In that
                    // case onError gets null as the error.
                    if(result) {
                        response.onSuccess(mItems);
                    } else {
                        response.onError(null);
                    }
                }

            }.execute();
        } else {
            // This answer is sent right away on the caller's thread, not through an AsyncTask.
            response.onSuccess(mItems);
        }
    }

    private void saveItems(final Response<Boolean> response) {
        // Dispatch saving data to disk to background thread, with a copy that later changes on
        // the main thread don't touch
        final List<T> items = new ArrayList<>(mItems);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The snapshot is wrapped in the root element so that each bookmark is written as
                // an item entry.
                final Bookmarks bookmarks = new Bookmarks<>();
                bookmarks.items = items;
                final Serializer serializer = new Persister();
                File file = new File(mContext.getFilesDir(), mTag + "_" + FILE);
                try {
                    serializer.write(bookmarks, file);
                    Log.d(TAG, "Items saved: " + items.size());
                    return true;
                } catch(Exception e) {
                    Log.e(TAG, "Error", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A failed write is reported as onSuccess(false), not through onError.
                response.onSuccess(result);
            }

        }.execute();
    }

    /**
     * With inline set, each element is written as an item entry directly under the root. Because
     * required is false, a file without entries loads with items set to null.
     */
    private static class Bookmarks<T> {
        @ElementList(entry = "item", inline = true, required = false)
        public List<T> items;
    }
}
