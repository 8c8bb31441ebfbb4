/*
 * Maps an items root with inline item children to a list of City and finds a city by id with a
 * linear scan.
 */
package ch.nth.weather.lib.data.weather;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "items", strict = false)
public class Cities {

	@ElementList(entry = "item", inline = true, empty = true, required = false)
	private List<City> citiesList;

	public List<City> getCitiesList() {
		return citiesList;
	}

	public City getCityById(long id) {
		// The list stays null when no item elements were read, since required is false. That case
		// returns null, and so does an id with no match.
		if (citiesList == null)
			return null;

		for (City city : citiesList) {
			if (city.getId() == id)
				return city;
		}

		return null;
	}

}
