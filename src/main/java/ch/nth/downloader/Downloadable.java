package ch.nth.downloader;

/**
 * Anything that supplies a URL for DownloadJob to request and read.
 */
public interface Downloadable {

    public String getDownloadUrl();
}
