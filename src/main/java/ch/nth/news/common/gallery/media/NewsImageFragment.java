/*
 * Displays one gallery image with Picasso. When the file is shown, through onNewsFileUpdated from
 * NewsFileFragment, it loads the OkNet cached copy if one exists and otherwise the URL, fitted to
 * the view's size.
 */
package ch.nth.news.common.gallery.media;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.nth.news.common.R;
import ch.nth.news.common.gallery.GalleryActivity;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.oknet.OkNet;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Shows an image file, from the offline cache when it has been downloaded. The image takes no
 * touches, so a tap reaches the pager.
 */
public class NewsImageFragment extends NewsFileFragment {

    private ImageView mImageView;

    public static NewsImageFragment newInstance(NewsFile newsFile) {
        NewsImageFragment fragment = new NewsImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FILE, newsFile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        mImageView = (ImageView) view.findViewById(R.id.gallery_image);
        return view;
    }

    @Override
    protected void onNewsFileUpdated(NewsFile newsFile) {
        // A cached file means the image was already downloaded, so it is loaded from disk without
        // the network.
        File cached = OkNet.with(getActivity()).getCachedFile(newsFile.getUrl());
        RequestCreator request = cached != null ? Picasso.with(getActivity()).load(cached)
                : Picasso.with(getActivity()).load(newsFile.getUrl());
        request.fit();
        // In GalleryActivity the whole image is shown with centerInside. Anywhere else it is
        // cropped to fill the view with centerCrop.
        if (getActivity() instanceof GalleryActivity) {
            request.centerInside();
        } else {
            request.centerCrop();
        }
        // mImageView is set in onCreateView, so this must run after the view exists.
        request.into(mImageView);
    }
}
