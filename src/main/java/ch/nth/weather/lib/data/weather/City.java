/*
 * Simple XML fills one City from an "item" element. strict = false ignores elements that have no
 * field here, and a missing element leaves the field's default: 0, null, or true for reordering.
 * mOrder has no annotation, so it is never read from XML and only setOrder changes it.
 */
package ch.nth.weather.lib.data.weather;

import ch.nth.weather.lib.data.interfaces.Sortable;
import ch.nth.weather.lib.data.model.WeatherCategory;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One city of the cities list; its weather is at url. A latitude or longitude of 0 means none.
 */
@Root(name = "item", strict = false)
public class City implements WeatherCategory, Sortable {

	@Element(required = false)
	private long id;

	@Element(required = false)
	private String title;

	@Element(required = false)
	private String url;

	@Element(required = false)
	private double latitude;

	@Element(required = false)
	private double longitude;

	/**
	 * Defaults to true when the element is absent.
	 */
	@Element(name = "allow_reordering", required = false)
	private boolean reorderingAllowed = true;

	/**
	 * Starts at 0; FilterableCategoryComparator treats only negative orders as unordered.
	 */
	private int mOrder;

	public City() {
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getTitle() {
		// A missing title reads as "", and whitespace around it is trimmed.
		return title != null ? title.trim() : "";
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public int getOrder() {
		return mOrder;
	}

	@Override
	public void setOrder(int order) {
		mOrder = order;
	}

	@Override
	public boolean isReorderingAllowed() {
		return reorderingAllowed;
	}
}
