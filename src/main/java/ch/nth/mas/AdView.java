/*
 * A frame layout that shows rotating ads taken from the server configuration. The app id, sub
 * place and config URL come from XML attributes, then from activity or application manifest
 * meta-data; the setters, called later, replace them. showNextAd gets the configuration from the
 * shared AdManager and picks a weighted ad. loadAd then creates an adapter for the ad's type. The
 * adapter reports back through the AdListener methods here, which add its view, try the ad's
 * fallback or notify the outside listener. A Handler reposts showNextAd at the configured refresh
 * interval until the ad is closed.
 */
package ch.nth.mas;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.ormma.view.OrmmaView;

public class AdView extends FrameLayout implements AdListener {

	/**
	 * Receives events only from the Ormma views built by the static showBanner and showFullscreen
	 * helpers, not from the rotating ads.
	 */
	public interface Callback {
		void onAdClosed(View view);
		void handleUrl(String url);
	}
	
	private static final String TAG = AdView.class.getSimpleName();
	
	private static final String TYPE_MAS = "mas";
	private static final String TYPE_ADMOB = "admob";
	
	private static final String MAS_APP_ID = "MAS_APP_ID";
	private static final String MAS_SUB_PLACE = "MAS_SUB_PLACE";
	private static final String MAS_CONFIG_URL = "MAS_CONFIG_URL";
	
	private AdManager adManager;
	
	private MasAdAdapter mAdapter;
	
	private AdListener mAdListener;
	
	/**
	 * Elapsed realtime of the last showNextAd call; 0 means no call yet, so the next time the
	 * window becomes visible an ad is requested at once.
	 */
	private long mLastAdDisplayTime;
	
	private Config.Ad mAd;
	
	private String masAppId = null;
	
	private String masSubPlace = null;
	
	private String masConfigUrl = null;
	
	private boolean masInline = false;
	
	/**
	 * Set when the ad reports closing; it stops refreshes on visibility changes and is kept in the
	 * saved instance state.
	 */
	private boolean mAdClosed = false;
	
	private boolean isAutoRefreshEnabled = true;
	
	private final Handler mHandler = new Handler();

	/**
	 * Every post of this runnable is preceded by removeCallbacks, so at most one refresh is
	 * pending.
	 */
	private Runnable nextAdRunnable = new Runnable() {
		@Override
		public void run() {
			showNextAd();
		}
	};
	
