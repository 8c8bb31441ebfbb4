/*
 * Wraps a list of results together with a total count, and gives a short toString unless a
 * subclass asks for a full dump.
 */
package ch.nth.android.dms.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListWrapper<T> implements Serializable {

    private int total;

    private List<T> data = new ArrayList<>();

    public ListWrapper() {
    }

    public ListWrapper(List<T> data) {
        // The total is taken from the list's size; a null list gives 0 and leaves data null.
        this.total = data == null ? 0 : data.size();
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Subclasses can return true here to make toString print every item.
     */
    protected boolean dumpAllForToString() {
        return false;
    }

    @Override
    public String toString() {
        if (dumpAllForToString()) {
            return "ListWrapper{" +
                    "total=" + total +
                    ", data=" + data +
                    '}';
        } else {
            // Lists under four items print in full; a list of five prints its first item followed
            // by the count 4.
            return "ListWrapper{" +
                    "total=" + total +
                    ", data=" + (data == null ? "null" : (data.size() < 4 ? data : (data.get(0) + " and " + (data.size() - 1) + "other(s)"))) +
                    '}';
        }
    }

}
