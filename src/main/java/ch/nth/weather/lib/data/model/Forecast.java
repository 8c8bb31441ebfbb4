/*
 * One forecast entry exposing day, high and low, icons, condition and a combined temperature
 * value.
 */
package ch.nth.weather.lib.data.model;

public interface Forecast {

	GenericWeatherData getDayOfWeek();
	
	
	GenericWeatherData getHigh();
	GenericWeatherData getLow();
	

	GenericWeatherData getIcon();

	GenericWeatherData getIconImage();

	GenericWeatherData getCondition();
	GenericWeatherData getTempData();
}
