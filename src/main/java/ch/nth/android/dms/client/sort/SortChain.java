/*
 * Collects sort conditions in insertion order into a map of field to direction, then build wraps
 * that map in a SimpleSort.
 */
package ch.nth.android.dms.client.sort;

import java.util.LinkedHashMap;
import java.util.Map;

public class SortChain {

    final Map<String, SortDirection> mSort = new LinkedHashMap<>(2);

    public SortChain() {
        super();
    }

    public SortChain(SortCondition... conditions) {
        if (conditions != null) {
            for (SortCondition c : conditions) {
                // A repeated field keeps its first position in the order but takes the last
                // direction given.
                this.mSort.put(c.mField, c.mDirection);
            }
        }
    }

    public SortChain add(SortCondition condition) {
        if (condition != null) this.mSort.put(condition.mField, condition.mDirection);
        return this;
    }

    public Sort build() {
        return new Sort.SimpleSort(this.mSort);
    }

}
