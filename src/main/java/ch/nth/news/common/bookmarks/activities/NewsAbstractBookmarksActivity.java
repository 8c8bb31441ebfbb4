/*
 * Bookmarks screen. It reads the manager tag, the row layout id and number, and the Config from
 * the intent extras, adds a BookmarksFragment built from them on first creation, and forwards each
 * bookmark tap to the subclass's openNewsDetails. onAttachFragment wires the fragment back to this
 * activity, and the up button finishes the activity.
 */
package ch.nth.news.common.bookmarks.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ch.nth.news.common.R;
import ch.nth.news.common.bookmarks.fragments.BookmarksFragment;
import ch.nth.news.lib.config.Config;
import ch.nth.news.lib.data.model.NewsItem;

/**
 * Hosts the bookmarks list under its own toolbar. The extras name the bookmark manager, the row
 * layout and its number, and carry the news Config; what a tapped bookmark opens is the
 * subclass's.
 */
public abstract class NewsAbstractBookmarksActivity extends AppCompatActivity implements BookmarksFragment.BookmarkInteraction {

    protected String bookmarkTag;
    protected Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_bookmark));
        setTitle(R.string.title_activity_bookmarks);
        // getSupportActionBar is not null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing extras fall back to an empty bundle, so the tag is then null and the layout id
        // and number are 0.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        bookmarkTag = extras.getString("bookmarkManagerTag");
        config = Config.fromBundle(extras);
        // Only on first creation: after a restore the fragment manager brings the fragment back,
        // and adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, BookmarksFragment.newInstance(bookmarkTag, config,
                            extras.getInt("bookmarkLayoutId"), extras.getInt("bookmarkLayoutNumber")))
                    .commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // This also runs for fragments the system restores, which is why the listener is set here
        // rather than where the fragment is created.
        super.onAttachFragment(fragment);
        if (fragment instanceof BookmarksFragment) {
            ((BookmarksFragment) fragment).setBookmarkInteraction(this);
        }
    }

    @Override
    public void onBookmarkClick(NewsItem item) {
        openNewsDetails(item);
    }

    protected abstract void openNewsDetails(NewsItem item);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
