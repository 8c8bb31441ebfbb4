/*
 * Package-level helpers for the messaging code. They read the Android ID and last known location
 * through the shared app context, turn a string map into name/value JSON objects, and decide from
 * a networking result whether a request got a 2xx reply. Every method is static and none keeps
 * state.
 */
package ch.nth.android.fcm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import ch.nth.android.fcm.util.FcmLog;
import ch.nth.android.utils.appcontext.AppContext;
import ch.nth.networking.hauler.HurlRequestInfo;
import ch.nth.networking.hauler.RequestInfo;
import ch.nth.networking.hauler.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Utils {

	private static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

	static String getAndroidID() {
        final ContentResolver resolver = AppContext.get().getContentResolver();
        return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null when the permission is missing or any step throws. getBestProvider with
     * enabled-only set to true can return null when no provider is on. getLastKnownLocation then
     * throws, and the catch turns that into a null result.
     */
    static Location getLastKnownLocation() {
		Location location = null;
		final Context context = AppContext.get();

		// reading the last known location throws a SecurityException
		// without the fine location permission
		if (hasPermission(context, PERMISSION_ACCESS_FINE_LOCATION)) {
			try {
				final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				String providerName = locationManager.getBestProvider(criteria, true);

				location = locationManager.getLastKnownLocation(providerName);
			} catch (Exception e) {
				FcmLog.w("Could not get last known location!");
			}
		} else {
			FcmLog.w("Could not get last known location - lacking permission!");
		}

		return location;
	}

	private static boolean hasPermission(Context context, String permission) {
		boolean result = false;
		// A null context or an empty permission name counts as not granted.
		if (context != null && !TextUtils.isEmpty(permission)) {
			int res = context.checkCallingOrSelfPermission(permission);
			if (res == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}
		return result;
	}

    /**
     * Each entry becomes an object like {"name":"k","value":"v"}, in the map's iteration order. A
     * null map gives null and an empty map gives an empty list. An entry whose put throws is
     * logged and left out.
     */
    static List<JSONObject> getProperties(Map<String, String> propertyMap) {
        List<JSONObject> result;
        if (propertyMap == null) {
            result = null;
        } else {
            result = new ArrayList<>(propertyMap.size());
            for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
                final JSONObject jo = new JSONObject();
                try {
                    jo.put("name", entry.getKey());
                    jo.put("value", entry.getValue());

                    result.add(jo);
                } catch (JSONException e) {
                    FcmLog.d(e, "exception putting JSONObject field");
                }
            }
        }

        return result;
    }

    /**
     * True as soon as any HurlRequestInfo in the result has a 2xx code; other RequestInfo kinds
     * are skipped. Codes 301 then 200 give true, and a lone 500 gives false. A null result, a null
     * list or no HURL entries also give false.
     */
    static <T> boolean isNetworkRequestSuccessful(Result<T> result) {
        boolean success = false;
        if (result != null) {
            List<RequestInfo> requests = result.getRequestsInfo();
            if (requests != null) {
                for (RequestInfo request : requests) {
                    if (request instanceof HurlRequestInfo) {
                        final HurlRequestInfo hurlRequest = (HurlRequestInfo) request;
                        int code = hurlRequest.getResponseCode();
                        success = isSuccessCode(code);
                        if (success) {
                            break;
                        }
                    }
                }
            }
        }
        return success;
    }

    private static boolean isSuccessCode(int code) {
        // Integer division keeps the hundreds digit: 204/100 is 2, while 199 and 300 give 1 and 3.
        return code / 100 == 2;
    }


}
