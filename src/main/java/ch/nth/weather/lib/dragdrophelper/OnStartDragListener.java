package ch.nth.weather.lib.dragdrophelper;

import android.support.v7.widget.RecyclerView;

/**
 * Implemented by the owner of the list, so that a row can ask for its drag to start.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
