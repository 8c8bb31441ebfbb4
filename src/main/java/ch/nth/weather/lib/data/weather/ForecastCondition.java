/*
 * Maps one forecast_conditions entry with optional day, low, high, icon, condition and icon-image
 * values. getIconImage rewrites the size placeholder in the stored URL the first time it is read.
 * getTempData builds a new display value from low and high on each call without changing either.
 */
package ch.nth.weather.lib.data.weather;

import android.text.TextUtils;

import ch.nth.weather.lib.data.model.Forecast;
import ch.nth.weather.lib.data.model.GenericWeatherData;

import org.simpleframework.xml.Element;

public class ForecastCondition implements Forecast {

	private static String DEGREE = "°";

	@Element(name = "day_of_week", required = false)
	private GenericWeatherData dayOfWeek;
	@Element(required = false)
	private GenericWeatherData low;
	@Element(required = false)
	private GenericWeatherData high;

	
	@Element(required = false)
	private GenericWeatherData icon;
	@Element(required = false)
	private GenericWeatherData condition;
	
	@Element(name="icon-image", required = false)
	private GenericWeatherData iconImage;

	@Override
	public GenericWeatherData getDayOfWeek() {
		return dayOfWeek;
	}

	@Override
	public GenericWeatherData getLow() {
		return low;
	}

	@Override
	public GenericWeatherData getHigh() {
		return high;
	}


	@Override
	public GenericWeatherData getIcon() {
		return icon;
	}

	@Override
	public GenericWeatherData getCondition() {
		return condition;
	}

	@Override
	public GenericWeatherData getIconImage() {

		if (iconImage != null && !TextUtils.isEmpty(iconImage.getData())) {
			try {
				// Forecast icons use "plain" where current conditions use "big". After the first
				// call no placeholder remains, so later calls change nothing.
				String resultUrl = iconImage.getData().replace("[SIZE]",
						"plain");
				iconImage.setData(resultUrl);
			} catch (NullPointerException e) {
			}

		}
		return iconImage;
	}

	@Override
	public GenericWeatherData getTempData() {

		GenericWeatherData genericWeatherData=new GenericWeatherData();
		// Needs both low and high elements to be present. For example, low "12" and high "20" give
		// "12°    20°", with four spaces between them.
		genericWeatherData.setData(getLow().getData()+DEGREE + "    "
				+ getHigh().getData()+DEGREE);
		return genericWeatherData;

	}

}
