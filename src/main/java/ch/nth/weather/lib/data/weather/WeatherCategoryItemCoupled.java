/*
 * Holds an id, a category and a weather item fixed at construction, with no setters.
 */
package ch.nth.weather.lib.data.weather;

import ch.nth.weather.lib.data.model.WeatherCategory;
import ch.nth.weather.lib.data.model.WeatherCategoryItem;
import ch.nth.weather.lib.data.model.WeatherItem;

public class WeatherCategoryItemCoupled implements WeatherCategoryItem {

	private long id;
	private WeatherCategory category;
	private WeatherItem weather;

	public WeatherCategoryItemCoupled(long id, WeatherCategory category,
			WeatherItem weather) {
		this.id = id;
		this.category = category;
		this.weather = weather;
	}

	@Override
	public long getId() {
		// Only -1 is mapped, and it is reported as 0; every other value, including other
		// negatives, passes through. For example, -1 gives 0 and 5 gives 5.
		return id != -1 ? id : 0;
	}

	@Override
	public WeatherCategory getWeatherCategory() {
		return category;
	}

	@Override
	public WeatherItem getWeatherItem() {
		return weather;
	}

}
