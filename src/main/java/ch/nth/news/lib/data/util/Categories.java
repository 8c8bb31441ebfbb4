/*
 * Static helpers for NewsCategory and NewsItem lists: ascending sort by order, lookup of three
 * extras under fixed keys, the first category id of an item, and filtering to visible categories.
 * Each helper accepts null input without throwing.
 */
package ch.nth.news.lib.data.util;

import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Categories {

    /**
     * Sorts in place; null or empty lists are left alone.
     */
    public static void sortByOrder(List<? extends NewsCategory> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        Collections.sort(items, new Comparator<NewsCategory>() {
            @Override
            public int compare(NewsCategory lhs, NewsCategory rhs) {
                // Ascending by order: with orders 3 and 1 the result is 2, so the category with
                // order 1 comes first.
                return lhs.getOrder() - rhs.getOrder();
            }
        });
    }

    public static String getMasApid(NewsCategory category) {
        // Null for a null category; otherwise whatever getExtra returns for this key.
        return (category == null) ? null : category.getExtra("mas_apid");
    }

    public static String getMasApidInteractive(NewsCategory category) {
        return (category == null) ? null : category.getExtra("mas_apid_interactive");
    }

    public static String getMasApidParallax(NewsCategory category) {
        return (category == null) ? null : category.getExtra("mas_apid_parallax");
    }

    public static String getFirstCategoryIdOrNull(NewsItem item) {
        if(item == null) {
            return null;
        }
        // Null when the item has no categories or an empty list.
        List<String> categories = item.getCategories();
        if(categories == null || categories.isEmpty()) {
            return null;
        }
        return categories.get(0);
    }

    /**
     * Returns null for null input but a new, possibly empty list otherwise; null entries are
     * dropped.
     */
    public static List<? extends NewsCategory> onlyVisible(List<? extends NewsCategory> input) {
        List<NewsCategory> visible = null;
        if (input != null) {
            visible = new ArrayList<>();
            for (NewsCategory category : input) {
                if (category == null) {
                    continue;
                }
                if (category.isVisible()) {
                    visible.add(category);
                }
            }
        }
        return visible;
    }

}
