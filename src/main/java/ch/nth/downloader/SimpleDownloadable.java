package ch.nth.downloader;

/**
 * Downloadable wrapping a plain URL string, used by the URL-based download calls.
 */
public class SimpleDownloadable implements Downloadable {

    private final String mUrl;

    public SimpleDownloadable(String url) {
        this.mUrl = url;
    }

    @Override
    public String getDownloadUrl() {
        return mUrl;
    }
}
