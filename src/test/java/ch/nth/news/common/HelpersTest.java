package ch.nth.news.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ch.nth.news.common.gallery.GalleryGridFragment;
import ch.nth.news.common.image2ab.ImageToABHelper;
import ch.nth.news.common.reorderlist.BaseReorderListAdapter;
import ch.nth.news.common.reorderlist.CheckedItemViewHolder;
import ch.nth.news.common.reorderlist.DragDropHelper;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.testing.Content;
import ch.nth.testing.Screens;
import ch.nth.testing.Wait;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** A screen's list of names, as a filter screen would give it. */
    static class Names extends BaseReorderListAdapter<String> {
        List<String> items() {
            // Exposes the inherited list so the test can read the order after a drag.
            return items;
        }

        @Override
        public void setData(List<? extends String> names) {
            // Clears before adding, so each call replaces the rows rather than appending to them.
            items.clear();
            items.addAll(names);
            notifyDataSetChanged();
        }

        @Override
        public CheckedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final TextView text = new TextView(parent.getContext());
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new CheckedItemViewHolder(text) {
                @Override
                public ImageView getImageHandle() {
                    // The rows have no drag-handle image.
                    return null;
                }

                @Override
                public TextView getTextView() {
                    return text;
                }
            };
        }

        @Override
        public void onBindViewHolder(CheckedItemViewHolder holder, int position) {
            holder.getTextView().setText(items.get(position));
        }
    }

    /**
     * Sends one event at x 50 and the given y straight to the view, then recycles it, because
     * obtain takes the event from a shared pool.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragDropHelperReordersAndTogglesRows() {
        Screens.Host host = Robolectric.buildActivity(Screens.Host.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        Names names = new Names();
        names.setData(Arrays.asList("Prishtina", "Prizren", "Peja"));
        new DragDropHelper(list, host, names);
        shadowOf(Looper.getMainLooper()).idle();

        // A down followed at once by an up in row 0 is a tap.
        touch(list, MotionEvent.ACTION_DOWN, 50);
        touch(list, MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a tap selects", names.isItemSelectedAtPosition(0));

        touch(list, MotionEvent.ACTION_DOWN, 50);
        // Holding for a second before moving passes the platform's long-press timeout, so the
        // gesture becomes a drag instead of a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moving from y 50 to y 250 carries row 0 to row 2, turning Prishtina, Prizren, Peja into
        // Prizren, Peja, Prishtina.
        touch(list, MotionEvent.ACTION_MOVE, 150);
        touch(list, MotionEvent.ACTION_MOVE, 250);
        touch(list, MotionEvent.ACTION_UP, 250);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Prizren", names.items().get(0));
        assertEquals("Prishtina", names.items().get(2));
        // The selection made by the earlier tap must follow the moved row, not stay at its old
        // position.
        assertTrue("the selection moves with the row", names.isItemSelectedAtPosition(2));
        assertTrue(!names.isItemSelectedAtPosition(0));
    }

    @Test
    public void imageToActionBarFadesTheTitleIn() throws Exception {
        Screens.Host host = Robolectric.buildActivity(Screens.Host.class).setup().get();
        LinearLayout page = new LinearLayout(host);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(host);
        title.setText("Headline");
        ImageView image = new ImageView(host);
        // a header image lower than the action bar
        image.setImageBitmap(Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888));
        page.addView(title);
        page.addView(image);
        host.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();

        // The helper gets the bar, the page, the title and the image, and showActionbarTitle
        // copies the title and the image into the bar.
        ImageToABHelper helper = new ImageToABHelper(host.getSupportActionBar(), page, title, image);
        helper.showActionbarTitle();
        shadowOf(Looper.getMainLooper()).idle();
        int[] location = new int[2];
        title.getLocationInWindow(location);
        assertTrue("the title sits under the bar", location[1] > 0 && location[1] < 100);
        assertEquals("Headline", host.getSupportActionBar().getTitle().toString());
        // The title's alpha follows its y position in the window over a 100 px range; a title at y
        // 40 should have alpha 0.4.
        assertEquals(location[1] / 100f, title.getAlpha(), 0.001);
        // The bar's drawable is private, so reflection reads it to prove the image reached the
        // bar.
        Field barImage = ImageToABHelper.class.getDeclaredField("mActionBarResizedDrawable");
        barImage.setAccessible(true);
        assertTrue("the bar shows the image", barImage.get(helper) != null);
    }

    @Test
    public void galleryGridShowsTheItemsFiles() throws Exception {
        Content.start();
        NewsItem bridge = Content.firstChannelItems("Lajme").get(0);

        Screens.Host host = Screens.host(GalleryGridFragment.newInstance("Lajme", bridge.getId()));
        final GridView grid = (GridView) host.findViewById(R.id.gallery_grid);
        Wait.until(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid is filled asynchronously, and the first item has three files.
                return grid.getAdapter().getCount() == 3;
            }
        });
        // The action bar shows the item's title.
        assertEquals("New bridge opens over the river", host.getSupportActionBar().getTitle());
    }
}
