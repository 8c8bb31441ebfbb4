package ch.nth.weather.lib.dragdrophelper;

/**
 * Implemented by row holders that change their look while being dragged or swiped. Both calls
 * receive the row position.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    void onItemSelected(int position);

    /**
     * Called when the {@link ItemTouchHelper} has completed the move or swipe, and the active item
     * state should be cleared.
     */
    void onItemClear(int position);
}
