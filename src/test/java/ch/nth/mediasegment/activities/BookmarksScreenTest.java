package ch.nth.mediasegment.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.nth.mediasegment.App;
import ch.nth.mediasegment.R;
import ch.nth.news.common.bookmarks.fragments.BookmarksFragment;
import ch.nth.news.common.gallery.GalleryActivity;
import ch.nth.news.layout4.activities.NewsItemDetailsActivity;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.testing.Answer;
import ch.nth.testing.Content;
import ch.nth.testing.Screens;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookmarksScreenTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void bookmarksAreListedOpenedSelectedAndDeleted() throws Exception {
        Content.start();
        App app = (App) RuntimeEnvironment.getApplication();
        List<? extends NewsItem> items = Content.firstChannelItems("NEWS");
        // Bookmarks the first two items of the NEWS channel, waiting on each add's Answer before
        // going on.
        for (NewsItem item : items.subList(0, 2)) {
            Answer<Boolean> added = new Answer<>();
            app.getNewsBookmarkManager("any").addBookmark(item, added);
            added.get();
        }

        // as the main screen opens it
        Intent intent = new Intent(app, BookmarksActivity.class).putExtra("bookmarkManagerTag", "BOOKMARKS_L4")
                .putExtra("bookmarkLayoutId", R.layout.news_ly4_list_item).putExtra("bookmarkLayoutNumber", 4)
                .putExtras(Screens.newsBundle());
        // setup takes the activity to resumed; the controller is kept for the pause and resume at
        // the end.
        ActivityController<BookmarksActivity> controller = Robolectric.buildActivity(BookmarksActivity.class, intent).setup();
        BookmarksActivity activity = controller.get();
        View screen = activity.findViewById(android.R.id.content);
        // Polls until the first bookmarked title has been shown.
        Screens.waitForText(screen, "Parliament passes the budget");
        assertTrue(Screens.texts(screen).contains("New bridge opens over the river"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.bookmark_item_list);

        // Clicking the first row opens NewsItemDetailsActivity flagged as coming from bookmarks
        // and carrying that item, matched by its link.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsItemDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("is_from_bookmarks", false));
        assertEquals(items.get(0).getLink(), ((NewsItem) opened.getSerializableExtra("item")).getLink());

        // The image badge on the same row opens GalleryActivity with the item's three files.
        list.getChildAt(0).findViewById(R.id.news_list_item_image_badge).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getParcelableArrayListExtra("files").size());

        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_edit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bookmark_cancel).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_select_all);
        // Idling the main looper runs the UI work select-all queued, so the second row shows its
        // check mark.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.news_list_item_bookmark_check).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the delete removes both bookmarks; the list then shows its empty text and the
        // manager returns no bookmarks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitForText(screen, "No bookmarks");
        Answer<List<NewsItem>> left = new Answer<>();
        app.getNewsBookmarkManager("any").getBookmarks(left);
        assertTrue(left.get().isEmpty());

        // a bookmark added elsewhere shows on return, and can be edited again
        Answer<Boolean> added = new Answer<>();
        app.getNewsBookmarkManager("any").addBookmark(items.get(0), added);
        added.get();
        // Pausing and resuming makes the screen reload and show the bookmark added while it was
        // open.
        controller.pause().resume();
        Screens.waitForText(screen, "New bridge opens over the river");
        // mMenuEdit is private to BookmarksFragment, so it is read by reflection from the first
        // fragment to check that the edit item shows again once the list has refilled.
        Field edit = BookmarksFragment.class.getDeclaredField("mMenuEdit");
        edit.setAccessible(true);
        Fragment bookmarks = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(((MenuItem) edit.get(bookmarks)).isVisible());
    }
}
