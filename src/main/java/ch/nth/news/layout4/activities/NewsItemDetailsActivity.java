/*
 * Shows the details screen for one news item, picked from the launch extras. A serialized NewsItem
 * in the extras is shown directly in a details fragment; without one, a category id is used
 * together with the item id and provider tag to open a pager fragment. The activity finishes at
 * once when there are no extras or neither source is given. Non-empty banner keys from the extras
 * override the ones in the Config built from the same bundle. The fragment is added only on first
 * creation.
 */
package ch.nth.news.layout4.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import ch.nth.news.layout4.fragments.NewsItemDetailsFragment;
import ch.nth.news.layout4.fragments.NewsItemsPagerFragment;
import ch.nth.news.lib.config.Config;
import ch.nth.news.lib.data.model.NewsItem;

public class NewsItemDetailsActivity extends AppCompatActivity {
    private static final String TAG = "NewsItemDetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Log.e(TAG, "Bundle extras is null");
            finish();
            return;
        }

        // -1 marks a missing category and is tested below; itemId falls back to 0.
        final long id = extras.getLong("category_id", -1);
        final long itemId = extras.getLong("itemID", 0);
        final String providerTag = extras.getString("providerTag");
        final String categoryMasId = extras.getString("mas_apid");
        final String categoryMasIdInteractive = extras.getString("mas_apid_interactive");
        final NewsItem item = (NewsItem) extras.getSerializable("item");
        final boolean isFromBookmarks = extras.getBoolean("is_from_bookmarks");
        final Config config = Config.fromBundle(extras);

        // Either source is enough; when both are present the item wins.
        if (id == -1 && item == null) {
            Log.e(TAG, "Invalid id or item is null");
            finish();
            return;
        }
        if (!TextUtils.isEmpty(categoryMasId)) {
            config.setDetailsBannerKey(categoryMasId);
        }
        if (!TextUtils.isEmpty(categoryMasIdInteractive)) {
            config.setDetailsInteractiveBannerKey(categoryMasIdInteractive);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Fragment f = null;

        // On recreation the FragmentManager restores the fragment added before, and adding another
        // would stack a second copy.
        if (savedInstanceState == null) {
            if (item != null) {
                f = NewsItemDetailsFragment.newInstance(config, item, isFromBookmarks);
            } else {
                f = NewsItemsPagerFragment.newInstance(providerTag, id, itemId, config);
            }

            if (f != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, f)
                        .commit();
            } else {
                Log.e(TAG, "Fragment is null");
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            // The Up button just finishes, returning to whichever screen started this one.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
