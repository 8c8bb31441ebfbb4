/*
 * Looks up the weather provider that matches a given tag.
 */
package ch.nth.weather.lib;

import ch.nth.weather.lib.data.WeatherProvider;

public interface WeatherApp {
	WeatherProvider getWeatherProvider(String providerTag);
}
