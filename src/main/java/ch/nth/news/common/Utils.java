/*
 * Static helpers for news screens. They pull a video id out of a YouTube or Vimeo link with
 * regular expressions, and set the title, subtitle or up button of an AppCompat action bar, doing
 * nothing when there is none.
 */
package ch.nth.news.common;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {

    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{11})");
    /**
     * The optional path group lets the number follow any path:
     * "vimeo.com/channels/staffpicks/123456" gives "123456".
     */
    private static final Pattern VIMEO_ID = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)");

    private Utils() {
    }

    /**
     * The 11-character id of a YouTube watch, short, embed or /v/ link, or null for any other url.
     */
    public static String getYouTubeVideoId(String url) {
        Matcher matcher = url == null ? null : YOUTUBE_ID.matcher(url);
        return matcher != null && matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The numeric id of a Vimeo link, e.g. "123456" for vimeo.com/123456, or null.
     */
    public static String getVimeoVideoId(String url) {
        Matcher matcher = url == null ? null : VIMEO_ID.matcher(url);
        return matcher != null && matcher.find() ? matcher.group(1) : null;
    }

    public static void setActionBarTitle(Activity activity, CharSequence title) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public static void setActionBarSubtitle(Activity activity, CharSequence subtitle) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    public static void setActionBarUpEnabled(Activity activity) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Only AppCompat activities are looked at. A plain Activity or null gives null, so the three
     * setters above then do nothing.
     */
    private static ActionBar getActionBar(Activity activity) {
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }
}
