/*
 * Shows the bookmarks of one NewsBookmarkManager, looked up on the NewsApp by a tag, in a
 * RecyclerView, and lets the user select several of them and delete them. The factory packs the
 * manager tag, the adapter's layout id and number, and the Config into the arguments, and onCreate
 * builds the adapter from them and starts a load. The fragment passes itself as the Response, so
 * the list comes back through onSuccess. The mEditState flag decides whether a tap opens the
 * bookmark through BookmarkInteraction or changes the selection. multiSelectMode and
 * singleClickMode switch that flag together with the cancel view, the action bar and the menu
 * items. Deletion removes each selected item through the manager, then returns to single-click
 * mode and reloads.
 */
package ch.nth.news.common.bookmarks.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.nth.news.common.R;
import ch.nth.news.common.bookmarks.adapters.BookmarksAdapter;
import ch.nth.news.common.gallery.GalleryActivity;
import ch.nth.news.lib.NewsApp;
import ch.nth.news.lib.config.Config;
import ch.nth.news.lib.data.NewsBookmarkManager;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.fragments.NewsBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BookmarksFragment extends NewsBaseFragment
        implements BookmarksAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, Response<List>, View.OnClickListener {

    private static final String TAG = "BookmarksFragment";

    private BookmarksAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mNoData;
    /**
     * Key passed to NewsApp.getNewsBookmarkManager on every refresh.
     */
    private String mTag;
    private BookmarkInteraction mBookmarkInteraction;
    private NewsBookmarkManager mBookmarkManager;
    private Config mConfig;
    private ActionBar actionBar;
    private MenuItem mMenuSelectAll;
    private MenuItem mMenuEdit;
    private MenuItem mMenuDelete;
    /**
     * True while in multi-select mode: taps change the selection instead of opening a bookmark,
     * and onSuccess leaves the edit item alone.
     */
    private boolean mEditState;
    private Toolbar mToolbar;
    private View mCancel;

    /**
     * Receives the bookmark tapped while not in multi-select mode; if none is set, such taps do
     * nothing.
     */
    public interface BookmarkInteraction {

        void onBookmarkClick(NewsItem item);
    }

    public void setBookmarkInteraction(BookmarkInteraction bookmarkInteraction) {
        mBookmarkInteraction = bookmarkInteraction;
    }

    /**
     * layoutId must be non-zero. Otherwise onCreate logs an error and creates no adapter, loads
     * nothing and adds no options menu.
     */
    public static BookmarksFragment newInstance(String tag, Config config, int layoutId, int layoutNumber) {
        Bundle b = new Bundle();
        b.putString("bookmarkManagerTag", tag);
        b.putInt("bookmarkLayoutId", layoutId);
        b.putInt("bookmarkLayoutNumber", layoutNumber);
        b.putAll(Config.toBundle(config));
        BookmarksFragment f = new BookmarksFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        int layoutId = 0;
        int layoutNumber = 0;
        if (b != null) {
            mTag = b.getString("bookmarkManagerTag");
            layoutId = b.getInt("bookmarkLayoutId");
            layoutNumber = b.getInt("bookmarkLayoutNumber");
            mConfig = Config.fromBundle(b);
        }
        // getInt returns 0 for a missing key, so 0 is treated as "no layout".
        if (layoutId == 0) {
            Log.e(TAG, "Layout id is missing");
        } else {
            mAdapter = new BookmarksAdapter(getActivity(), layoutId, layoutNumber);
            mAdapter.setOnItemClickListener(this);
            if (mConfig != null) {
                mAdapter.setHasAuthor(mConfig.isShowListAuthor());
                mAdapter.setHasDate(mConfig.isShowArticleDate());
                mAdapter.setDateFormat(mConfig.getDateFormat());
            }
            // The host must be an AppCompatActivity for this cast to succeed.
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // The toolbar is looked up in the host activity's views, not this fragment's. If it or
            // its cancel view is absent, mCancel stays null and the visibility changes on it are
            // skipped.
            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_bookmark);
            if (mToolbar != null) {
                mCancel = mToolbar.findViewById(R.id.bookmark_cancel);
                if (mCancel != null) {
                    mCancel.setOnClickListener(this);
                }
            }
            // mNoData does not exist yet at this point, so the empty-state check inside refresh
            // has no effect until onCreateView repeats it.
            refresh();
            setHasOptionsMenu(true);
        }
    }

    /**
     * Fetches the manager again on every call and keeps it for deleteBookmarks. If the application
     * is not a NewsApp, nothing is loaded and mBookmarkManager keeps its previous value. The
     * empty-state check runs on whatever the adapter holds at that moment, and onSuccess checks
     * again once data is set.
     */
    private void refresh(){
        Application app = getActivity().getApplication();
        if (app instanceof NewsApp) {
            mBookmarkManager = ((NewsApp) app).getNewsBookmarkManager(mTag);
            if (mBookmarkManager != null) {
                mBookmarkManager.getBookmarks(this);
            }
        }
        checkBookmarkItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        mNoData = (TextView) v.findViewById(R.id.bookmarks_no_data);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.bookmark_item_list);
        mRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // mAdapter is null when the layout id was missing, so the list then stays empty.
        mRecyclerView.setAdapter(mAdapter);
        checkBookmarkItems();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so bookmarks changed elsewhere appear; on the first resume this
        // is a second load after the one in onCreate.
        refresh();
    }

    /**
     * Does nothing until both the adapter (onCreate) and the empty-state view (onCreateView)
     * exist.
     */
    private void checkBookmarkItems() {
        if (mAdapter != null && mNoData != null) {
            if (mAdapter.getItemCount() > 0) {
                mNoData.setVisibility(View.GONE);
            } else {
                mNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.bookmarks, menu);
        mMenuEdit = menu.findItem(R.id.menu_bookmark_edit);
        // The select-all item is shown and hidden together with multi-select mode.
        mMenuSelectAll = menu.findItem(R.id.menu_bookmark_select_all);
        mMenuDelete = menu.findItem(R.id.menu_bookmark_delete);
        if (mAdapter != null) {
            int itemCount = mAdapter.getItemCount();
            // Edit is only made visible here when there are items; onSuccess updates it after each
            // later load.
            if (itemCount > 0) {
                mMenuEdit.setVisible(true);
            }
        }
    }

    @Override
    public void onSuccess(List data) {
        // A null list leaves the adapter's previous contents in place; without a layout there is
        // no adapter to fill.
        if (data != null && mAdapter != null) {
            mAdapter.setData(data);
            checkBookmarkItems();
            // Outside multi-select, edit is shown exactly when there are bookmarks.
            if(mMenuEdit != null && !mEditState){
                mMenuEdit.setVisible(data.size() > 0);
            }
            Log.i(TAG, String.valueOf(data.size()));
        } else {
            Log.e(TAG, "Bookmarks loading problem");
        }
    }

    @Override
    public void onError(Object error) {
        Log.e(TAG, error.toString());
    }

    /**
     * false hides the up arrow and blanks the title while selecting; true restores the arrow and
     * the bookmarks title.
     */
    private void showBack(boolean show) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
            if (show) {
                actionBar.setTitle(getString(R.string.title_activity_bookmarks));
            } else {
                actionBar.setTitle("");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_bookmark_edit) {
            multiSelectMode();
        } else if (id == R.id.menu_bookmark_delete) {
            openDeleteDialog();
        } else if (id == R.id.menu_bookmark_select_all) {
            multiSelectMode();
            selectedAll();
        }
        // The result of super is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing is deleted unless the positive button is pressed; the negative button only lets the
     * dialog close.
     */
    private void openDeleteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(R.string.bookmarks_delete_title)
                .setMessage(R.string.bookmarks_delete_message)
                .setPositiveButton(R.string.bookmarks_delete_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteBookmarks();
                    }
                })
                .setNegativeButton(R.string.bookmarks_delete_dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void selectedAll() {
        mAdapter.selectedAll();
    }

    /**
     * Uses the menu items from onCreateOptionsMenu directly, so the menu must have been created
     * before this runs.
     */
    private void multiSelectMode() {
        showBack(false);
        if (mCancel != null) {
            mCancel.setVisibility(View.VISIBLE);
        }
        mEditState = true;
        mMenuSelectAll.setVisible(true);
        mMenuEdit.setVisible(false);
        mMenuDelete.setVisible(true);
    }

    /**
     * Clearing the adapter's selection means the next multi-select starts with nothing selected.
     * Edit is shown here whatever the item count, unlike in onSuccess.
     */
    private void singleClickMode() {
        if (mCancel != null) {
            mCancel.setVisibility(View.GONE);
        }
        showBack(true);
        mEditState = false;
        mAdapter.clearSelected();
        mMenuSelectAll.setVisible(false);
        mMenuEdit.setVisible(true);
        mMenuDelete.setVisible(false);
    }

    private void deleteBookmarks() {
        mEditState = false;
        // Read before singleClickMode below, which clears the adapter's selection.
        List<NewsItem> selectedItems = mAdapter.getSelectedItems();
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (NewsItem item : selectedItems) {
                // Each removal reports on its own and is only logged; a failed removal does not
                // stop the others.
                mBookmarkManager.removeBookmark(item, new Response<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        Log.i(TAG, "Bookmark successfully removed");
                    }

                    @Override
                    public void onError(Object error) {
                        Log.e(TAG, error.toString());
                    }
                });
            }
        }
        singleClickMode();
        // The reload is requested right after the removals are issued, not from their callbacks.
        refresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        NewsItem item = mAdapter.getItem(position);
        if (item != null) {
            // In multi-select the adapter updates the selection; once it is empty, the fragment
            // leaves multi-select on its own.
            if (mEditState) {
                mAdapter.setSelected(item);
                int selectedSize = mAdapter.getSelectedItems().size();
                if (selectedSize == 0) {
                    singleClickMode();
                }
            } else if (mBookmarkInteraction != null) {
                mBookmarkInteraction.onBookmarkClick(item);
            }
        }
    }

    @Override
    public void onGalleryClick(View view, int position) {
        openGallery(position);
    }

    @Override
    public void onVideoClick(View view, int position) {
        openGallery(position);
    }

    /**
     * The intent carries the item's files as "files", the item itself and the Config extras, but
     * no "file" extra. GalleryActivity therefore takes its pager branch with these extras. The
     * item must be Parcelable for the cast, and mConfig must be set.
     */
    private void openGallery(int position) {
        NewsItem item = mAdapter.getItem(position);
        ArrayList<? extends NewsFile> files = new ArrayList<>(item.getFiles());
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        intent.putParcelableArrayListExtra("files", files);
        intent.putExtra("item", (Parcelable) item);
        intent.putExtras(mConfig.toBundle());
        startActivity(intent);
    }

    /**
     * Entering multi-select first makes the following click select the pressed item instead of
     * opening it.
     */
    @Override
    public void onLongPress(View view, int position) {
        multiSelectMode();
        onItemClick(view, position);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the toolbar's cancel view is registered with this listener.
        if (id == R.id.bookmark_cancel) {
            singleClickMode();
        }
    }
}
