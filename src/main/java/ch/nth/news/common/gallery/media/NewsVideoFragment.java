/*
 * Shows one news video in one of three modes chosen in onCreate: a playable VideoView inside
 * GalleryActivity, the same in fullscreen with the action bar hidden, or, in any other host, a
 * thumbnail with a play icon. The base class reads the NewsFile in onActivityCreated and calls
 * onNewsFileUpdated, which plays a cached local copy or streams the URL, or outside the gallery
 * extracts a frame on a background task. The playback position is saved in onSaveInstanceState and
 * restored before that call. The fullscreen button opens GalleryActivity in fullscreen mode, or,
 * from fullscreen, finishes it.
 */
package ch.nth.news.common.gallery.media;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import ch.nth.news.common.R;
import ch.nth.news.common.gallery.GalleryActivity;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.oknet.OkNet;

import java.io.File;
import java.util.HashMap;

/**
 * NewsVideoFragment.java
 * <p/>
 * Displays video to user, either as a playable video inside the gallery or
 * as a thumbnail preview elsewhere.
 */
public class NewsVideoFragment extends NewsFileFragment implements View.OnClickListener {

    /**
     * Argument key for fullscreen mode; startFullScreen uses the same key as an Intent extra.
     */
    private static final String EXTRA_FULLSCREEN = "fullscreen";
    private static final String STATE_POSITION = "position";
    private static final String TAG = NewsVideoFragment.class.getSimpleName();

    private ImageButton mFullScreenButton;
    private ImageView mPlayView;
    private ImageView mThumbnailImage;
    private MediaController mMediaController;
    private VideoView mVideoView;
    private boolean mIsFullScreen = false;
    private boolean mIsStandalone = false;
    /**
     * Saved playback position in milliseconds; -1 means none, so onNewsFileUpdated skips the seek.
     */
    private int mVideoPosition = -1;


