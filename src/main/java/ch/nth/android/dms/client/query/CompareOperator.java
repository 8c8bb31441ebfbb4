package ch.nth.android.dms.client.query;

/**
 * Operator whose value is a single item to compare with, built through Expression.on(CompareOperator).
 */
public enum CompareOperator implements QueryOperator {
    EQ ("$eq"),
    NE ("$ne"),
    GT ("$gt"),
    GTE ("$gte"),
    LT ("$lt"),
    LTE ("$lte");

    private final String mOperator;

    CompareOperator(String operator) {
        this.mOperator = operator;
    }

    @Override
    public String getOperator() {
        return this.mOperator;
    }

}
