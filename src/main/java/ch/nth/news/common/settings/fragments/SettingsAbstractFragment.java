/*
 * Runs a preference screen for news settings. It loads the screen from XML and looks up each
 * preference by key. When NewsTranslations is set up, it translates the titles. Clicks and value
 * changes become broadcasts, service intents or calls to abstract hooks that subclasses supply.
 * While the fragment is started it binds to NewsDownloadService and listens for download events,
 * so each finished or failed job updates a progress count on the download preference. Categories
 * arrive from the app's NewsProvider, languages come from the SettingsConfig in the arguments, and
 * a preference that can't be filled is removed from the screen.
 */
package ch.nth.news.common.settings.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import ch.nth.android.polyglot.Token;
import ch.nth.downloader.DownloadListener;
import ch.nth.downloader.DownloadService;
import ch.nth.downloader.Downloadable;
import ch.nth.news.common.R;
import ch.nth.news.common.settings.config.SettingsConfig;
import ch.nth.news.common.settings.receivers.ScheduleReceiver;
import ch.nth.news.common.settings.utils.ProgressBarPreference;
import ch.nth.news.common.settings.utils.SwitchCompatPreference;
import ch.nth.news.lib.NewsApp;
import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.util.NewsTranslations;
import ch.nth.news.lib.receivers.NewsDownloadReceiver;
import ch.nth.news.lib.services.NewsDownloadService;
import ch.nth.oknet.OkNet;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The class listens to its own preferences, to the service binding and to download events, so one
 * instance receives every callback for the screen. Subclasses supply GCM registration, language
 * switching and location handling.
 */
public abstract class SettingsAbstractFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener, ServiceConnection, DownloadListener {

	/**
	 * Default shared preferences, read for the first-load flag and for the saved category set that
	 * the download broadcast sends.
	 */
	private SharedPreferences sharedPrefs;

	private PreferenceCategory mCategoryDownloadToGo;
	private PreferenceCategory mCategoryApp;


	private ProgressBarPreference mDownloadToGoPreference;
	private SwitchCompatPreference mAutomaticUpdate;
	private SwitchCompatPreference mUseCellularData;

	private SwitchCompatPreference mUseLocation;

	private SwitchCompatPreference mBreakingNewsSwitch;
	private Preference mDeleteContentPreference;
	private MultiSelectListPreference mCategoriesPreference;
    private ListPreference mLanguagePreference;

	/**
	 * Set in onServiceConnected and cleared on disconnect. It is null until binding completes, and
	 * the click handler then behaves as if no jobs are pending.
	 */
	private NewsDownloadService mService;
	/**
	 * Provider tag from the arguments. It chooses the NewsProvider in getCategories and travels
	 * with the download broadcast.
	 */
	private String mTag;
	/**
	 * Last list delivered by the provider. Its order decides the order of titles in the categories
	 * summary.
	 */
	private List<? extends NewsCategory> mCategories;

    private static final String TAG = "SettingsAbstractFrag";

	/**
	 * Holds the config's language map, kept only once it has at least two entries.
	 */
	private LinkedHashMap<String, String> mLanguages;

	/**
	 * Comes from the "settings_config" argument. It is null without arguments, which hides the
	 * language preference.
	 */
	private SettingsConfig mSettingConfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML must contain the automatic update, cellular data, breaking news and delete
		// content entries, because those are used below without null checks. The other preferences
		// are optional.
		addPreferencesFromResource(R.xml.settings);
		// Translations are prepared before initialiseLanguages and setupTexts, which both fall
		// back when translations are not set up.
		if (!NewsTranslations.isPolyglotSetup()) {
			NewsTranslations.setup(getActivity());
		}


        Bundle args = getArguments();
		if (args != null) {
			mSettingConfig = (SettingsConfig) args.getSerializable("settings_config");
		}

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		mCategoryDownloadToGo = (PreferenceCategory) findPreference("category_download_to_go");
		mCategoryApp = (PreferenceCategory) findPreference("category_app");

		mDownloadToGoPreference = (ProgressBarPreference) findPreference(getString(R.string.key_pref_download_to_go));
		mAutomaticUpdate = (SwitchCompatPreference) findPreference(getString(R.string.key_pref_automatic_update));
		mUseCellularData = (SwitchCompatPreference) findPreference(getString(R.string.key_pref_use_cellular_data));

