package ch.nth.downloader;

public final class R {

    public static final class drawable {
        public static final int ic_stat_download = 2130837684;
    }
}
