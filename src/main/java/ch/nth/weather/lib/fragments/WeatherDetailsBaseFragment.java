/*
 * Base for a weather details screen. Once the activity is created, it reads a city id from the
 * "cityID" argument and asks the fragment's WeatherProvider for that city's WeatherItem. It then
 * hands the result or the error to the subclass through onDataSuccess or onDataError. Subclasses
 * can call refresh to reload, and can use the two translation helpers, which map provider strings
 * through string-array resources.
 */
package ch.nth.weather.lib.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import ch.nth.weather.lib.R;
import ch.nth.weather.lib.data.Response;
import ch.nth.weather.lib.data.WeatherProvider;
import ch.nth.weather.lib.data.model.WeatherItem;
import ch.nth.weather.lib.exceptions.MissingProviderException;

import java.util.Locale;

/**
 * Core UI Fragment, please extend this when building your own Details page
 */
public abstract class WeatherDetailsBaseFragment extends WeatherBaseFragment {

    private static final String TAG = WeatherDetailsBaseFragment.class.getSimpleName();

    /**
     * Overwritten from the arguments on every refresh, so a value set through setCategoryId is
     * replaced on the next reload.
     */
    private long mCategoryId;
    /**
     * Last item delivered while attached; null before the first success.
     */
    private WeatherItem mWeatherItem;

    public WeatherDetailsBaseFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    /**
     * A missing provider, missing arguments, or an id of -1 (the default when "cityID" is absent)
     * is reported to onDataError at once, without a request.
     */
    protected void refresh() {
        WeatherProvider provider = getProvider();

        if ( provider == null) {
            onDataError(new MissingProviderException());
        } else {
            Bundle args = getArguments();
            if (args == null) {
                onDataError(new IllegalArgumentException("No arguments in "+TAG));
            } else {
                mCategoryId = args.getLong("cityID", -1);
                if (mCategoryId == -1) {
                    onDataError(new IllegalArgumentException("Invalid id"));
                } else {
                    provider.getWeatherItemForCategoryId(mCategoryId,
                            new Response<WeatherItem>() {
                                @Override
                                public void onSuccess(WeatherItem data) {
                                    // The answer can arrive after the fragment has lost its
                                    // activity; in that case nothing is delivered and mWeatherItem
                                    // keeps its old value.
                                    if (WeatherDetailsBaseFragment.this.getActivity() != null) {
                                        mWeatherItem = data;
                                        WeatherDetailsBaseFragment.this.onDataSuccess(mWeatherItem);
                                    }
                                }

                                @Override
                                public void onError(Object error) {
                                    if (WeatherDetailsBaseFragment.this.getActivity() != null) {
                                        WeatherDetailsBaseFragment.this.onDataError(error);
                                    }
                                }
                            });
                }
            }
        }
    }

    protected abstract void onDataError(Object object);

    protected abstract void onDataSuccess(WeatherItem weatherItem);

    public WeatherItem getWeatherItem() {
        return mWeatherItem;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        this.mCategoryId = categoryId;
    }

    /**
     * Should be overridden depending on WeatherProvider implementation
     */
    protected String getConditionTranslation(String data) {
        // weather_keys and weather_values are read as parallel arrays. If data equals
        // weather_keys[2], weather_values[2] is returned. When the lengths differ or nothing
        // matches, the result is the empty string.
        String[] weatherKeys = getResources().getStringArray(R.array.weather_keys);
        String[] translatedWeather = getResources().getStringArray(R.array.weather_values);
        if (translatedWeather.length == weatherKeys.length) {
            for (int i = 0; i < weatherKeys.length; i++) {
                if (TextUtils.equals(weatherKeys[i], data)) {
                    return translatedWeather[i];
                }
            }
        }
        return "";
    }

    /**
     * Should be overridden depending on WeatherProvider implementation
     */
    protected String windConditionTranslation(Locale current, String data) {
        String[] windDirectionKeys = getResources().getStringArray(R.array.wind_directions_keys);
        // data is read as "direction;speed". For example, "N;5" splits into ["N","5"] and becomes
        // "5 N", or for Croatian "5 " plus the translated entry at N's key index. Text without
        // ';', or with only one part after the split, is returned unchanged.
        if (data.contains(";")) {
            String[] wind = data.split(";");
            if (wind.length > 1) {
                String[] translatedWind = getResources().getStringArray(R.array.wind_directions_values);
                // For Croatian, the values array must have at least as many entries as the keys
                // array; a direction that matches no key leaves data unchanged.
                if (current.getLanguage().equals("hr") &&
                        translatedWind.length >= windDirectionKeys.length) {
                    for (int i = 0; i < windDirectionKeys.length; i++) {
                        if (TextUtils.equals(wind[0], windDirectionKeys[i])) {
                            data = wind[1] + " " + translatedWind[i];
                            break;
                        }
                    }
                } else {
                    data = wind[1] + " " + wind[0];
                }
            }
        }

        return data;
    }
}
