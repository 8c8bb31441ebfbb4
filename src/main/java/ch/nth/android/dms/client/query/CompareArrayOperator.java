/*
 * Maps the array comparison operators to their "$in" and "$nin" tokens, which getOperator returns
 * as query keys.
 */
package ch.nth.android.dms.client.query;

public enum CompareArrayOperator implements QueryOperator {
    IN ("$in"),
    NOT_IN ("$nin");

    private final String mOperator;

    CompareArrayOperator(String operator) {
        this.mOperator = operator;
    }

    @Override
    public String getOperator() {
        return this.mOperator;
    }

}
