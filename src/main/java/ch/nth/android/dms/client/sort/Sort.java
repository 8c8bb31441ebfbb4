package ch.nth.android.dms.client.sort;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sorts keep insertion order, and that order is the sort priority when serialized.
 */
public abstract class Sort {

    //
    // Entry point static factories. Sorting on multiple fields is supported; a field given
    // more than once keeps only its last direction.
    //


    public static Sort using(SortCondition... conditions) {
        // Conditions are applied left to right. Example: on("a"), on("b"), then on("a") with DESC
        // gives {"a": -1, "b": 1}. The repeated field keeps its first position but takes the last
        // direction.
        return new SortChain(conditions).build();
    }

    public static SortCondition on(String field) {
        return new SortCondition(field);
    }

    public abstract Map<String, SortDirection> getSort();

    public static class SimpleSort extends Sort {
        final Map<String, SortDirection> mSort = new LinkedHashMap<>();

        public SimpleSort(SortCondition condition) {
            if (condition != null) mSort.put(condition.mField, condition.mDirection);
        }

        public SimpleSort(Map<String, SortDirection> sort) {
            // The map is copied, so later changes to the source map do not affect this sort.
            if (sort != null) mSort.putAll(sort);
        }

        @Override
        public Map<String, SortDirection> getSort() {
            return this.mSort;
        }



    }

}
