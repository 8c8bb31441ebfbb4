/*
 * Items carrying an order index that can be changed when reordering is allowed.
 */
package ch.nth.weather.lib.data.interfaces;

public interface Sortable {

	int getOrder();

	void setOrder(int order);

	boolean isReorderingAllowed();
}
