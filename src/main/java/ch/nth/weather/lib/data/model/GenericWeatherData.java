/*
 * Holds one string read from an optional XML attribute named data; any other content is ignored
 * because strict is false.
 */
package ch.nth.weather.lib.data.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GenericWeatherData {

	@Attribute(required=false)
	String data;

	public String getData() {
		return data;
	}
	public void setData(String data)
	{
		this.data=data;
	}


}
