/*
 * Base RecyclerView view holder whose subclasses must supply the row's TextView and the ImageView
 * used as its handle.
 */
package ch.nth.weather.lib.dragdrophelper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class CheckedItemViewHolder extends RecyclerView.ViewHolder {

    public CheckedItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract TextView getTextView();

    public abstract ImageView getImageHandle();
}
