/*
 * Opens a bookmarked news item in the shared details screen, passing along the bookmark tag and
 * configuration kept by the inherited bookmarks screen. If the details activity cannot be found,
 * the error is logged instead of crashing.
 */
package ch.nth.mediasegment.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import ch.nth.news.common.bookmarks.activities.NewsAbstractBookmarksActivity;
import ch.nth.news.layout4.activities.NewsItemDetailsActivity;
import ch.nth.news.lib.data.model.NewsItem;

public class BookmarksActivity extends NewsAbstractBookmarksActivity {
    private static final String TAG = "BookmarksActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void openNewsDetails(NewsItem item) {
        try {
            Intent intent = new Intent(this, NewsItemDetailsActivity.class);
            intent.putExtra("is_from_bookmarks", true);
            intent.putExtra("bookmarkManagerTag", bookmarkTag);
            // The item goes in as a Parcelable extra, so NewsItem must implement Parcelable or
            // this cast throws ClassCastException; the configuration bundle is merged in after the
            // explicit extras.
            intent.putExtra("item", (Parcelable) item);
            intent.putExtras(config.toBundle());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity not found");
        }
    }
}
