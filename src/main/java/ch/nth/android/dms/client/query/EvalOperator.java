/*
 * Holds the single regex operator, whose "$regex" token getOperator returns for use as a query
 * key.
 */
package ch.nth.android.dms.client.query;

public enum EvalOperator implements QueryOperator {
    REGEX ("$regex");

    private final String mOperator;

    EvalOperator(String operator) {
        this.mOperator = operator;
    }

    @Override
    public String getOperator() {
        return this.mOperator;
    }

}
