/*
 * Root of the weather XML: one optional current_conditions element and any number of
 * forecast_conditions entries, exposed through WeatherItem.
 */
package ch.nth.weather.lib.data.weather;

import ch.nth.weather.lib.data.model.WeatherCondition;
import ch.nth.weather.lib.data.model.WeatherItem;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "weather", strict = false)
public class Weather implements WeatherItem {

	@Element(name = "current_conditions", required = false)
	CurrentCondition currentCondition;

	/**
	 * The inline list means forecast_conditions elements sit directly under weather with no
	 * wrapper element. When there are none, the list stays null.
	 */
	@ElementList(entry = "forecast_conditions", inline = true, required = false)
	List<ForecastCondition> forecastConditions;

	@Override
	public WeatherCondition getCurrentCondition() {
		return currentCondition;
	}

	/**
	 * The return type narrows the interface's List<? extends Forecast> to the concrete
	 * ForecastCondition list.
	 */
	@Override
	public List<ForecastCondition> getForecastConditions() {
		return forecastConditions;
	}

}
