/*
 * Base for the gallery's media fragments: the static factory picks a concrete fragment for a
 * NewsFile, and subclasses receive that file once their activity is created. Each subclass factory
 * stores the file in its arguments under EXTRA_FILE, and onActivityCreated reads it back and hands
 * it to onNewsFileUpdated.
 */
package ch.nth.news.common.gallery.media;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import ch.nth.news.common.Utils;
import ch.nth.news.lib.data.model.NewsFile;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;

/**
 * Base Fragment for all type of NewsFiles
 */
public abstract class NewsFileFragment extends Fragment implements INewsFileFragment {

    protected static final String EXTRA_FILE = "file";
    private NewsFile mNewsFile;

    /**
     * The order of checks matters. A null or empty type always gives a web fragment, and a YouTube
     * link wins over the type whenever the YouTube service is available. Example: type video/mp4
     * with a YouTube URL gives NewsYoutubeFragment when the service works, otherwise
     * NewsVideoFragment.
     */
    public static Fragment newInstance(Context context, NewsFile file) {

        String type = file.getType();

        if (TextUtils.isEmpty(type)) {
            return NewsWebFragment.newInstance(file);
        }

        if ((YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context)
                == YouTubeInitializationResult.SUCCESS)
                && !TextUtils.isEmpty(Utils.getYouTubeVideoId(file.getUrl()))) {
            return NewsYoutubeFragment.newInstance(file);
        }

        if (type.contains("image")) {
            return NewsImageFragment.newInstance(file);
        }

        if (type.contains("video")) {
            return NewsVideoFragment.newInstance(file);
        }

        return NewsWebFragment.newInstance(file);
    }

    @Override
    public NewsFile getNewsFile() {
        return mNewsFile;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // This runs after the view exists, so subclasses can fill their views here; with no
            // arguments or no file, onNewsFileUpdated is never called.
            mNewsFile = (NewsFile) args.getSerializable(EXTRA_FILE);
            if (mNewsFile != null) {
                onNewsFileUpdated(mNewsFile);
            }
        }
    }

    protected abstract void onNewsFileUpdated(NewsFile newsFile);
}
