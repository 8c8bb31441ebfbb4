/*
 * Callbacks for a single download: it started, bytes read against a total, and a final completed
 * or failed result.
 */
package ch.nth.downloader;

public interface DownloadListener {

    public void onDownloadStarted(Downloadable item);

    public void onDownloadProgress(Downloadable item, long progress, long total);

    public void onDownloadCompleted(Downloadable item);

    public void onDownloadFailed(Downloadable item);
}
