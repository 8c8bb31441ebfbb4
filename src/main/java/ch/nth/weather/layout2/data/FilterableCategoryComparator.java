package ch.nth.weather.layout2.data;

import ch.nth.weather.lib.data.interfaces.Sortable;
import ch.nth.weather.lib.data.model.WeatherCategory;

import java.util.Comparator;

/**
 * Orders categories by their saved order; those without one (-1, or not Sortable) come last.
 */
public class FilterableCategoryComparator implements Comparator<WeatherCategory> {

	@Override
	public int compare(WeatherCategory first, WeatherCategory second) {
		return Integer.compare(order(first), order(second));
	}

	private static int order(WeatherCategory category) {
		int order = category instanceof Sortable ? ((Sortable) category).getOrder() : -1;
		return order < 0 ? Integer.MAX_VALUE : order;
	}
}
