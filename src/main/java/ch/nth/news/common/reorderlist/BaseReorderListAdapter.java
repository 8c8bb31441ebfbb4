/*
 * Declares the adapter type that the reorder-list helper drives, adding a hook to replace its
 * items.
 */
package ch.nth.news.common.reorderlist;

import java.util.List;

public abstract class BaseReorderListAdapter<T> extends RecyclerViewAdapter<T, CheckedItemViewHolder> {

    public abstract void setData(List<? extends T> filters);
}
