/*
 * Shared contract for operator enums: getOperator returns the token used as the query key.
 */
package ch.nth.android.dms.client.query;

public interface QueryOperator {

    String getOperator();

}
