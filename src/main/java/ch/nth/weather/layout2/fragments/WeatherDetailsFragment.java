/*
 * Shows one category's current weather. onCreate reads the background settings from the arguments
 * built by newInstance, onCreateView binds the views, and onDataSuccess fills in the description,
 * wind, icon, today's low and high and the following forecasts once the base fragment delivers a
 * WeatherItem. Description and wind text go through locale-dependent translation helpers before
 * display.
 */
package ch.nth.weather.layout2.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.nth.weather.layout2.R;
import ch.nth.weather.layout2.adapters.WeatherConditionsAdapter;
import ch.nth.weather.lib.data.model.Forecast;
import ch.nth.weather.lib.data.model.WeatherCondition;
import ch.nth.weather.lib.data.model.WeatherItem;
import ch.nth.weather.lib.fragments.WeatherDetailsBaseFragment;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;
import java.util.Locale;

public class WeatherDetailsFragment extends WeatherDetailsBaseFragment {
    private HListView mHorizontalListView;
    private TextView mTextViewWeatherValue;
    private TextView mTextViewWeatherDescription;
    private ImageView mImageViewToday;
    private KenBurnsView mImageViewTodayBackground;
    private TextView mTextViewWindSpeed;
    private TextView mTodayTemp;
    private String mBackgroundImageUrlFormat;
    /**
     * 50 * 1000 = 50000; kept unless the arguments carry a positive speed.
     */
    private int mBackgroundAnimationSpeed = 50 * 1000;

    /**
     * The category id goes under "cityID"; the speed and URL format are stored as given, including
     * 0 or null.
     */
    public static WeatherDetailsFragment newInstance(String providerTag, long categoryId, String backgroundImageUrl,
                                                     int backgroundAnimationSpeed) {
        WeatherDetailsFragment f = new WeatherDetailsFragment();

        Bundle b = new Bundle();
        b.putString("providerTag", providerTag);
        b.putLong("cityID", categoryId);
        b.putString("backgroundImageUrlFormat", backgroundImageUrl);
        b.putInt("backgroundAnimationSpeed", backgroundAnimationSpeed);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mBackgroundImageUrlFormat = getArguments().getString("backgroundImageUrlFormat");

            // A missing key reads as 0, so an absent speed, a zero speed and a negative one all
            // keep the default.
            if (getArguments().getInt("backgroundAnimationSpeed") > 0) {
                mBackgroundAnimationSpeed = getArguments().getInt("backgroundAnimationSpeed");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_weather_details_lyt2, container, false);

        mImageViewToday = (ImageView) v.findViewById(R.id.w_today_image_big);
        mImageViewTodayBackground = (KenBurnsView) v.findViewById(R.id.w_today_image_background);
        mHorizontalListView = (HListView) v.findViewById(R.id.horizontalListView);
        mTextViewWeatherValue = (TextView) v.findViewById(R.id.textView_weather_value);
        mTextViewWeatherDescription = (TextView) v.findViewById(R.id.textView_weather_description);
        mTextViewWindSpeed = (TextView) v.findViewById(R.id.textView_wind_speed);

        return v;
    }

    @Override
    protected void onDataSuccess(WeatherItem data) {

        // The UI locale decides below whether the description is translated and how the wind text
        // is built.
        Locale current = getResources().getConfiguration().locale;
        
        if (data != null) {
            WeatherCondition currentCondition = data.getCurrentCondition();
            if (currentCondition != null) {

                String description = currentCondition.getCondition().getData();
                if (!TextUtils.isEmpty(description) && description != null) {
                    // Only Croatian goes through getConditionTranslation; every other language
                    // shows the provider's text unchanged.
                    if (current.getLanguage().equals("hr")) {
                        /*
                         * For Croatian the weather condition is shown
                         * through its translation
                         */
                        mTextViewWeatherDescription.setText(getConditionTranslation(description));
                    }
                    else {
                        mTextViewWeatherDescription.setText(description);
                    }
                }

                /** Create wind string */
                String windText = currentCondition.getWindCondition().getData();
                if(!TextUtils.isEmpty(windText) && windText != null) {
                    mTextViewWindSpeed.setText(windConditionTranslation(current, windText));
                }

                // Picasso loads the icon asynchronously into the view; with an empty URL the view
                // is left untouched.
                if (!TextUtils.isEmpty(currentCondition.getIconImage().getData())) {
                    Picasso.with(getActivity()).load(currentCondition.getIconImage().getData()).into(mImageViewToday);
                }

                List<? extends Forecast> listForecast = data.getForecastConditions();
                // With fewer than four forecasts, neither the temperature line nor the forecast
                // strip is filled.
                if (listForecast != null && listForecast.size() >= 4) {
                    Forecast currentForecast = listForecast.get(0);

                    if (currentForecast.getLow() != null && currentForecast.getHigh() != null) {
                        // Both values use the same format resource, low first and high second,
                        // joined by four spaces; a low of 12 and a high of 20 yield the two
                        // formatted strings side by side.
                        String degrees = String.format(getString(R.string.weather_current_temperature),
                                currentForecast.getLow().getData());
                        degrees += "    ";
                        degrees += String.format(getString(R.string.weather_current_temperature),
                                currentForecast.getHigh().getData());

                        mTextViewWeatherValue.setText(degrees);
                    }

                    // Entry 0 feeds the headline, so the strip gets the rest; with five forecasts
                    // it shows indexes 1 to 4.
                    WeatherConditionsAdapter wAdapter = new WeatherConditionsAdapter(getActivity(),
                            data.getForecastConditions().subList(1, data.getForecastConditions().size())
                    );

                    mHorizontalListView.setAdapter(wAdapter);
                }
            }
        }
    }

    /**
     * Errors leave the previous content on screen.
     */
    @Override
    protected void onDataError(Object error) {
    }
}
