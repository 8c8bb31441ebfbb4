/*
 * Wraps a built Expression as a map ready for JSON: fromExpression creates an ExpressionQuery
 * whose map holds at most the expression's one key-value pair.
 */
package ch.nth.android.dms.client.query;

import java.util.HashMap;
import java.util.Map;

public abstract class Query {

    public abstract Map<String, Object> getQuery();

    public static Query fromExpression(Expression expression) {
        return new ExpressionQuery(expression);
    }

    /**
     * Query implementation backed by a single Expression.
     */
    public static class ExpressionQuery extends Query {

        private Map<String, Object> mQuery = new HashMap<>();

        public ExpressionQuery(Expression expression) {
            // A null expression, key or value leaves the map empty, so Gson writes {} instead of
            // an entry with a null part.
            if (expression != null && expression.mKey != null && expression.mValue != null) {
                this.mQuery.put(expression.mKey, expression.mValue);
            }
        }

        @Override
        public Map<String, Object> getQuery() {
            return this.mQuery;
        }

    }

}
