/*
 * A current condition together with a list of forecast entries.
 */
package ch.nth.weather.lib.data.model;

import java.util.List;

public interface WeatherItem {

	WeatherCondition getCurrentCondition();

	List<? extends Forecast> getForecastConditions();
}
