package ch.nth.android.dms.client.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One key/value pair of a query. The key is either a field name or an operator token such as
 * "$gt". The value is a plain value, a single-entry map, or a list of these.
 */
public class Expression {

    // Members
    final String mKey;
    final Object mValue;

    //
    // Ctor
    //

    public Expression(String key, Object value) {
        this.mKey = key;
        // No null checks here. ExpressionQuery later drops an expression whose key or value is
        // null.
        this.mValue = value;
    }

    //
    // Static factories - entry point for constructing Expressions.
    //

    /**
     * Constructs a SingleConditionBuilder for the passed in field.
     * E.g. on("firstName").apply(someString) -> {"firstName": "someString" }
     *      on("age").apply(someInt) -> {"age": someInt }
     *      on("field").apply(someOtherExpression) -> { "field": {"$someCompareOp": someValue } }
     * Use other on() variants with QueryOperator instances for query operators.
     */
    public static SingleConditionBuilder on(String field) {
        return new SingleConditionBuilder(field);
    }

    // Operator builders for CompareOperators.
    // Eg.: on(CompareOperator.GT).apply(someValue) -> { "$gt": someValue }

    public static SingleConditionBuilder on(CompareOperator operator) {
        return new SingleConditionBuilder(operator.getOperator());
    }

    // Operator builders for CompareArrayOperators.
    // Eg.: on(CompareArrayOperator.IN).apply(someValues) -> { "$in": [someValue1, someValue2] }

    public static ArrayConditionBuilder on(CompareArrayOperator operator) {
        return new ArrayConditionBuilder(operator.getOperator());
    }

    // Operator builders for LogicalArrayOperator.
    // Eg.: on(LogicalArrayOperator.OR).apply(someValues) -> { "$or": [someValue1, someValue2] }

    public static ArrayConditionBuilder on(LogicalArrayOperator operator) {
        return new ArrayConditionBuilder(operator.getOperator());
    }

    // Operator builders for EvalOperators.
    // Eg.: on(EvalOperator.REGEX).apply(someValue) -> { "$regex": someValue }

    public static SingleConditionBuilder on(EvalOperator operator) {
        return new SingleConditionBuilder(operator.getOperator());
    }

    //
    // Helpers and Builders
    //

    /**
     * Helper for method chaining when building queries.
     */
    static class BaseConditionBuilder {

        /**
         * This becomes the key of the built Expression: a field name or an operator token.
         */
        final String mOperator;

        BaseConditionBuilder(String op) {
            this.mOperator = op;
        }

        // Nested Expressions become single-entry maps; other values pass through unchanged.
        protected Object getValue(Object object) {
            // Nesting example: on("age").apply(on(CompareOperator.GT).apply(5)) gives key "age"
            // with the value map {"$gt": 5}.
            Object value = object;
            if (object instanceof Expression) {
                Expression expr = (Expression) object;
                // Capacity 1 with load factor 1 holds exactly the one entry without resizing.
                value = new HashMap<>(1, 1);
                ((Map<String, Object>) value).put(expr.mKey, expr.mValue);
            }

            return value;
        }

        protected Object getArrayValue(Object... values) {
            // A null varargs array yields an empty list, so the operator is sent with [].
            List<Object> array = new ArrayList<>(values != null? values.length : 1);
            if (values != null) {
                for (Object value : values) {
                    // Each element goes through the same rule, so nested Expressions inside a list
                    // also become single-entry maps.
                    array.add(getValue(value));
                }
            }

            return array;
        }

    }

    /**
     * Builds an Expression whose value is one item.
     */
    public static class SingleConditionBuilder extends BaseConditionBuilder {

        SingleConditionBuilder(String op) {
            super(op);
        }

        /**
         * Both overloads behave the same; getValue checks the runtime type either way.
         */
        public Expression apply(Expression expression) {
            return new Expression(this.mOperator, getValue(expression));
        }

        public Expression apply(Object object) {
            return new Expression(this.mOperator, getValue(object));
        }

    }

    /**
     * Builds an Expression whose value is a list, even when only one value is passed.
     */
    public static class ArrayConditionBuilder extends BaseConditionBuilder {

        ArrayConditionBuilder(String op) {
            super(op);
        }

        public Expression apply(Expression... expressions) {
            return new Expression(this.mOperator, getArrayValue(expressions));
        }

        public Expression apply(Object... values) {
            return new Expression(mOperator, getArrayValue(values));
        }

    }

}
