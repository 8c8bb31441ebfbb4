/*
 * Lets a filter option say whether the user may deselect it.
 */
package ch.nth.news.lib.data.model;

public interface Filterable {

    boolean isDeselectionAllowed();

}
