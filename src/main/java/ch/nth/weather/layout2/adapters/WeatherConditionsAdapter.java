/*
 * Fills one grid or list cell per Forecast, reusing convertView when the widget offers one. The
 * list is stored as given, not copied, so changes to it show only after notifyDataSetChanged. The
 * item id is the position.
 */
package ch.nth.weather.layout2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.nth.weather.layout2.R;
import ch.nth.weather.lib.data.model.Forecast;
import ch.nth.weather.lib.data.model.GenericWeatherData;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One cell per forecast day: the day, its icon, and its low and high.
 */
public class WeatherConditionsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<? extends Forecast> mForecasts;

    public WeatherConditionsAdapter(Context context, List<? extends Forecast> forecasts) {
        mContext = context;
        mForecasts = forecasts;
    }

    @Override
    public int getCount() {
        return mForecasts.size();
    }

    @Override
    public Forecast getItem(int position) {
        return mForecasts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.weather_ly2_forecast_item, parent, false);
        Forecast forecast = getItem(position);
        ((TextView) cell.findViewById(R.id.weather_forecast_day)).setText(text(forecast.getDayOfWeek()));
        ((TextView) cell.findViewById(R.id.weather_forecast_temp)).setText(
                forecast.getLow() != null && forecast.getHigh() != null ? forecast.getTempData().getData() : "");
        ImageView icon = (ImageView) cell.findViewById(R.id.weather_forecast_icon);
        String iconUrl = text(forecast.getIconImage());
        // Picasso loads the icon asynchronously into the ImageView; an empty or missing URL skips
        // the load.
        if (!iconUrl.isEmpty()) {
            Picasso.with(mContext).load(iconUrl).into(icon);
        }
        return cell;
    }

    private static String text(GenericWeatherData data) {
        // A missing data object and a missing value both become "".
        return data != null && data.getData() != null ? data.getData() : "";
    }
}