    public static NewsVideoFragment newInstance(NewsFile newsFile) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FILE, newsFile);

        NewsVideoFragment f = new NewsVideoFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * The one-argument factory leaves this flag out of the arguments, and onCreate reads that as
     * false.
     */
    public static NewsVideoFragment newInstance(NewsFile newsFile, boolean isFullScreen) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FILE, newsFile);
        args.putBoolean(EXTRA_FULLSCREEN, isFullScreen);

        NewsVideoFragment f = new NewsVideoFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mIsFullScreen = args.getBoolean(EXTRA_FULLSCREEN, false);
        }

        // True when hosted by GalleryActivity; onCreateView and onNewsFileUpdated use it to choose
        // between playing the video and showing only a thumbnail.
        mIsStandalone = getActivity() instanceof GalleryActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video, container, false);
        // The controller gives the VideoView play, pause and seek controls; setUserVisibleHint
        // shows and hides it.
        mMediaController = new MediaController(getActivity());
        mPlayView = (ImageView) v.findViewById(R.id.video_image_play);
        mThumbnailImage = (ImageView) v.findViewById(R.id.video_thumbnail_image);
        mFullScreenButton = (ImageButton) v.findViewById(R.id.video_fullscreen_button);
        mFullScreenButton.setOnClickListener(this);
        mVideoView = (VideoView) v.findViewById(R.id.video);
        mVideoView.setMediaController(mMediaController);

        // In the gallery, fullscreen turns the button into a shrink control, while the normal mode
        // hides it. Outside the gallery the VideoView is hidden, leaving the thumbnail, play icon
        // and button.
        if (mIsStandalone) {
            if (mIsFullScreen) {
                // Hide the actionbar
                ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (ab != null) {
                    ab.hide();
                }
                mFullScreenButton.setImageResource(R.drawable.ic_action_shrink);

                mPlayView.setVisibility(View.GONE);
                mThumbnailImage.setVisibility(View.GONE);
            } else {
                mPlayView.setVisibility(View.GONE);
                mThumbnailImage.setVisibility(View.GONE);
                mFullScreenButton.setVisibility(View.GONE);
            }
        } else {
            mVideoView.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The position must be read before super runs, because super calls onNewsFileUpdated,
        // which seeks to mVideoPosition; read afterwards, playback would restart from the
        // beginning.
        if (savedInstanceState != null) {
            mVideoPosition = savedInstanceState.getInt(STATE_POSITION, -1);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onNewsFileUpdated(NewsFile newsFile) {
        // A non-null cached file lets playback use the local path instead of streaming the URL.
        File cachedFile = OkNet.with(getActivity()).getCachedFile(newsFile.getUrl());
        if (cachedFile != null) {
            if(mIsStandalone) {
                if (mIsFullScreen) {
                    mVideoView.setVideoPath(cachedFile.getPath());
                } else {
                    mVideoView.setVideoPath(cachedFile.getPath());
                }
            } else {
                // Thumbnail extraction runs off the main thread and reads from the network URL,
                // not from the cached file.
                new getVideoThumbnail().execute(newsFile.getUrl());
            }
        } else {
            if (mIsStandalone) {
                if (mIsFullScreen) {
                    mVideoView.setVideoURI(Uri.parse(newsFile.getUrl()));
                } else {
                    mVideoView.setVideoURI(Uri.parse(newsFile.getUrl()));
                }
            } else {
                new getVideoThumbnail().execute(newsFile.getUrl());
            }
        }

        // Only a page visible to the user starts on load; a page not yet shown starts later when
        // setUserVisibleHint(true) arrives. Example: a saved position of 4200 seeks to 4.2 s
        // before starting.
        if(mIsStandalone && getUserVisibleHint()) {
            if (mVideoPosition >= 0) {
                mVideoView.seekTo(mVideoPosition);
            }
            mVideoView.start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView, while mVideoView is still null, and then
        // nothing is done; leaving the page hides the controls and pauses.
        if (mVideoView != null && mIsStandalone) {
            if (isVisibleToUser) {
                mVideoView.start();
                mMediaController.show();
            } else {
                mMediaController.hide();
                mVideoView.pause();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVideoView != null) {
            outState.putInt(STATE_POSITION, mVideoView.getCurrentPosition());
        }
    }

    @Override
    public void onClick(View view) {
        // In fullscreen the button closes the fullscreen activity and returns to the previous
        // screen; otherwise it opens a new fullscreen one.
        if (view == mFullScreenButton) {
            if (mIsFullScreen) {
                getActivity().finish();
            } else {
                startFullScreen();
            }
        }
    }

    private void startFullScreen() {
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        intent.putExtra(EXTRA_FILE, (Parcelable) getNewsFile());
        intent.putExtra(EXTRA_FULLSCREEN, true);

        // If the activity cannot be started, the click is only logged.
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException ex) {
            Log.d(TAG, "GalleryActivity not found");
        }
    }

    // Extract a frame of the video to use as thumbnail using MediaMetadataRetriever
    private static Bitmap createVideoThumbnail(String url) {

        // Stays null when the source cannot be read, so the caller gets null and the ImageView is
        // cleared.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // This setDataSource overload takes a URL plus request headers, here an empty map. The
            // 1000 passed to getFrameAtTime is in microseconds, so the frame comes from 1 ms in,
            // and OPTION_CLOSEST takes the frame nearest that time.
            retriever.setDataSource(url, new HashMap<String, String>());
            // Returns a bitmap or null from a frame at or around the given
            // time, using given option.
            bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException ex) {
            Log.d(TAG, "CreateVideoThumbnail error: " + ex);
        } finally {
            try {
                // Release runs even after a failure so the retriever's native resources are freed;
                // errors from release itself are ignored.
                retriever.release();
            } catch (Exception ex) {
                // Do nothing
            }
        }
        return bitmap;
    }

    // TODO - Cache preview image
    private class getVideoThumbnail extends AsyncTask<String, Void, Bitmap> {

        /**
         * Runs on a worker thread with the video URL as its only parameter.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            return createVideoThumbnail(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread; a null bitmap from a failed extraction leaves the image
            // empty.
            mThumbnailImage.setImageBitmap(bitmap);
        }
    }
}
