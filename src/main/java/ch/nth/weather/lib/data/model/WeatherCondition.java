/*
 * Current weather readings: condition, temperature, humidity, wind, icons and a background image,
 * each as GenericWeatherData.
 */
package ch.nth.weather.lib.data.model;

public interface WeatherCondition {

	GenericWeatherData getCondition();

	GenericWeatherData getTempC();

	GenericWeatherData getHumidity();
	
	GenericWeatherData getIcon();

	GenericWeatherData getBackgroundImage();
	
	GenericWeatherData getIconImage();
	GenericWeatherData getWindCondition();
	
}
