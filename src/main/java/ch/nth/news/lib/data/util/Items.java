/*
 * Sorts news items in place, newest first, with every undated item placed after the dated ones and
 * undated items left equal to each other.
 */
package ch.nth.news.lib.data.util;

import ch.nth.news.lib.data.model.NewsItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Items {

    public static void sortByDate(List<? extends NewsItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        Collections.sort(items, new Comparator<NewsItem>() {
            @Override
            public int compare(NewsItem lhs, NewsItem rhs) {
                Date l = lhs.getDate();
                Date r = rhs.getDate();
                // Dated pairs compare in reverse order, so a later date comes first; if only lhs
                // has a date it returns -1, if only rhs has one it returns 1, and with neither it
                // returns 0.
                return (l != null && r != null) ? (l.compareTo(r) * -1)
                                                : (l != null) ? -1
                                                              : (r != null) ? 1 : 0;
            }
        });
    }

}
