/*
 * Supplies weather data as a WeatherProvider by downloading a city list XML from a configured URL
 * and weather XML for each city, both parsed by one Simple XML Persister that maps Date fields
 * through DateTransformer. getInstance keeps one instance per service ID in a static map. The
 * loaded city list (mCities) and the weather fetched per city id (mItems) are shared across every
 * call on that instance. setCitiesUrl must be called before anything can load. The category, item
 * and current-location methods each load the city list first when mCities is null, then call
 * themselves again.
 */
package ch.nth.weather.lib.data.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import ch.nth.oknet.OkNet;
import ch.nth.oknet.ResponseCallback;
import ch.nth.oknet.parser.SimpleXmlResponseParser;
import ch.nth.weather.lib.data.Response;
import ch.nth.weather.lib.data.WeatherProvider;
import ch.nth.weather.lib.data.model.WeatherCategory;
import ch.nth.weather.lib.data.model.WeatherItem;
import ch.nth.weather.lib.data.util.DateTransformer;

import com.squareup.okhttp.OkHttpClientOptions;
import com.squareup.okhttp.Request;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class WeatherNthRssProvider implements WeatherProvider {

    private static final String TAG = WeatherNthRssProvider.class.getSimpleName();

    /**
     * Null until setCitiesUrl is called; while null or empty, getWeatherCategories reports an
     * error without a request, and getTag falls back to a fixed tag.
     */
    private String mCitiesUrl;

    /**
     * Null until the first successful city list response, and replaced by each later one; the
     * lookup methods use it to decide whether they must load first.
     */
    private Cities mCities;

    /**
     * Nearest city from the last location fix. It is not cleared between fixes, so a fix in which
     * no city has coordinates reuses the previously chosen city.
     */
    private City mCity;

    /**
     * Weather responses keyed by city id; getWeatherItemForCategoryId answers from here without a
     * request, and no shown code removes entries.
     */
    private LongSparseArray<Weather> mItems;

    private final Context mContext;

    /**
     * One Persister with the Date binding is shared by every parser this class builds, so all XML
     * responses read dates the same way.
     */
    private final Persister serializer;

    /**
     * Private so instances come only from getInstance.
     */
    private WeatherNthRssProvider(Context context) {
        mContext = context;
        mItems = new LongSparseArray<>();

        RegistryMatcher m = new RegistryMatcher();
        m.bind(Date.class, DateTransformer.class);
        serializer = new Persister(m);
    }

    /**
     * One provider per service ID; the context given on the first call for an ID is the one that
     * instance keeps.
     */
    private static final Map<String, WeatherNthRssProvider> sInstances = new HashMap<>();

    /**
     * The lookup is repeated inside the class lock so two callers asking for the same new ID get
     * one instance; for an ID already present, the context argument is ignored.
     */
    public static WeatherNthRssProvider getInstance(Context context, String serviceID) {
        if (!sInstances.containsKey(serviceID)) {
            synchronized (WeatherNthRssProvider.class) {
                if (!sInstances.containsKey(serviceID)) {
                    sInstances.put(serviceID, new WeatherNthRssProvider(context));
                }
            }
        }
        return sInstances.get(serviceID);
    }

    public void setCitiesUrl(String citiesUrl) {
        mCitiesUrl = citiesUrl;
    }

    @Override
    public void getWeatherCategories(final Response<List<? extends WeatherCategory>> listener) {
        if (TextUtils.isEmpty(mCitiesUrl)) {
            listener.onError("Service is null");
        } else {
            Request req = new Request.Builder().url(mCitiesUrl).build();
            SimpleXmlResponseParser<Cities> parser = new SimpleXmlResponseParser<>(Cities.class, serializer);

            OkNet.with(mContext)
                    .enqueue(req, parser, new ResponseCallback<Cities>() {
                        @Override
                        public void onResponse(com.squareup.okhttp.Response response, Cities cities) {
                            // Storing the list here lets later getWeatherCategory and
                            // getWeatherItemForCategoryId calls skip the download.
                            mCities = cities;
                            listener.onSuccess(mCities.getCitiesList());
                        }

                        @Override
                        public void onFailure(Request request, Exception e) {
                            listener.onError(e);
                        }
                    }, getOkHttpClientOptions());
        }
    }

    @Override
    public void getWeatherCategory(final long categoryId, final Response<WeatherCategory> listener) {
        // With no cities yet, the list is loaded and this method is called again with the same id
        // and listener; a load failure is passed straight to the listener.
        if (mCities == null) {
            getWeatherCategories(new Response<List<? extends WeatherCategory>>() {
                @Override
                public void onSuccess(List<? extends WeatherCategory> data) {
                    getWeatherCategory(categoryId, listener);
                }

                @Override
                public void onError(Object error) {
                    listener.onError(error);
                }
            });
        } else {
            City city = mCities.getCityById(categoryId);
            if (city != null) {
                listener.onSuccess(city);
            } else {
                // An id with no matching city is reported as a null error.
                listener.onError(null);
            }
        }
    }

    @Override
    public void getWeatherItemForCategoryId(final long categoryId, final Response<WeatherItem> listener) {
        // LongSparseArray returns null for an id never stored, which sends the call to the network
        // path.
        Weather item = mItems.get(categoryId);
        if (item != null) {
            listener.onSuccess(item);
        } else {
            if (mCities != null && mCities.getCitiesList() != null) {

                String url = null;

                // Linear search; the first city with a matching id supplies the URL.
                for (City city : mCities.getCitiesList()) {
                    if (city.getId() == categoryId) {
                        url = city.getUrl();
                        break;
                    }
                }

                // Covers both an id with no matching city and a matching city whose URL is null or
                // empty; either is logged and reported as a null error.
                if (TextUtils.isEmpty(url)) {
                    Log.e(TAG, "City url is null");
                    listener.onError(null);
                } else {

                    Request req = new Request.Builder().url(url).build();
                    SimpleXmlResponseParser<Weather> parser = new SimpleXmlResponseParser<>(Weather.class, serializer);

                    OkNet.with(mContext)
                            .enqueue(req, parser, new ResponseCallback<Weather>() {
                                @Override
                                public void onResponse(com.squareup.okhttp.Response response, Weather item) {
                                    // Cached under the requested id, so the next call for this id
                                    // is answered from mItems.
                                    mItems.put(categoryId, item);
                                    listener.onSuccess(item);
                                }

                                @Override
                                public void onFailure(Request request, Exception e) {
                                    listener.onError(e);
                                }
                            }, getOkHttpClientOptions());
                }

            } else {
                // we don't have cities
                getWeatherCategory(categoryId, new Response<WeatherCategory>() {
                    @Override
                    public void onSuccess(WeatherCategory data) {
                        getWeatherItemForCategoryId(categoryId, listener);
                    }

                    @Override
                    public void onError(Object error) {
                        listener.onError(error);
                    }
                });
            }
        }
    }

    /**
     * Needs the coarse location permission for the app's package, and reports a null error without
     * it. Cities not loaded yet are loaded through getWeatherCategories, whose errors are passed on.
     */
    @Override
    public void getCurrentWeatherItem(final Context context, final Response<Weather> listener) {
        // Permission is checked against the context passed in, not mContext.
        PackageManager pm = context.getPackageManager();
        int hasPerm = pm.checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                context.getPackageName());
        if (hasPerm != PackageManager.PERMISSION_GRANTED) {
            listener.onError(null);
        } else {
            if (mCities == null) {
                // getWeatherCategories loads the cities into mCities, or reports why it could not.
                getWeatherCategories(new Response<List<? extends WeatherCategory>>() {
                    @Override
                    public void onSuccess(List<? extends WeatherCategory> data) {
                        getWeatherFromCities(context, listener);
                    }

                    @Override
                    public void onError(Object error) {
                        listener.onError(error);
                    }
                });
            } else {
                // you already have cities, requesting location
                getWeatherFromCities(context, listener);
            }
        }
    }

    private void getWeatherFromCities(Context context, final Response<Weather> listener) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // Only the network location provider is used; when it is disabled, the error is reported
        // only if a listener was given.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (listener != null) {
                listener.onError("Location provider is disabled");
            }
        } else {
            // Zero minimum time and distance ask for a fix as soon as one is available; the
            // listener unregisters itself after its first non-null fix, so each call gets one
            // answer.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0L, 0f, new LocationListener() {
                        @Override public void onLocationChanged(Location location) {
                            if ( location != null) {
                                // pick the nearest city that has coordinates
                                float distance = 100000 * 1000;
                                // The start distance is 100000 * 1000 = 100,000,000 metres, and
                                // distanceTo gives metres. A city wins only if it is nearer than
                                // the best so far. For example, cities 12 km then 40 km away give
                                // 12000, then 40000 is not smaller, so the first city is kept.
                                for (int i = 0; i < mCities.getCitiesList().size(); i++) {
                                    // A latitude or longitude of exactly 0 counts as having no
                                    // coordinates, and such a city is skipped.
                                    if (mCities.getCitiesList().get(i).getLatitude() != 0
                                            && mCities.getCitiesList().get(i).getLongitude() != 0){
                                        // A copy of the fix is used so only latitude and longitude
                                        // need replacing before measuring the distance.
                                        Location loc = new Location(location);
                                        loc.setLatitude(mCities.getCitiesList().get(i).getLatitude());
                                        loc.setLongitude(mCities.getCitiesList().get(i).getLongitude());
                                        if (location.distanceTo(loc) < distance) {
                                            distance = location.distanceTo(loc);
                                            mCity = mCities.getCitiesList().get(i);
                                        }
                                    }
                                }
                                if (mCity != null){
                                    String url = mCity.getUrl();

                                    Request req = new Request.Builder().url(url).build();
                                    SimpleXmlResponseParser<Weather> parser = new SimpleXmlResponseParser<>(Weather.class, serializer);
                                    OkNet.with(mContext).enqueue(req, parser, new ResponseCallback<Weather>() {
                                        @Override
                                        public void onResponse(com.squareup.okhttp.Response response, Weather weather) {
                                            // The id is read from mCity when the response arrives,
                                            // and the weather is cached under it for later item
                                            // lookups.
                                            mItems.put(mCity.getId(), weather);
                                            listener.onSuccess(weather);
                                        }

                                        @Override
                                        public void onFailure(Request request, Exception e) {
                                            listener.onError(e);
                                        }
                                    }, getOkHttpClientOptions());
                                } else {
                                    // Reached only when no city with coordinates has ever been
                                    // chosen.
                                    listener.onError(null);
                                }

                                // Stops updates after the first non-null fix. A null fix instead
                                // reports a null error and leaves the listener registered.
                                locationManager.removeUpdates(this);
                            } else {
                                listener.onError(null);
                            }
                        }

                        @Override public void onStatusChanged(String s, int i, Bundle bundle) {}
                        @Override public void onProviderEnabled(String s) {}
                        @Override public void onProviderDisabled(String s) {}
                    });
        }
    }

    @Override
    public String getTag() {
        // Providers with different city URLs get different tags from the URL's hash; without a URL
        // the fixed tag is used.
        return TextUtils.isEmpty(mCitiesUrl) ? "nthweatherrss": String.valueOf(mCitiesUrl.hashCode());
    }

    /**
     * Each request gets fresh options that use the CALLBACK_CACHE_FIRST_REDELIVER_NETWORK callback
     * policy.
     */
    private static OkHttpClientOptions getOkHttpClientOptions() {
        return OkHttpClientOptions
                .defaultOptions()
                .newBuilder()
                .callbackPolicy(OkHttpClientOptions.CALLBACK_CACHE_FIRST_REDELIVER_NETWORK)
                .build();
    }
}
