/*
 * A category with an id, title, URL, latitude and longitude.
 */
package ch.nth.weather.lib.data.model;

public interface WeatherCategory {
	long getId();

	String getTitle();

	String getUrl();

	double getLatitude();

	double getLongitude();
}
