/*
 * Identifies a weather data source by a tag and hands its results to a Response callback instead
 * of returning them. It supplies the category list, a single category, a category's weather item,
 * or the current weather for a Context.
 */
package ch.nth.weather.lib.data;

import android.content.Context;

import ch.nth.weather.lib.data.model.WeatherCategory;
import ch.nth.weather.lib.data.model.WeatherItem;
import ch.nth.weather.lib.data.weather.Weather;

import java.util.List;

public interface WeatherProvider {
	String getTag();

	void getWeatherCategories(Response<List<? extends WeatherCategory>> response);

	void getWeatherCategory(long id, Response<WeatherCategory> response);

	void getWeatherItemForCategoryId(long id, Response<WeatherItem> response);

	void getCurrentWeatherItem(Context context, Response<Weather> response);
}
