/*
 * Sort order with the numeric value that SortSerializer writes: 1 for ascending, -1 for
 * descending.
 */
package ch.nth.android.dms.client.sort;

public enum SortDirection {
    ASC (1),
    DESC (-1);

    private final int mValue;

    SortDirection(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }

}
