/*
 * Serializable holder for a Vimeo video's id and its small, medium and large thumbnail strings,
 * with plain getters and setters.
 */
package ch.nth.news.common.gallery.media;

import java.io.Serializable;

/**
 * Implements Serializable, so instances can be written with Java serialization; every field is a
 * String and stays null until its setter is called.
 */
public class VimeoVideo implements Serializable {

    private String id;
    private String thumbnailSmall;
    private String thumbnailMedium;
    private String thumbnailLarge;

    public String getThumbnailSmall() {
        return thumbnailSmall;
    }

    public String getThumbnailMedium() {
        return thumbnailMedium;
    }

    public String getThumbnailLarge() {
        return thumbnailLarge;
    }

    public void setThumbnailSmall(String thumbnailSmall) {
        this.thumbnailSmall = thumbnailSmall;
    }

    public void setThumbnailMedium(String thumbnailMedium) {
        this.thumbnailMedium = thumbnailMedium;
    }

    public void setThumbnailLarge(String thumbnailLarge) {
        this.thumbnailLarge = thumbnailLarge;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
