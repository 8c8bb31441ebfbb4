/*
 * Adapter contract for moving and dismissing rows by position, and for replacing the rows with a
 * list of weather categories.
 */
package ch.nth.weather.lib.dragdrophelper;

import ch.nth.weather.lib.data.model.WeatherCategory;

import java.util.List;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void setData(List<? extends WeatherCategory> cityList);

}
