/*
 * Enumerates five menu entries, fixed in their declaration order.
 */
package ch.nth.mediasegment.navigation;

public enum MenuItems {
    NEWS,
    BOOKMARKS,
    REPORTER,
    WEATHER,
    IMPRESSUM;
}
