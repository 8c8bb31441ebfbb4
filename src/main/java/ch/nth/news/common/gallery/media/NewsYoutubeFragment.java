/*
 * Shows a news file's YouTube video in one of two modes, chosen in onCreate by whether the host
 * activity is a GalleryActivity. In gallery mode, an embedded YouTubePlayerSupportFragment is
 * added whenever the page becomes visible to the user and removed when it is hidden. Once that
 * player initializes, it loads the video id taken from the file URL. Otherwise a thumbnail view is
 * initialized with the video id stored in its tag, and each loader it returns is kept in a map and
 * given that id. The fullscreen button opens the URL through an ACTION_VIEW intent and releases
 * those loaders, while two inner listeners only log player events.
 */
package ch.nth.news.common.gallery.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import ch.nth.news.common.R;
import ch.nth.news.common.Utils;
import ch.nth.news.common.gallery.GalleryActivity;
import ch.nth.news.lib.data.model.NewsFile;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.HashMap;
import java.util.Map;

public class NewsYoutubeFragment extends NewsFileFragment
        implements YouTubeThumbnailView.OnInitializedListener,
        View.OnClickListener,
        YouTubePlayer.OnInitializedListener {

    private static final String TAG = NewsYoutubeFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the NewsFile.
     */
    protected static final String EXTRA_FILE = "file";

    /**
     * Set in onCreate; onCreateView, onActivityCreated, setUserVisibleHint and the thumbnail
     * callback all branch on it.
     */
    private boolean mIsStandalone = false;
    private YouTubePlayerSupportFragment mYouTubeFragment;
    private FrameLayout mYoutubeVideoContainer;
    private YouTubePlayer mPlayer;
    private YouTubeThumbnailView mThumbnailView;
    private YouTubeThumbnailLoader mThumbnailLoader;
    /**
     * Thumbnail loaders keyed by the view they render into; only created outside gallery mode, so
     * it stays null in gallery mode, which onDestroy and onClick check for.
     */
    private Map<YouTubeThumbnailView, YouTubeThumbnailLoader> mLoaders;
    private ImageButton mFullScreenView;
    private ImageView mPlayView;
    private PlayerStateChangeListener mPlayerStateChangeListener;
    private PlaybackEventListener mPlaybackEventListener;

    /**
     * Puts the file into the arguments bundle, which Android keeps when it recreates the fragment.
     */
    public static NewsYoutubeFragment newInstance(NewsFile file) {
        Bundle b = new Bundle();
        b.putSerializable(NewsYoutubeFragment.EXTRA_FILE, file);
        NewsYoutubeFragment f = new NewsYoutubeFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsStandalone = getActivity() instanceof GalleryActivity;
        mPlayerStateChangeListener = new PlayerStateChangeListener();
        mPlaybackEventListener = new PlaybackEventListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube, container, false);
        mYoutubeVideoContainer = (FrameLayout) view.findViewById(R.id.youtube_container);
        mThumbnailView = (YouTubeThumbnailView) view.findViewById(R.id.youtube_thumbnail_view);
        mPlayView = (ImageView) view.findViewById(R.id.youtube_image_play);
        mFullScreenView = (ImageButton) view.findViewById(R.id.youtube_fullscreen_button);

        // Outside gallery mode, the thumbnail, play icon and fullscreen button are shown and the
        // player container is hidden; gallery mode shows the reverse.
        if (!mIsStandalone) {
            mYoutubeVideoContainer.setVisibility(View.GONE);
            mFullScreenView.setOnClickListener(this);

            mLoaders = new HashMap<>();
        } else {
            mThumbnailView.setVisibility(View.GONE);
            mPlayView.setVisibility(View.GONE);
            mFullScreenView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mIsStandalone) {
            // The tag carries the video id to onInitializationSuccess, which passes it to
            // loader.setVideo once the loader exists.
            mThumbnailView.setTag(Utils.getYouTubeVideoId(getNewsFile().getUrl()));
            mThumbnailView.initialize(getActivity().getString(R.string.api_key_google), this);

            // Reuse a loader already registered for this thumbnail view, if any
            mThumbnailLoader = mLoaders.get(mThumbnailView);
            if (mThumbnailLoader == null) {
                mThumbnailView.setTag(Utils.getYouTubeVideoId(getNewsFile().getUrl()));
            } else {
                // A stored loader that can no longer be used throws IllegalStateException from
                // setVideo; its entry is dropped and the view is initialized again, so a new
                // loader arrives through the callback.
                try {
                    mThumbnailLoader.setVideo(Utils.getYouTubeVideoId(getNewsFile().getUrl()));
                } catch (IllegalStateException e) {
                    mLoaders.remove(mThumbnailView);
                    mThumbnailView.initialize(getString(R.string.api_key_google), this);
                }
            }
        }
    }

    @Override
    protected void onNewsFileUpdated(NewsFile newsFile) {
    }

    @Override
    public void onDestroy() {
        // Null in gallery mode, where no loaders are created.
        if (mLoaders != null) {
            for (YouTubeThumbnailLoader l : mLoaders.values()) {
                l.release();
            }
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // In gallery mode, each time the page becomes visible a new player fragment is added to
        // youtube_container and initialized with this fragment as its callback. When the page is
        // hidden and a player fragment exists, that fragment is removed instead.
        if (mIsStandalone && isVisibleToUser) {
            if (mYouTubeFragment == null) {
                mYouTubeFragment = YouTubePlayerSupportFragment.newInstance();
                getChildFragmentManager().beginTransaction().add(R.id.youtube_container, mYouTubeFragment).commit();

                mYouTubeFragment.initialize(getString(R.string.api_key_google), this);
            } else {
                mYouTubeFragment = YouTubePlayerSupportFragment.newInstance();
                getChildFragmentManager().beginTransaction().add(R.id.youtube_container, mYouTubeFragment).commit();

                mYouTubeFragment.initialize(getString(R.string.api_key_google), this);
            }
        } else if (mYouTubeFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after state has been saved,
            // and executePendingTransactions applies it at once rather than later.
            getChildFragmentManager().beginTransaction().remove(mYouTubeFragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Kept until an initialization failure sets it back to null.
        mPlayer = player;
        player.setPlayerStateChangeListener(mPlayerStateChangeListener);
        player.setPlaybackEventListener(mPlaybackEventListener);

        // A restored player keeps its previous state, so nothing is reloaded; a URL that yields no
        // video id loads nothing.
        if (!wasRestored && Utils.getYouTubeVideoId(getNewsFile().getUrl()) != null) {
            player.loadVideo(Utils.getYouTubeVideoId(getNewsFile().getUrl()));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Log.d(TAG, "Init failure: " + result);
        mPlayer = null;
    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
        // Acts only outside gallery mode, the only mode in which mLoaders exists.
        if (!mIsStandalone) {
            mLoaders.put(view, loader);
            // Reads the id placed in the tag by onActivityCreated before initialize was called.
            loader.setVideo((String) view.getTag());
        }
    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
    }

    @Override
    public void onClick(View v) {
        // Only the fullscreen button registers this fragment as its click listener.
        if (v == mFullScreenView) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getNewsFile().getUrl()));
            // The force_fullscreen extra is passed to whichever app handles the video URL.
            intent.putExtra("force_fullscreen", true);
            startActivity(intent);

            // Release the thumbnail loaders once the video is opened externally
            if (mLoaders != null) {
                for (YouTubeThumbnailLoader l : mLoaders.values()) {
                    l.release();
                }
            }
        }
    }

    /**
     * Only writes each playback event to the debug log under TAG; it changes no state.
     */
    private final class PlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

        private void updateLog(String prompt) {
            Log.d(TAG, prompt);
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            updateLog("onBuffering(): " + String.valueOf(isBuffering));
        }

        @Override
        public void onPaused() {
            updateLog("onPaused()");
        }

        @Override
        public void onPlaying() {
            updateLog("onPlaying()");
        }

        @Override
        public void onSeekTo(int position) {
            updateLog("onSeekTo(): " + String.valueOf(position));
        }

        @Override
        public void onStopped() {
            updateLog("onStopped()");
        }
    }

    /**
     * Only writes player state changes, including errors and the loaded video id, to the debug
     * log.
     */
    private final class PlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        private void updateLog(String prompt) {
            Log.d(TAG, prompt);
        }

        @Override
        public void onAdStarted() {
            updateLog("onAdStarted()");
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            updateLog("onError(): " + reason.toString());
        }

        @Override
        public void onLoaded(String videoId) {
            updateLog("onLoaded(): " + videoId);
        }

        @Override
        public void onLoading() {
            updateLog("onLoading()");
        }

        @Override
        public void onVideoEnded() {
            updateLog("onVideoEnded()");
        }

        @Override
        public void onVideoStarted() {
            updateLog("onVideoStarted()");
        }
    }
}
