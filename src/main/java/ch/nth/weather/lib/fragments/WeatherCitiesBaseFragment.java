package ch.nth.weather.lib.fragments;

import android.os.Bundle;

import ch.nth.weather.lib.data.Response;
import ch.nth.weather.lib.data.WeatherProvider;
import ch.nth.weather.lib.data.model.WeatherCategory;
import ch.nth.weather.lib.exceptions.MissingProviderException;

import java.util.List;

/**
 * Base class for the weather fragments that work with the cities. Once the activity exists,
 * refresh loads them from the {@link WeatherProvider} and calls {@link #onDataSuccess(List)} or
 * {@link #onDataError(Object)}.
 */
public abstract class WeatherCitiesBaseFragment extends WeatherBaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh();
	}

	protected void refresh() {
		WeatherProvider provider = getProvider();
		if (provider == null) {
			onDataError(new MissingProviderException());
			return;
		}
		provider.getWeatherCategories(new Response<List<? extends WeatherCategory>>() {
			@Override
			public void onSuccess(List<? extends WeatherCategory> data) {
				if (getActivity() != null) {
					onDataSuccess(data);
				}
			}

			@Override
			public void onError(Object error) {
				if (getActivity() != null) {
					onDataError(error);
				}
			}
		});
	}

	protected abstract void onDataSuccess(List<? extends WeatherCategory> data);

	protected abstract void onDataError(Object error);
}
