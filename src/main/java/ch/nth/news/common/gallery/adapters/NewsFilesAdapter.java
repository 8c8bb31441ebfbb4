/*
 * An ArrayAdapter that lists NewsFile entries, inflating an item layout for each row and loading
 * each file's image from its URL with Picasso. The set methods replace all entries in one step by
 * clearing and then adding.
 */
package ch.nth.news.common.gallery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import ch.nth.news.common.R;
import ch.nth.news.lib.data.model.NewsFile;

import com.squareup.picasso.Picasso;

import java.util.Collection;

public class NewsFilesAdapter extends ArrayAdapter<NewsFile> {

    public NewsFilesAdapter(Context context) {
        super(context, R.layout.item_image);
    }

    /**
     * Clears before adding, so the adapter holds exactly the given entries; an empty collection
     * leaves it empty.
     */
    public void set(Collection<? extends NewsFile> collection) {
        clear();
        addAll(collection);
    }

    public void set(NewsFile... items) {
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused as it is, and only a missing one is inflated.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_image, parent, false);
        }

        ImageView imageView = (ImageView) v.findViewById(R.id.image);

        // Load image into imageView
        NewsFile item = getItem(position);
        // The image is requested on every getView call, so a reused row gets the image for its new
        // position.
        Picasso.with(getContext())
            .load(item.getUrl())
            .into(imageView);

        return v;
    }

}
