/*
 * Holds small static helpers for the ad views: the native features advertised to MRAID views,
 * reading a stream into text, converting dp to pixels, and a last-known location that is looked up
 * only when the app holds the coarse-location permission.
 */
package ch.nth.mas;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class Utils {
	private static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

	/**
	 * Filled once by the static block. getMraidSupportedFeaturesList returns this same list, so
	 * changes made through it show up in every array built afterwards.
	 */
	private static ArrayList<String> sSupportedNativeFeatures = new ArrayList<String>();

	static {
		sSupportedNativeFeatures.add("calendar");
		sSupportedNativeFeatures.add("inlineVideo");
		sSupportedNativeFeatures.add("sms");
		sSupportedNativeFeatures.add("storePicture");
		sSupportedNativeFeatures.add("tel");
	}

	static ArrayList<String> getMraidSupportedFeaturesList() {
		return sSupportedNativeFeatures;
	}

	static String[] getMraidSupportedFeaturesArray() {
		// Copies into a new array sized to the list, so each call returns its own array.
		String[] array = new String[sSupportedNativeFeatures.size()];
		sSupportedNativeFeatures.toArray(array);
		return array;
	}

	static String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				4096);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// readLine strips line endings, so every line, including a last line that had none,
			// gets exactly one \n. An empty stream yields an empty string. Bytes are decoded with
			// the platform default charset.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			// A read error returns null instead of partial text; the finally block still closes
			// the stream.
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	public static int convertDIPToPixels(Context context, int dip) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The result is truncated: 10 dip at density 2.625 gives 26.25, which is returned as 26.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, metrics);
		return px;
	}

	static Location getLastKnownLocation(Context context) {
		Location location = null;
		// Returns null when context is null, when the permission is not granted, or when any step
		// in the try block throws.
		if (context != null
				&& hasPermission(context, PERMISSION_ACCESS_COARSE_LOCATION)) {
			try {
				LocationManager locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				// get the last known location from the best enabled provider
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				// Passing true restricts the choice to providers that are currently enabled.
				String provider = locationManager.getBestProvider(criteria,
						true);
				location = locationManager.getLastKnownLocation(provider);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return location;
	}

	private static boolean hasPermission(Context context, String permission) {
		boolean result = false;
		// A null or empty permission name counts as not granted.
		if (context != null && !TextUtils.isEmpty(permission)) {
			int res = context.checkCallingOrSelfPermission(permission);
			if (res == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}
		return result;
	}
}
