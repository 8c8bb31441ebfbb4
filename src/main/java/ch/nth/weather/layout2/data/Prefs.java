/*
 * Persists per-provider category choices in a private shared preferences file. The selection and
 * the order are each stored as a comma-separated string of ids, under a key built from a fixed
 * prefix and the provider name. sort then applies the saved order to a freshly loaded category
 * list.
 */
package ch.nth.weather.layout2.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ch.nth.weather.lib.data.interfaces.Sortable;
import ch.nth.weather.lib.data.model.WeatherCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Prefs {

    public static final String PREFS_WEATHER_LY2 = "prefs_weather_ly2";

    private static final String CATEGORIES_SELECTION = "categories_selection";
    private static final String CATEGORIES_ORDER = "categories_order";

    /**
     * For provider "x" the key is "categories_selection_x", so each provider keeps its own
     * selection.
     */
    public static String getCategoriesSelection(String providerName) {
        return CATEGORIES_SELECTION + "_" + providerName;
    }

    public static String getCategoriesOrder(String providerName) {
        return CATEGORIES_ORDER + "_" + providerName;
    }

    public static void saveCategorySelection(Context context, String providerName, List<Long> data) {
        saveLongs(context, data, getCategoriesSelection(providerName));
    }

    public static void saveCategoryOrder(Context context, String providerName, List<Long> data) {
        saveLongs(context, data, getCategoriesOrder(providerName));
    }

    public static List<Long> loadCategorySelection(Context context, String providerName) {
        return loadLongs(context, getCategoriesSelection(providerName));
    }

    public static List<Long> loadCategoryOrder(Context context, String providerName) {
        return loadLongs(context, getCategoriesOrder(providerName));
    }

    /**
     * A list such as 3, 7, 12 is stored as "3,7,12". A null or empty list is stored as an empty
     * string, which loadLongs reads back as null, the same as if nothing had been saved.
     */
    private static void saveLongs(Context context, List<Long> data, String key) {
        String result = "";
        if (data != null && !data.isEmpty()) {
            result = TextUtils.join(",", data);
        }

        SharedPreferences settings = context.getSharedPreferences(PREFS_WEATHER_LY2, Context.MODE_PRIVATE);
        settings.edit().putString(key, result).commit();
    }

    private static List<Long> loadLongs(Context context, String key) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_WEATHER_LY2, Context.MODE_PRIVATE);

        String ids = settings.getString(key, null);

        List<Long> list = null;

        if (!TextUtils.isEmpty(ids)) {
            String[] arr = TextUtils.split(ids, ",");
            if (arr != null) {
                list = new ArrayList<>();
                for (String idString : arr) {
                    // Entries that do not parse as a long are skipped, so the result can be
                    // shorter than the stored list.
                    try {
                        list.add(Long.valueOf(idString));
                    } catch (Exception ignore) {}
                }
            }
        }

        return list;
    }

    public static void sort(Context context, String providerName, List<? extends WeatherCategory> data) {
        List<Long> orderList = Prefs.loadCategoryOrder(context, providerName);
        // Only sort when an order has been saved before
        if (orderList != null) {
            // Each Sortable category gets its index in the saved order as its order value; a
            // category whose id is not in that list gets -1. The list is sorted in place, so any
            // caller holding the same reference sees the new order.
            for (WeatherCategory c : data) {
                if (c instanceof Sortable) {
                    ((Sortable) c).setOrder(orderList.indexOf(c.getId()));
                }
            }
            Collections.sort(data, new FilterableCategoryComparator());
        }
    }
}
