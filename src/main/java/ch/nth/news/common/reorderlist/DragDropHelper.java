/*
 * Connects a RecyclerView to a reorderable adapter so that tapping a row toggles its selection and
 * long-pressing it starts a drag. The constructor sets the adapter first, then registers an
 * ItemTouchListenerAdapter that reports clicks back here, then registers the drag listener. The
 * drag listener's callbacks keep each row's selection attached to it while it moves. The adapter
 * owns all selection state; this class only flips flags and asks the adapter to rebind rows.
 */
package ch.nth.news.common.reorderlist;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ch.nth.news.common.R;

import java.util.List;

public class DragDropHelper implements ItemTouchListenerAdapter.RecyclerViewOnItemClickListener {

    private RecyclerView mRecyclerView;
    private BaseReorderListAdapter mAdapter;
    private DragDropTouchListener mDragDropTouchListener;

    public DragDropHelper(RecyclerView recyclerView, Activity activity, BaseReorderListAdapter reorderListAdapter) {
        mRecyclerView = recyclerView;
        mAdapter = reorderListAdapter;
        init();
        initializeListener(activity);
    }

    private void init() {
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new ItemTouchListenerAdapter(mRecyclerView, this));
    }

    private void initializeListener(Activity activity) {
        if (mRecyclerView != null) {
            // The three callbacks run in order for one drag: reorder start once, item switch for
            // each position crossed, and drop once.
            mDragDropTouchListener = new DragDropTouchListener(mRecyclerView, activity) {

                // Carries the dragged item's selection from reorder start to drop, because its
                // flag is cleared while it moves.
                boolean originalSelected = false;

                @Override
                protected void onItemSwitch(RecyclerView recyclerView, int from, int to) {
                    mAdapter.swapPositions(from, to);
                    // After the swap, the flag now found at to is copied onto from.
                    // setReorderSelection rebinds from, and the next line rebinds to, so both
                    // swapped rows redraw.
                    setReorderSelection(mAdapter.isItemSelectedAtPosition(to), from);
                    mAdapter.notifyItemChanged(to);
                }

                @Override
                protected void onItemDrop(RecyclerView recyclerView, int position) {
                    // Restores the remembered flag at the row's final position, so a checked item
                    // stays checked after moving.
                    setReorderSelection(originalSelected, position);
                }

                @Override
                protected void onItemReorderStart(RecyclerView recyclerView, int position) {
                    // The flag is read before it is cleared; in the other order the remembered
                    // value would always be false.
                    originalSelected = mAdapter.isItemSelectedAtPosition(position);
                    mAdapter.clearSelection(position);
                }
            };

            final Resources res = activity.getResources();
            // The margin is passed in pixels, converted from the dimension resource.
            mDragDropTouchListener.setTopMargin(res.getDimensionPixelSize(R.dimen.filter_title_top_margin));
            mRecyclerView.addOnItemTouchListener(mDragDropTouchListener);
        }
    }

    public BaseReorderListAdapter getAdapter() {
        return mAdapter;
    }

    public void displayDivider() {
        if (mRecyclerView != null)
            mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext()));
    }

    public void setSelectedItems(List<Integer> selectedIndexes) {
        if (mRecyclerView != null && mAdapter != null)
            mAdapter.setSelectedItems(selectedIndexes);
    }

    private void toggleCheckedItem(int position) {
        if (mAdapter != null) {
            boolean isSelected = mAdapter.isItemSelectedAtPosition(position);
            // An unselected row becomes selected and a selected one is cleared; the rebind below
            // redraws its check state.
            if (!isSelected) mAdapter.setSelected(position);
            else mAdapter.clearSelection(position);
            mAdapter.notifyItemChanged(position);
        }
    }

    private void setReorderSelection(boolean selected, int position) {
        if (mAdapter != null) {
            if (selected) mAdapter.setSelected(position);
            else mAdapter.clearSelection(position);
            mAdapter.notifyItemChanged(position);
        }
    }

    private void startDrag() {
        // Does nothing if the drag listener was never created.
        if (mDragDropTouchListener != null) {
            mDragDropTouchListener.startDrag();
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View clickedView, int position) {
        toggleCheckedItem(position);
    }

    @Override
    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
        startDrag();
    }
}
