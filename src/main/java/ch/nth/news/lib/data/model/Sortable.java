/*
 * Lets an entry expose and change its position, and say whether reordering is allowed.
 */
package ch.nth.news.lib.data.model;

public interface Sortable {

    boolean isReorderingAllowed();

    int getOrder();

    void setOrder(int order);

}
