/*
 * Maps the current_conditions XML into optional GenericWeatherData fields, any of which stays null
 * when its element is absent. Two getters change the stored value when read. getTempC appends the
 * degree suffix, and getIconImage fills the size placeholder. Both check first, so repeated calls
 * leave the value as it is after the first call.
 */
package ch.nth.weather.lib.data.weather;

import android.text.TextUtils;

import ch.nth.weather.lib.data.model.GenericWeatherData;
import ch.nth.weather.lib.data.model.WeatherCondition;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CurrentCondition implements WeatherCondition {

	private static String DEGREE = "°C";

	@Element(required = false)
	private GenericWeatherData condition;
	@Element(name = "temp_c", required = false)
	private GenericWeatherData tempC;

	@Element(required = false)
	private GenericWeatherData humidity;
	@Element(required = false)
	private GenericWeatherData icon;
	@Element(name = "background-image", required = false)
	private GenericWeatherData backgroundImage;
	@Element(name="wind_condition",required = false)
	private GenericWeatherData windCondition;
	@Element(name = "icon-image", required = false)
	private GenericWeatherData iconImage;
	
	
	@Override
	public GenericWeatherData getCondition() {
		return condition;
	}

	@Override
	public GenericWeatherData getTempC() {
		// For example, "21" becomes "21°C"; a second call finds "°C" already present and adds
		// nothing. Null or empty data is returned unchanged.
		if (tempC != null && !TextUtils.isEmpty(tempC.getData()) && !tempC.getData().contains(DEGREE))
			tempC.setData(tempC.getData() + DEGREE);
		return tempC;
	}

	@Override
	public GenericWeatherData getHumidity() {
		return humidity;
	}

	@Override
	public GenericWeatherData getIcon() {
		return icon;
	}
	@Override
	public GenericWeatherData getBackgroundImage() {
		return backgroundImage;
	}
	@Override
	public GenericWeatherData getWindCondition() {
		return windCondition;
	}
	@Override
	public GenericWeatherData getIconImage() {
		if (iconImage != null
				&& !TextUtils.isEmpty(iconImage.getData())) {
			try {

				// String.replace swaps every "[SIZE]" for "big". The stored value is overwritten,
				// so later calls find no placeholder left.
				String resultUrl = iconImage.getData()
						.replace("[SIZE]", "big");

				iconImage.setData(resultUrl);

			} catch (NullPointerException e) {
			}

		}
		return iconImage;
	}
}
