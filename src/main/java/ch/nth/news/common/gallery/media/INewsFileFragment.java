/*
 * Interface for fragments that can return the NewsFile they display.
 */
package ch.nth.news.common.gallery.media;

import ch.nth.news.lib.data.model.NewsFile;

public interface INewsFileFragment {
    NewsFile getNewsFile();
}
