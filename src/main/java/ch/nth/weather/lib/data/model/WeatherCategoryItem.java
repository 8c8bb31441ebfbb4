/*
 * Pairs an id with a weather category and a weather item.
 */
package ch.nth.weather.lib.data.model;

public interface WeatherCategoryItem {

	long getId();

	WeatherCategory getWeatherCategory();

	WeatherItem getWeatherItem();

}
