/*
 * Fetches an XML document over HTTP and fills a VimeoVideo from the text of the elements named id,
 * thumbnail_small, thumbnail_medium and thumbnail_large, wherever they sit. parse blocks on the
 * network, so Android does not allow it on the main thread. Any failure is logged, and the fields
 * read before it are kept.
 */
package ch.nth.news.common.gallery.media;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a video's id and thumbnails from the Vimeo API answer at a URL:
 * videos/video/{id, thumbnail_small, thumbnail_medium, thumbnail_large}.
 */
public class VimeoParser {

    private static final String TAG = VimeoParser.class.getSimpleName();

    private final String mXmlUrl;

    public VimeoParser(String xmlUrl) {
        mXmlUrl = xmlUrl;
    }

    /**
     * Blocks; never null. What could not be read stays empty.
     */
    public VimeoVideo parse() {
        VimeoVideo video = new VimeoVideo();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mXmlUrl).openConnection();
            InputStream input = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the pull parser work out the encoding from the document itself.
            parser.setInput(input, null);
            // Tracks the element whose text is being read. It is cleared at every end tag, so
            // whitespace between elements is not taken as the last element's text.
            String element = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    element = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    element = null;
                } else if (event == XmlPullParser.TEXT && element != null) {
                    // The text is trimmed. If an element occurs more than once, the last
                    // occurrence wins.
                    String text = parser.getText().trim();
                    if ("id".equals(element)) {
                        video.setId(text);
                    } else if ("thumbnail_small".equals(element)) {
                        video.setThumbnailSmall(text);
                    } else if ("thumbnail_medium".equals(element)) {
                        video.setThumbnailMedium(text);
                    } else if ("thumbnail_large".equals(element)) {
                        video.setThumbnailLarge(text);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Vimeo video not read from " + mXmlUrl, e);
        } finally {
            // The connection is released whether parsing succeeded or not.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Returned even after an error, holding only the fields set before the error.
        return video;
    }
}