		mUseLocation = (SwitchCompatPreference) findPreference(getString(R.string.key_pref_use_location));

		mBreakingNewsSwitch = (SwitchCompatPreference) findPreference(getString(R.string.key_pref_breaking_news_notifications));
		mDeleteContentPreference = findPreference(getString(R.string.key_delete_downloaded_content));
		mCategoriesPreference = (MultiSelectListPreference) findPreference(getString(R.string.key_categories));
		mLanguagePreference = (ListPreference) findPreference(getString(R.string.key_language));

		mAutomaticUpdate.setOnPreferenceChangeListener(this);
		mUseCellularData.setOnPreferenceChangeListener(this);
		mBreakingNewsSwitch.setOnPreferenceChangeListener(this);
		mDeleteContentPreference.setOnPreferenceClickListener(this);

		if (mDownloadToGoPreference != null) {
			mDownloadToGoPreference.setOnPreferenceClickListener(this);
		}

		if (mCategoriesPreference != null) {
			mCategoriesPreference.setOnPreferenceChangeListener(this);
		}

		if(mLanguagePreference != null) {
            mLanguagePreference.setOnPreferenceChangeListener(this);
        }

		if(mUseLocation != null) {
			mUseLocation.setOnPreferenceChangeListener(this);
		}

		// The tag must be read before getCategories, which uses it to pick the provider.
		mTag = args != null ? args.getString("providerTag") : null;

		getCategories();
		initialiseLanguages();

		// The summary stays blank until the service connects and setDownloadToGoSummary fills in
		// the last download time.
		clearDownloadToGoSummary();

		setupTexts();
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intent = new Intent(getActivity(), NewsDownloadService.class);
		// Each bind here pairs with the unbind in onStop. BIND_AUTO_CREATE starts the service if
		// needed, and onServiceConnected later delivers the binder.
		getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		// The listener is removed first so the service no longer calls this fragment after it
		// stops.
		if (mService != null)
			mService.removeListener(this);

