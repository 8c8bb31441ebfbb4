/*
 * Row holder for reorderable lists: each subclass exposes its drag-handle image and label text so
 * shared code can reach both views.
 */
package ch.nth.news.common.reorderlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class CheckedItemViewHolder extends RecyclerView.ViewHolder {

    public CheckedItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract ImageView getImageHandle();

    public abstract TextView getTextView();

}
