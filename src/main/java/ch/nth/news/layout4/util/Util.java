/*
 * Checks for and counts a news item's attached files by type, where a file matches if its type
 * contains the given string. The image and video helpers pass fixed type strings to the two
 * generic methods.
 */
package ch.nth.news.layout4.util;

import ch.nth.news.lib.data.model.NewsFile;

import java.util.List;

public class Util {

    private static final String IMAGE = "image";
    private static final String VIDEO = "video";

    /**
     * A null or empty list gives false. The loop stops at the first match.
     */
    public static boolean existsMediaFile(List<? extends NewsFile> files, String type) {
        boolean found = false;
        if(files != null && !files.isEmpty()) {
            for(NewsFile nf : files) {
                // This is a substring match. For the types image/png, video/mp4 and image/jpeg,
                // getNumImages gives 2 and existsVideo gives true.
                if(nf.getType().contains(type)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public static int countMediaFiles(List<? extends NewsFile> files, String type) {
        int count = 0;
        // A null list counts as 0.
        if(files != null) {
            for(NewsFile nf : files) {
                if(nf.getType().contains(type)) {
                    count++;
                }
            }
        }
        return count;
    }

    public static boolean existsImage(List<? extends NewsFile> files) {
        return existsMediaFile(files, IMAGE);
    }

    public static int getNumImages(List<? extends NewsFile> files) {
        return countMediaFiles(files, IMAGE);
    }

    public static boolean existsVideo(List<? extends NewsFile> files) {
        return existsMediaFile(files, VIDEO);
    }

    public static int getNumVideos(List<? extends NewsFile> files) {
        return countMediaFiles(files, VIDEO);
    }
}
