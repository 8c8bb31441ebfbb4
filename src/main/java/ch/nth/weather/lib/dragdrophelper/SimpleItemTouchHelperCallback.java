/*
 * Connects an ItemTouchHelper to an ItemTouchHelperAdapter and to rows that implement
 * ItemTouchHelperViewHolder, passing adapter positions through.
 */
package ch.nth.weather.lib.dragdrophelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the rows of a list be dragged up and down, telling the adapter of each move and the row's
 * holder when it is picked up and put down.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

	private final ItemTouchHelperAdapter mAdapter;

	public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Only vertical drags are allowed; the swipe flags are 0.
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override
	public boolean isLongPressDragEnabled() {
		// A long press also starts a drag, besides the adapter's handle, which calls startDrag
		// directly.
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// The adapter's true accepts the move, and ItemTouchHelper then treats the target as the
		// new slot.
		return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// The holder is told only when a drag or swipe starts; the idle call that ends one is
		// skipped here.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
			((ItemTouchHelperViewHolder) viewHolder).onItemSelected(viewHolder.getAdapterPosition());
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// The base class resets the view first, and then the holder drops its own highlight.
		super.clearView(recyclerView, viewHolder);
		if (viewHolder instanceof ItemTouchHelperViewHolder) {
			((ItemTouchHelperViewHolder) viewHolder).onItemClear(viewHolder.getAdapterPosition());
		}
	}
}