	@SuppressLint("SetTextI18n")
	protected void init(AttributeSet attrs) {
		mLastAdDisplayTime = 0;

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AdView);
			if (masAppId == null) {
				masAppId = a.getString(R.styleable.AdView_masAppId);	
			}
			if (masSubPlace == null) {
				masSubPlace = a.getString(R.styleable.AdView_masSubPlace);	
			}
			if (masConfigUrl == null) {
				masConfigUrl =  a.getString(R.styleable.AdView_masConfigUrl);	
			}
			// Unlike the string attributes, masInline is always overwritten and defaults to false.
			masInline = a.getBoolean(R.styleable.AdView_masInline, false);
			// Returns the TypedArray to the framework; it must not be read after this call.
			a.recycle();
		}
				
		// In the layout editor only a text placeholder is shown, and manifest meta-data is not
		// read.
		if (isInEditMode()) {
			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			addView(ll);
			
			TextView line1 = new TextView(getContext());
			line1.setText("MAS AdView");
			ll.addView(line1);
			
			if (!TextUtils.isEmpty(masAppId)) {
				TextView line2 = new TextView(getContext());
				line2.setText("App ID: " + masAppId);
				ll.addView(line2);	
			}
			
			if (!TextUtils.isEmpty(masConfigUrl)) {
				TextView line3 = new TextView(getContext());
				line3.setText("Config url: " + masConfigUrl);
				ll.addView(line3);	
			}
		} else {
			if (masAppId == null) {
				masAppId = getStringFromMeta(MAS_APP_ID);	
			}
			if (masSubPlace == null) {
				masSubPlace = getStringFromMeta(MAS_SUB_PLACE);	
			}
			if (masConfigUrl == null) {
				masConfigUrl = getStringFromMeta(MAS_CONFIG_URL);	
			}
		}
		
		Log.d(TAG, "MAS app id: " + masAppId);
		Log.d(TAG, "MAS sub place: " + masSubPlace);
		Log.d(TAG, "MAS config url: " + masConfigUrl);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.closed = mAdClosed ? 1 : 0;
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			mAdClosed = (ss.closed != 0);
		}
	}
	
	protected String getStringFromMeta(String key) {
		Context context = getContext();
		String packageName = context.getPackageName();
		// The context's class is taken as the activity name. If no such activity is registered,
		// NameNotFoundException is caught and the application meta-data is tried instead.
		String activityName = context.getClass().getName();
		
		PackageManager pkgManager = context.getPackageManager();
		
		try {
			ComponentName cn = new ComponentName(getContext(), activityName);
			ActivityInfo activityInfo = pkgManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
			Bundle b = activityInfo.metaData;
			if (b != null) {
				String value = b.getString(key);
				// An empty activity value does not hide the application value.
				if (!TextUtils.isEmpty(value)) {
					return value;
				}
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		
		try {
			ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle b = applicationInfo.metaData;
			if (b != null) {
				// The application value is returned as is, and may be null or empty.
				return b.getString(key);
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return null;
	}

	public AdView(Context context) {
        super(context);
        
        init(null);
    }
    
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
		init(attrs);
	}
    
    public void setMasAppId(String appId) {
    	masAppId = appId;
    	// A new value requests an ad after 200 ms; scheduleAd does nothing while auto refresh is
    	// off.
    	scheduleAd(200);
    }
    
    public void setMasSubPlace(String subPlace) {
    	masSubPlace = subPlace;
    	scheduleAd(200);
    }
    
    public void setMasConfigUrl(String configUrl) {
    	masConfigUrl = configUrl;
    	scheduleAd(200);
    }
    
    public void setMasInline(boolean masInline) {
		// Takes effect only at the next loadAd, which passes it to the adapter in the bundle.
		this.masInline = masInline;
	}
    
   public void setAutoRefresh(boolean enable) {
		// Turning auto refresh off does not cancel a refresh that is already posted.
		this.isAutoRefreshEnabled = enable;
	}
    
    public void setAdListener(AdListener listener) {
    	mAdListener = listener;
    }

	private void scheduleAd(long delay) {
		if (isAutoRefreshEnabled) {
			mHandler.removeCallbacks(nextAdRunnable);
			mHandler.postDelayed(nextAdRunnable, delay);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (isAutoRefreshEnabled) {
			// Any pending refresh is dropped on every visibility change and is reposted only when
			// the window becomes visible again.
			mHandler.removeCallbacks(nextAdRunnable);
			if (visibility == VISIBLE) {
				if (!mAdClosed) {
					if (mLastAdDisplayTime == 0) {
						mHandler.post(nextAdRunnable);
					} else {
						int refresh = 0;
						AdManager adManager = AdManager.getInstance(getContext(), masAppId);
						Config adConfiguration = adManager.getConfiguration();
						if (adConfiguration != null) {
							// Refresh is given in seconds. With refresh 30 and an ad requested
							// 12,000 ms ago, 12000 < 30000, so the next ad is posted after 18,000
							// ms. With no configuration, refresh is 0 and an ad is requested at
							// once.
							refresh = adConfiguration.getRefresh() * 1000;
						}
						long timeDiff = SystemClock.elapsedRealtime() - mLastAdDisplayTime;
						if (timeDiff > refresh) {
							mHandler.post(nextAdRunnable);
						} else {
							mHandler.postDelayed(nextAdRunnable, refresh - timeDiff);
						}
					}
				}
			}
		}
	}

	private void showNextAd() {
		final Context context = getContext();
		if (context != null) {
			if (mAdapter != null) {
				// Only a MasAdapter is told to drop its views before the next ad is fetched.
				if (mAdapter instanceof MasAdapter) {
					((MasAdapter) mAdapter).removeAllViews();
				}
			}
			
			// Stamped before the asynchronous fetch, so the refresh interval is measured from the
			// request, not from the load.
			mLastAdDisplayTime = SystemClock.elapsedRealtime();
			
			// The manager is shared by every AdView with the same app id, so this URL replaces any
			// URL set by those views.
			adManager = AdManager.getInstance(context, masAppId);
			adManager.setConfigUrl(masConfigUrl);
			adManager.fetchConfig(new AdManager.Callback<Config>() {
				@Override
				public void onSuccess(Config data) {
					final Context context = getContext();
					// A view detached meanwhile loads nothing and schedules no refresh; attached
					// again, it requests the next ad.
					if (context != null && ViewCompat.isAttachedToWindow(AdView.this)) {
						// Without both an app id and a config URL no ad is loaded, even though the
						// default configuration was reported.
						if (TextUtils.isEmpty(masAppId) && TextUtils.isEmpty(masConfigUrl)) {
							Log.d(TAG, "Mas APP ID and config url are empty");
							return;
						}
						loadAd(adManager.getAd());
					}
				}
				@Override
				public void onError(Object error) {
					// Configuration errors are handled like a failed ad: the outside listener is
					// told, unless the current MAS ad has a fallback.
					onAdFailedToLoad();
				}
			});
		}
	}
	
	private void loadAd(Config.Ad ad) {
		mAd = ad;
		
		if (mAd != null) {
			String strType = mAd.getType().toLowerCase();
			
			mAdapter = null;
			
			try {
				// Types are matched after lowercasing, and any unknown type uses the MAS adapter.
				switch (strType) {
					case TYPE_MAS: {
						Log.d(TAG, "Ad type: MAS");
						
						mAdapter = new MasAdapter();
					} break;
						
					case TYPE_ADMOB: {
						// The AdMob adapter is created by reflection, so there is no compile-time
						// reference to it. If it cannot be created the error is logged, mAdapter
						// stays null and no request is made.
						Class<?> clazz = Class.forName("ch.nth.mas.mediation.AdMobAdapter");
						Constructor<?> c = clazz.getConstructor();
						mAdapter = (MasAdAdapter) c.newInstance();
						
						Log.d(TAG, "Ad type: AdMob");
					} break;
						
					default: {
						Log.d(TAG, "Ad type: MAS");
						
						mAdapter = new MasAdapter();
					}
				}
			
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "ClassNotFoundException", e);
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "NoSuchMethodException", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "InvocationTargetException", e);
			} catch (InstantiationException e) {
				Log.e(TAG, "InstantiationException", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "IllegalAccessException", e);
			}
			
			// Ad extras go in first, so the masAppId, masSubPlace and masInline keys overwrite
			// extras with the same names.
			Bundle bundle = new Bundle();
			if (mAd.getExtras() != null) {
				for (Map.Entry<String, String> entry : mAd.getExtras().entrySet()) {
					bundle.putString(entry.getKey(), entry.getValue());
				}
			}
			bundle.putString("masAppId", masAppId);
			bundle.putString("masSubPlace", masSubPlace);
			bundle.putBoolean("masInline", masInline);
			
			if (mAdapter != null) {
				mAdapter.requestAd(getContext(), this, bundle);	
			}
			
			if (isAutoRefreshEnabled) {
				// The refresh interval is read from MasConfig, not from the manager's
				// configuration; a value of 0 or less schedules no further ad.
				Config config = MasConfig.get();
				if (config != null) {
					int timeSec = config.getRefresh();
					if (timeSec > 0) {
						mHandler.removeCallbacks(nextAdRunnable);
						mHandler.postDelayed(nextAdRunnable, timeSec * 1000);
						
						Log.d(TAG, "Scheduled for " + timeSec + "sec");
					}
				}
			}
		}
	}

	@Override
	public void onAdLoaded() {
		// The adapter's view replaces everything the frame held, including the previous ad.
		removeAllViews();

		View adView = mAdapter.getAdView();
        if (adView != null) {
            addView(adView);   
        }
        
        if (mAdListener != null) {
			mAdListener.onAdLoaded();
		}
	}
	
	@Override
	public void onAdFailedToLoad() {
		// Only MAS ads follow a fallback chain. Each fallback goes through loadAd, which makes a
		// new adapter and can schedule the refresh again.
		if (mAdapter instanceof MasAdapter) {
			Config.Ad fallback = mAd.getFallback();
			if (fallback != null) {
				loadAd(fallback);
				return;
			}
		}
		
        if (mAdListener != null) {
			mAdListener.onAdFailedToLoad();
		}
	}

	@Override
	public void onAdClicked() {
		if (mAdListener != null) {
			mAdListener.onAdClicked();
		}
	}

	@Override
	public void onAdOpened() {
		if (mAdListener != null) {
			mAdListener.onAdOpened();
		}
	}
	
	@Override
	public void onAdClosed() {
		// The flag is cleared only by restoring a saved state whose closed value is 0.
		mAdClosed = true;
		
		if (isAutoRefreshEnabled) {
			mHandler.removeCallbacks(nextAdRunnable);
		}
		
		if (mAdListener != null) {
			mAdListener.onAdClosed();
		}
	}

	@Override
	public void onAdLeftApplication() {
		if (mAdListener != null) {
			mAdListener.onAdLeftApplication();
		}
	}
	
	/**
	 * These static helpers show Ormma ads straight from HTML, with no configuration, no refresh
	 * and no listener.
	 */
	public static void showSticky(Activity context, String baseUrl, String html, int gravity, int width, int height) {
		OrmmaHelper.showStickyAd(context, baseUrl, html, gravity, width, height, null);
	}
	
	public static void showBounce(Activity context, String baseUrl, String html, int width, int height) {
		OrmmaHelper.showBounceAd(context, baseUrl, html, width, height, null);
	}
	
	public static void showFullscreen(Activity context, String baseUrl, String html) {
		OrmmaHelper.showFullscreenAd(context, baseUrl, html, null);
	}
	
	/**
	 * Creates an Ormma banner view, loads the given HTML into it and returns it.
	 * The view removes itself from its parent when the ad is closed.
	 */
	public static OrmmaView showBanner(final Activity context, String baseUrl, String html, final Callback callback) {
		final OrmmaView ormmaView = new OrmmaView(context);
		// Registers the nth scheme on the view; handleRequest passes request URLs on to the
		// callback.
		ormmaView.registerProtocol("nth");
		ormmaView.setListener(new OrmmaView.SimpleOrmmaViewListener() {
			@Override
			public boolean onDefaultClose() {
				// The view is destroyed and detached before the callback receives it.
				ormmaView.destroy();
				((ViewGroup) ormmaView.getParent()).removeView(ormmaView);
				if (callback != null) {
					callback.onAdClosed(ormmaView);
				}
				return true;
			}
			@Override
			public void handleRequest(String url) {
				if (callback != null) {
					callback.handleUrl(url);
				}
			}
		});
		ormmaView.loadData(baseUrl, html);

		return ormmaView;
	}
	
	public static OrmmaView showFullscreen(final Activity context, String baseUrl, String html, final Callback callback) {
		// The helper creates and shows the view; its listener is then replaced with one that
		// reports to the callback.
		final OrmmaView ormmaView = OrmmaHelper.showFullscreenAd(context, baseUrl, html, null);
		ormmaView.registerProtocol("nth");
		ormmaView.setListener(new OrmmaView.SimpleOrmmaViewListener() {
			@Override
			public boolean onDefaultClose() {
				ormmaView.destroy();
				((ViewGroup) ormmaView.getParent()).removeView(ormmaView);
				if (callback != null) {
					callback.onAdClosed(ormmaView);
				}
				return true;
			}
			@Override
			public void handleRequest(String url) {
				if (callback != null) {
					callback.handleUrl(url);
				}
			}
		});
		return ormmaView;
	}
	
	/**
	 * Adds only the closed flag, stored as an int, to the superclass state; the read order in the
	 * Parcel constructor must match writeToParcel.
	 */
	static class SavedState extends BaseSavedState {
		
		int closed;
		
        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            
            closed = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            
            out.writeInt(closed);
        }

        /**
         * Parcelable needs this creator so the framework can rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
