package ch.nth.news.common.reorderlist;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list adapter whose rows can be swapped and selected; the selection is kept by position.
 */
public abstract class RecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> items = new ArrayList<>();
    private final SparseBooleanArray mSelected = new SparseBooleanArray();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Moves the rows only; the selection flags stay at their positions.
     */
    public void swapPositions(int from, int to) {
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
    }

    public boolean isItemSelectedAtPosition(int position) {
        return mSelected.get(position);
    }

    public void setSelected(int position) {
        mSelected.put(position, true);
    }

    public void clearSelection(int position) {
        mSelected.delete(position);
    }

    public void setSelectedItems(List<Integer> positions) {
        mSelected.clear();
        for (Integer position : positions) {
            mSelected.put(position, true);
        }
        notifyDataSetChanged();
    }
}
