package ch.nth.android.dms.client.fields;

/**
 * The field inclusion to be used in ${@link Fields} such as ${@link Fields#include(String...)} and ${@link Fields#exclude(String...)}.
 */
public enum FieldInclusion {

    /**
     * Used to include a field.
     */
    ON(1),

    /**
     * Used to exclude a field.
     */
    OFF(0);

    /**
     * Numeric form of the inclusion: 1 for ON, 0 for OFF.
     */
    private final int mValue;

    FieldInclusion(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

}
