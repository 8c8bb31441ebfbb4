/*
 * Shows a news item's files in a GridView through NewsFilesAdapter, driven by the
 * NewsFilesBaseFragment callbacks. onItemSuccess puts the item title in the action bar,
 * onDataSuccess hands the file list to the adapter, and both error callbacks show the error text
 * as a short toast. Unlike GalleryFragment, it sets no subtitle and adds no menu.
 */
package ch.nth.news.common.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import ch.nth.news.common.R;
import ch.nth.news.common.Utils;
import ch.nth.news.common.gallery.adapters.NewsFilesAdapter;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.fragments.NewsFilesBaseFragment;

import java.util.List;

public class GalleryGridFragment extends NewsFilesBaseFragment {

    private GridView mGrid;
    private NewsFilesAdapter mAdapter;

    public static GalleryGridFragment newInstance(Bundle extras) {
        GalleryGridFragment f = new GalleryGridFragment();
        f.setArguments(extras);
        return f;
    }

    /**
     * Uses the same "providerTag" and "itemID" keys as GalleryFragment.newInstance(String, long).
     */
    public static GalleryGridFragment newInstance(String tag, long id) {
        Bundle b = new Bundle();
        b.putString("providerTag", tag);
        b.putLong("itemID", id);
        GalleryGridFragment f = new GalleryGridFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view so onCreateView can attach it and data callbacks can fill it.
        mAdapter = new NewsFilesAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery_grid, container, false);
        mGrid = (GridView) v.findViewById(R.id.gallery_grid);
        mGrid.setAdapter(mAdapter);
        return v;
    }

    @Override
    protected void onItemSuccess(NewsItem data) {
        updateTitle();
    }

    @Override
    protected void onItemError(Object error) {
        Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDataSuccess(List<? extends NewsFile> data) {
        mAdapter.set(data);
    }

    @Override
    protected void onDataError(Object error) {
        Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
    }

    /**
     * A null item leaves the current title unchanged.
     */
    private void updateTitle() {
        if (getItem() != null) {
            Utils.setActionBarTitle(getActivity(), getItem().getTitle());
        }
    }

}
