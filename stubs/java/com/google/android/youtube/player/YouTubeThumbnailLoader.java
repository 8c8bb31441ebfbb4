/*
 * Stand-in for the YouTube Android Player API, which has no artifact. The player service is never
 * installed here, so the app takes its web path for YouTube links.
 */
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {

    void setVideo(String videoId);

    void release();
}
