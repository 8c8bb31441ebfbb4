/*
 * Maps OR and AND to their "$or" and "$and" tokens, which become keys whose values are arrays of
 * conditions.
 */
package ch.nth.android.dms.client.query;

public enum LogicalArrayOperator implements QueryOperator {
    OR ("$or"),
    AND ("$and");

    private final String mOperator;

    LogicalArrayOperator(String operator) {
        this.mOperator = operator;
    }

    @Override
    public String getOperator() {
        return this.mOperator;
    }

}