		getActivity().unbindService(this);
		super.onStop();
	}

    /**
     * Both removers do nothing when the screen or the preference is missing, so they can be called
     * from any failure path.
     */
    private void removeCategoriesPreference() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null && mCategoriesPreference != null) {
            preferenceScreen.removePreference(mCategoriesPreference);
        }
    }

    private void removeLanguagePreference() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null && mLanguagePreference != null) {
            preferenceScreen.removePreference(mLanguagePreference);
        }
    }

    /**
     * try to get the current language and the language key names from terminology
     * can get items from terminology but the list in the preferences screen could end up with empty items
     * (e.g. items which have an empty language name in terminology)
     *
     * The language preference is hidden when there are fewer than 2 languages,
     * when a language name can't be found or when no current language is known.
     */
    protected void initialiseLanguages() {
	    // Without a config, a language preference or translations, there are no names to show, so
	    // the entry is dropped.
	    if(mSettingConfig == null || mLanguagePreference == null || !NewsTranslations.isPolyglotSetup()) {
		    removeLanguagePreference();
		    return;
	    }
	    LinkedHashMap<String, String> languagesKeysAndTranslationKeys = mSettingConfig.getLanguageKeysAndTranslationKeys();
        if(languagesKeysAndTranslationKeys == null || languagesKeysAndTranslationKeys.size() < 2) {
            removeLanguagePreference();
            return;
        }
		mLanguages = languagesKeysAndTranslationKeys;
        Set<Map.Entry<String, String>> languageSet = languagesKeysAndTranslationKeys.entrySet();
        String[] entries = new String[languageSet.size()];
        String[] entryValues = new String[languageSet.size()];
        int index = 0;
		boolean hideLanguagePreference = false;
        // The stored value is the current language. When it is empty, the first map key takes its
        // place. For example, with map {"en"→"lang_en", "de"→"lang_de"} and nothing stored, "en"
        // becomes current and its name becomes the summary.
        String currentLanguage = mLanguagePreference.getValue();
        String currentLanguageName = "";
        for(Map.Entry<String, String> languageEntries : languageSet) {
            String languageIsoKey = languageEntries.getKey();
            String languagePolyglotKey = languageEntries.getValue();
            if(TextUtils.isEmpty(currentLanguage)) {
                currentLanguage = languageIsoKey;
            }
            // tries two terminology keys to get the name of the language
            String languageName;
            // The flag only swaps the order of the two lookups. When true, the single-key lookup
            // runs first; otherwise the lookup with the ISO key as second argument runs first. The
            // second lookup is tried only if the first gives an empty name.
            if(mSettingConfig.isTryMultiPolyglotKeyFirst()) {
                languageName = NewsTranslations.getString(languagePolyglotKey);
            } else {
                languageName = NewsTranslations.getString(languagePolyglotKey, languageIsoKey);
            }

            if(TextUtils.isEmpty(languageName)) {
                if(mSettingConfig.isTryMultiPolyglotKeyFirst()) {
                    languageName = NewsTranslations.getString(languagePolyglotKey, languageIsoKey);
                } else {
                    languageName = NewsTranslations.getString(languagePolyglotKey);
                }
            }

            if(TextUtils.isEmpty(languageName)) {
                Log.w(TAG, "language name empty for language: " + languageIsoKey + ", hiding language preferences...");
                hideLanguagePreference = true;
				// Stopping here leaves later array slots null, but the preference is then removed,
				// so those arrays are never shown.
				break;
            }

            entries[index] = languageName;
            entryValues[index] = languageIsoKey;
            // The match ignores case, so a stored "EN" matches key "en". If no key matches, the
            // summary stays the empty string.
            if(languageIsoKey.equalsIgnoreCase(currentLanguage)) {
                currentLanguageName = languageName;
            }
            index++;
        }

		// The loop copies the first key into an empty current value, so this is true only when
		// that key is itself empty.
		boolean currentLanguageEmpty = TextUtils.isEmpty(currentLanguage);
        if(currentLanguageEmpty) {
            Log.w(TAG, "could not get currently selected language, hiding language preferences...");
            hideLanguagePreference = true;
        }

		if(!hideLanguagePreference && mLanguagePreference != null) {
			mLanguagePreference.setEntries(entries);
			mLanguagePreference.setEntryValues(entryValues);
			mLanguagePreference.setSummary(currentLanguageName);
		} else {
			removeLanguagePreference();
		}
    }

	/**
	 * Without translations, nothing changes and the titles from the XML remain. Both categories
	 * and the four required preferences are used here without null checks.
	 */
	protected void setupTexts() {
		if (NewsTranslations.isPolyglotSetup()) {
			mCategoryDownloadToGo.setTitle(NewsTranslations.getString("settings_download_to_go"));
			mCategoryApp.setTitle(NewsTranslations.getString("settings_app"));

			if (mDownloadToGoPreference != null) {
				mDownloadToGoPreference.setTitle(NewsTranslations.getString("settings_download_content"));
			}
			if (mCategoriesPreference != null) {
				mCategoriesPreference.setTitle(NewsTranslations.getString("settings_categories"));
			}
			mDeleteContentPreference.setTitle(NewsTranslations.getString("settings_delete_downloaded_content"));
			mDeleteContentPreference.setSummary(NewsTranslations.getString("settings_preference_delete_content_summary_text"));

			mAutomaticUpdate.setTitle(NewsTranslations.getString("settings_automatic_update"));
			mUseCellularData.setTitle(NewsTranslations.getString("settings_use_cellular_data"));
			mBreakingNewsSwitch.setTitle(NewsTranslations.getString("settings_breaking_news_popup"));
			mBreakingNewsSwitch.setSummary(NewsTranslations.getString("settings_breaking_news_summary"));
			if (mLanguagePreference != null) {
				mLanguagePreference.setTitle(NewsTranslations.getString("settings_language"));
			}
		}
	}

    /**
     * Formats a download time as day, month and year with dots, then a 24-hour time. The US locale
     * keeps the digits and separators fixed whatever the device locale is.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy. HH:mm", Locale.US);

	/**
	 * A null date or a zero timestamp counts as no download yet. With translations, the absolute
	 * time from sdf is shown. Otherwise Android's relative span text from resources is used.
	 */
	private void setDownloadToGoSummary(Date lastDownload) {
		String summary;

		if (NewsTranslations.isPolyglotSetup()) {
			String timeString;
			if (lastDownload != null && lastDownload.getTime() != 0) {
				timeString = sdf.format(lastDownload);
			} else {
				timeString = NewsTranslations.getString("settings_never");
			}

			summary = NewsTranslations.getString("settings_last_download_s", Token.get("[TIME]", timeString));
			// This also serves translations that use a "%s" placeholder instead of the [TIME]
			// token. Every "%s" is replaced, so "Last: %s" becomes "Last: " plus the time.
			if (!TextUtils.isEmpty(summary) && summary.contains("%s")) {
				summary = summary.replace("%s", timeString);
			}

		} else {
			CharSequence timeString;
			if (lastDownload != null && lastDownload.getTime() != 0) {
				timeString = DateUtils.getRelativeTimeSpanString(getActivity(), lastDownload.getTime());
			} else {
				timeString = getString(R.string.never);
			}

			// This is the Fragment resource getString, which formats the relative time into the
			// resource text.
			summary = getString(R.string.last_download_s, timeString);
		}

		if (mDownloadToGoPreference != null) {
			mDownloadToGoPreference.setSummary(summary);
		}
	}

	private void clearDownloadToGoSummary() {
		if (mDownloadToGoPreference != null) {
			mDownloadToGoPreference.setSummary("");
		}
	}

	/**
	 * An overload beside Fragment's getString(int). A key goes to translations when they are set
	 * up; otherwise it is looked up as an Android string resource name.
	 */
	private String getString(String key) {
		return NewsTranslations.isPolyglotSetup() ? NewsTranslations.getString(key) : findInResources(getActivity(), key);
	}


	private String findInResources(Context context, final String key) {
		if (context == null) {
			return "";
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when no string of that name exists, so an unknown key gives ""
		// instead of an exception.
		int resId = resources.getIdentifier(key, "string", packageName);
		String str = "";
		if (resId != 0) {
			 str = context.getString(resId);
		}
		return str;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// With jobs still pending, the click offers to stop them. Otherwise it offers to start a
		// download of the selected content.
		if (preference == mDownloadToGoPreference) {
			if (mService != null && mService.getJobsLeft() > 0) {
				new AlertDialog.Builder(getActivity()).setMessage(getString("settings_stop_downloading"))
						.setPositiveButton(getString("settings_dialog_button_yes"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent stopIntent = new Intent(getActivity(), NewsDownloadService.class);
								// Stopping goes through a service intent with action "action_stop"
								// rather than through the binder.
								stopIntent.setAction("action_stop");
								getActivity().startService(stopIntent);
							}
						}).setNegativeButton(getString("settings_dialog_button_no"), null).show();
			} else {
				new AlertDialog.Builder(getActivity()).setTitle(getString("settings_dialog_title_download_content"))
						.setMessage(getString("settings_dialog_download_message"))
						.setPositiveButton(getString("settings_dialog_button_yes"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent intentFired = new Intent(getActivity(), NewsDownloadReceiver.class);
								intentFired.putExtra("providerTag", mTag);
								// The download is limited to Wi-Fi whenever the cellular switch is
								// off.
								intentFired.putExtra("only_wifi", !mUseCellularData.isChecked());
								// Categories come from the saved set, not from the widget. A
								// missing set sends an empty list.
								Set<String> categories = sharedPrefs.getStringSet(getString(R.string.key_categories), null);
								ArrayList<String> categoryIds = new ArrayList<>();
								if (categories != null) {
									for (String s : categories) {
										categoryIds.add(s);
									}
								}
								intentFired.putStringArrayListExtra("categories_selected", categoryIds);
								getActivity().sendBroadcast(intentFired);
							}
						}).setNegativeButton(getString("settings_dialog_button_no"), null).show();
			}
		} else if (preference == mDeleteContentPreference) {
			new AlertDialog.Builder(getActivity()).setTitle(getString("settings_dialog_title_delete_content"))
					.setMessage(getString("settings_dialog_delete_message"))
					.setPositiveButton(getString("settings_dialog_button_yes"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The task may outlive the fragment's activity, so it keeps the
							// application context.
							final Context context = getActivity().getApplicationContext();
							new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... voids) {
                                    // Success requires the client to have a cache and evictAll to
                                    // finish without an IOException. Only then is the service sent
                                    // "action_clear". A missing cache or a failure yields false
                                    // and the failure toast.
                                    OkHttpClient client = OkNet.with(context).getClientClone();

                                    Cache cache = client.getCache();

									if (cache != null) {
										try {
											cache.evictAll();
											Intent intentFired = new Intent(context, NewsDownloadService.class);
											intentFired.setAction("action_clear");
											context.startService(intentFired);
											return true;
										} catch (IOException e) {
											return false;
										}
									} else {
										return false;
									}
								}

								@Override
								protected void onPostExecute(Boolean success) {
									// The fragment may be detached by the time the task ends, and
									// getActivity would then be null, so the toast is skipped.
									if (isAdded()) {
										Toast.makeText(
												getActivity(),
												success ? getString("settings_content_delete_success")
														: getString("settings_content_delete_fail"), Toast.LENGTH_SHORT)
												.show();
									}
								}
							}.execute();
						}
					}).setNegativeButton(getString("settings_dialog_button_no"), null).show();
		}
		// Every click is reported as handled, including clicks on preferences this method doesn't
		// match.
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Both switches only ping ScheduleReceiver. The new value is not put into the intent.
		if (preference == mAutomaticUpdate) {
			getActivity().sendBroadcast(new Intent(getActivity(), ScheduleReceiver.class));
		} else if (preference == mUseCellularData) {
			getActivity().sendBroadcast(new Intent(getActivity(), ScheduleReceiver.class));
		} else if (preference == mBreakingNewsSwitch) {
			// Switch values arrive as Boolean, so the cast holds for these preferences.
			boolean isChecked = (Boolean) newValue;
			if (isChecked) {
                registerForGcm();
            } else {
                unregisterForGcm();
            }
		} else if (preference == mCategoriesPreference) {
			@SuppressWarnings("unchecked")
			Set<String> ids = (Set<String>) newValue;
			// The summary is built from newValue because the stored set changes only after this
			// method returns true.
			setCategoriesSummary(ids);
			getActivity().sendBroadcast(new Intent(getActivity(), ScheduleReceiver.class));
		} else if (preference == mLanguagePreference) {
            final String newLang = String.valueOf(newValue);
            // language change is applied after a short delay
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeLanguageInternal(newLang);
                }
            }, 20);
		} else if ( preference == mUseLocation ) {
			boolean isChecked = (Boolean) newValue;

			locationChecked(isChecked);
		}
		// Returning true accepts every change, so each value is always persisted.
		return true;
	}

	private void setCategoriesSummary(Set<String> ids) {
		String summary = "";

		// Titles follow the order of mCategories, not the set. For example, ids {"5","2"} with
		// categories 2 "Sport" and 5 "World" give "Sport, World".
		// Before the categories have loaded, the summary stays empty.
		for (NewsCategory newsCategory : mCategories != null ? mCategories : new ArrayList<NewsCategory>()) {
			// Ids are compared as decimal strings of getId, the same form getCategories uses for
			// the entry values and the all-categories set.
			if (newsCategory != null && ids.contains(Long.toString(newsCategory.getId()))) {
				if (TextUtils.isEmpty(summary)) {
					summary = summary + newsCategory.getTitle();
				} else {
					summary = summary + ", " + newsCategory.getTitle();
				}
			}
		}

		if (mCategoriesPreference != null) {
			mCategoriesPreference.setSummary(summary);
		}
	}

	private void changeLanguageInternal(String newLang) {
		// translations are reset before the language change and set up again afterwards
		Context context = getActivity();
		// When the fragment is detached, translations are neither reset nor set up again, but
		// changeLanguage still runs.
		if (context != null) {
			NewsTranslations.setPolyglotSetup(false);
		}
		changeLanguage(newLang);
		if (context != null) {
			NewsTranslations.setup(context);
		}

	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// The binder must be a DownloadService.DownloadBinder whose service is a
		// NewsDownloadService, or these casts throw.
		mService = (NewsDownloadService) ((DownloadService.DownloadBinder) iBinder).getService();
		mService.addListener(this);
		Date lastDownload = mService.getLastDownload();
		setDownloadToGoSummary(lastDownload);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		mService = null;
	}

	/**
	 * Start and progress events are ignored, so the display changes only when a job completes or
	 * fails.
	 */
	@Override
	public void onDownloadStarted(Downloadable downloadable) {

	}

	@Override
	public void onDownloadProgress(Downloadable downloadable, long bytes, long total) {

	}

	@Override
	public void onDownloadCompleted(Downloadable downloadable) {
		invalidatePreference();
	}

	@Override
	public void onDownloadFailed(Downloadable downloadable) {
		invalidatePreference();
	}

	/**
	 * Shows finished jobs over total jobs. For example, 3 left of 10 gives "7 / 10" and progress
	 * 70. The total > 0 check prevents dividing by zero.
	 */
	private void invalidatePreference() {
		int left = mService.getJobsLeft();
		int total = mService.getJobsTotal();

		if (total > 0 && mDownloadToGoPreference != null) {
			mDownloadToGoPreference.setSummary((total - left) + " / " + total);
			mDownloadToGoPreference.onProgressChanged(((total - left) * 100) / total);
		}
	}

	/**
	 * The categories preference is removed when the application is not a NewsApp, when no provider
	 * matches the tag, or when the provider reports an error.
	 */
	private void getCategories() {
		final Application app = getActivity().getApplication();
		boolean providerOk = false;
		if (app instanceof NewsApp) {
			NewsProvider provider = ((NewsApp) app).getNewsProvider(mTag);
			if (provider != null) {
				providerOk = true;
				provider.getCategories(false, false, new Response<List<? extends NewsCategory>>() {
					@Override
					public void onSuccess(List<? extends NewsCategory> data) {
						if (data != null) {
							int count = data.size();
							mCategories = data;
							// The arrays are sized from the full list, so a null category leaves
							// null slots at its index.
							CharSequence[] entries = new CharSequence[count];
							CharSequence[] entryValues = new CharSequence[count];
							Set<String> allCategories = new HashSet<>();
							for (int i = 0; i < count; i++) {
								NewsCategory newsCategory = data.get(i);
								if (newsCategory != null) {
									allCategories.add(Long.toString(newsCategory.getId()));
									entries[i] = newsCategory.getTitle();
									entryValues[i] = Long.toString(newsCategory.getId());
								}
							}
							if (mCategoriesPreference != null) {
								mCategoriesPreference.setEntries(entries);
								mCategoriesPreference.setEntryValues(entryValues);
								// On the first load, every category is selected and saved. The
								// flag is then cleared so later loads keep the user's choice.
								boolean firstLoad = sharedPrefs.getBoolean(getString(R.string.key_first_load), true);
								if (firstLoad) {
									mCategoriesPreference.setValues(allCategories);
									setCategoriesSummary(allCategories);
									SharedPreferences.Editor editor = sharedPrefs.edit();
									editor.putBoolean(getString(R.string.key_first_load), false);
									editor.apply();
								} else {
									// Later loads show only the summary of the saved set. With
									// nothing saved, the summary stays as it was.
									Set<String> categoriesSaved = sharedPrefs.getStringSet(getString(R.string.key_categories),
											null);
									if (categoriesSaved != null) {
										setCategoriesSummary(categoriesSaved);
									}
								}
							}
						}
					}

					@Override
					public void onError(Object error) {
                        Log.e(TAG, error.toString());
                        removeCategoriesPreference();
					}
				});
			}
		}

        if(!providerOk) {
            removeCategoriesPreference();
        }
	}

	/**
	 * Called when the breaking-news switch is turned on; unregisterForGcm is called when it is
	 * turned off.
	 */
	protected abstract void registerForGcm();

	protected abstract void unregisterForGcm();

	/**
	 * Runs from the delayed Runnable, between the reset of translations and their new setup.
	 */
	protected abstract void changeLanguage(String newLang);
	/**
	 * Receives the new switch value before the preference stores it.
	 */
	protected abstract void locationChecked(boolean isChecked);
}
