/*
 * Shows one fragment in R.id.container, chosen from the intent extras. With a "file" extra it
 * shows a video fragment when the file type contains "video", or a web fragment otherwise. Without
 * one, a GalleryPagerFragment gets all extras, and the up arrow is enabled with an optional custom
 * icon. Home closes the activity.
 */
package ch.nth.news.common.gallery;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import ch.nth.news.common.R;
import ch.nth.news.common.Utils;
import ch.nth.news.common.gallery.media.NewsVideoFragment;
import ch.nth.news.common.gallery.media.NewsWebFragment;
import ch.nth.news.lib.data.model.NewsFile;

public class GalleryActivity extends AppCompatActivity {

    NewsFile file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        int homeAsUpResId = 0;
        Bundle args = getIntent().getExtras();
        if (args != null) {
            file = (NewsFile) args.getSerializable("file");
            // 0 means no custom indicator, so the default up arrow stays.
            homeAsUpResId = args.getInt("custom_back_icon_resid", 0);
        }
        // On recreation the fragment manager restores the earlier fragment, so adding again would
        // create a duplicate.
        if (savedInstanceState == null) {
            if (file != null) {
                // A substring match, so a type such as "video/mp4" selects the video fragment.
                if(file.getType().contains("video")){
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, NewsVideoFragment.newInstance(file, true))
                            .commit();
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, NewsWebFragment.newInstance(file, true))
                            .commit();
                }
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, GalleryPagerFragment.newInstance(getIntent().getExtras()))
                        .commit();
                // Up navigation is only set up in the pager branch; the single-file fragments get
                // the value true from their own factories.
                Utils.setActionBarUpEnabled(this);
                if (homeAsUpResId != 0) {
                    ActionBar ab = getSupportActionBar();
                    if (ab != null) {
                        ab.setHomeAsUpIndicator(homeAsUpResId);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Home finishes this activity instead of navigating to a declared parent.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
