/*
 * Backs a RecyclerView of cities that can be checked and reordered. The checks are kept as a set
 * of city ids rather than positions, so a swap in onItemMove or a removal doesn't move a check
 * onto another city; positions are turned into ids through getItemId on the current rows. Dragging
 * starts from the row's handle via the OnStartDragListener, and a tap on the row toggles its id
 * and then calls the click listener. setSelectedItems reads ids from the rows present at the time,
 * so it has to come after setData.
 */
package ch.nth.weather.layout2.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import ch.nth.weather.layout2.R;
import ch.nth.weather.lib.data.model.WeatherCategory;
import ch.nth.weather.lib.dragdrophelper.CheckedItemViewHolder;
import ch.nth.weather.lib.dragdrophelper.ItemTouchHelperAdapter;
import ch.nth.weather.lib.dragdrophelper.ItemTouchHelperViewHolder;
import ch.nth.weather.lib.dragdrophelper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The cities with a check each; a tap toggles a city and its handle drags it to another place.
 * The selection belongs to the cities, so it moves with a dragged row.
 */
public class WeatherCitiesFilterAdapter extends RecyclerView.Adapter<WeatherCitiesFilterAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final OnStartDragListener mDragStartListener;
    private final List<WeatherCategory> mData = new ArrayList<>();
    /**
     * Cities sharing an id share one check.
     */
    private final Set<Long> mSelectedIds = new HashSet<>();
    private OnItemClickListener mListener;

    public WeatherCitiesFilterAdapter(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void setData(List<? extends WeatherCategory> cityList) {
        mData.clear();
        mData.addAll(cityList);
        notifyDataSetChanged();
    }

    /**
     * Each position must exist in the current rows, or List.get throws IndexOutOfBoundsException.
     */
    public void setSelectedItems(List<Integer> positions) {
        mSelectedIds.clear();
        for (Integer position : positions) {
            mSelectedIds.add(getItemId(position));
        }
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        mSelectedIds.add(getItemId(position));
        notifyDataSetChanged();
    }

    /**
     * The selected rows' current positions.
     */
    public List<Integer> getSelectedItemsPositions() {
        // Positions come out ascending; with cities A, B, C and A checked, swapping rows 0 and 2
        // makes this report [2].
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mSelectedIds.contains(getItemId(i))) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return mData.get(position).getId();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the rows swap; the checks follow their cities because they are stored by id.
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The id has to be read before the row is removed, since getItemId looks it up by
        // position.
        mSelectedIds.remove(getItemId(position));
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.weather_ly2_cities_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTitle.setText(mData.get(position).getTitle());
        holder.mTitle.setChecked(mSelectedIds.contains(getItemId(position)));
    }

    public class ViewHolder extends CheckedItemViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {

        private final CheckedTextView mTitle;
        private final ImageView mHandle;

        ViewHolder(View itemView) {
            super(itemView);
            mTitle = (CheckedTextView) itemView.findViewById(R.id.weather_filter_item_title);
            mHandle = (ImageView) itemView.findViewById(R.id.weather_filter_item_handle);
            itemView.setOnClickListener(this);
            mHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Starts the drag as soon as the handle is pressed, without waiting for a long
                    // press; returning false leaves the event to other handlers.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(ViewHolder.this);
                    }
                    return false;
                }
            });
        }

        @Override
        public TextView getTextView() {
            return mTitle;
        }

        @Override
        public ImageView getImageHandle() {
            return mHandle;
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes up while the row is being removed or not yet laid out, so there is
            // no city to toggle.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            long id = WeatherCitiesFilterAdapter.this.getItemId(position);
            // remove returns false when the id was absent, so one call decides between unchecking
            // and checking.
            if (!mSelectedIds.remove(id)) {
                mSelectedIds.add(id);
            }
            // Only this row is rebound; the listener is told after the check has changed.
            notifyItemChanged(position);
            if (mListener != null) {
                mListener.onItemClick(v, position);
            }
        }

        @Override
        public void onItemSelected(int position) {
            // Marks the row while it is being dragged.
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.weather_filter_row_dragged));
        }

        @Override
        public void onItemClear(int position) {
            // 0 is a fully transparent colour, which drops the drag highlight.
            itemView.setBackgroundColor(0);
        }
    }
}
