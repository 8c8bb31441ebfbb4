/*
 * Describes one sort field with a direction, ascending unless with changes it; build turns it into
 * a single-entry SimpleSort.
 */
package ch.nth.android.dms.client.sort;

public class SortCondition {

    // Members
    final String mField;
    SortDirection mDirection = SortDirection.ASC;

    //
    // Ctor
    //

    public SortCondition(String field) {
        this.mField = field;
    }

    //
    // Method chain
    //

    public SortCondition with(SortDirection direction) {
        // Returns this so calls chain, as in Sort.on("age").with(SortDirection.DESC).
        this.mDirection = direction;
        return this;
    }

    //
    // Build
    //

    public Sort build() {
        return new Sort.SimpleSort(this);
    }

}
