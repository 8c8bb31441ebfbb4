/*
 * Shows one provider's weather categories as swipeable pages in a ViewPager, with back and next
 * arrows and a title line for the current page. The base fragment delivers categories to
 * onDataSuccess, and setData sorts them, filters them by the stored selection and installs a new
 * adapter. A preference listener is registered in onCreate and removed in onDestroy. It sets
 * mChanged when this provider's selection or order key changes, and onStart then calls refresh.
 * The options menu opens the city filter screen for the same provider tag.
 */
package ch.nth.weather.layout2.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import ch.nth.weather.layout2.R;
import ch.nth.weather.layout2.activities.WeatherCitiesFilterActivity;
import ch.nth.weather.layout2.adapters.PagerAdapter;
import ch.nth.weather.layout2.config.Config;
import ch.nth.weather.layout2.data.Prefs;
import ch.nth.weather.lib.data.model.WeatherCategory;
import ch.nth.weather.lib.fragments.WeatherCitiesBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class WeatherMainFragment extends WeatherCitiesBaseFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private HorizontalScrollView mTabsHorizontalScrollView;
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	private boolean mChanged;
	private Config mConfig;

	private ImageView mImageBack;
	private ImageView mImageNext;
	private TextView mCityTitle;
	private ViewGroup mMasContainer;

	/**
	 * The arguments hold the provider tag under "providerTag" plus every entry from
	 * Config.toBundle. onCreate reads the config back with Config.fromBundle, so the two Config
	 * methods must agree on their keys.
	 */
	public static WeatherMainFragment newInstance(String providerTag,
			Config config) {
		Bundle b = new Bundle();
		b.putString("providerTag", providerTag);

		b.putAll(Config.toBundle(config));

		WeatherMainFragment f = new WeatherMainFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener goes on the activity's private preferences file, and onDestroy unregisters
		// it from the same file name.
		getActivity()
				.getSharedPreferences(Prefs.PREFS_WEATHER_LY2, Context.MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(this);

		mConfig = Config.fromBundle(getArguments());
	}

	@Override
	public void onStart() {
		super.onStart();
		// mChanged is set only by onSharedPreferenceChanged, so refresh runs here only after the
		// selection or order keys changed.
		if (mChanged) {
			this.refresh();
		}
	}

	@Override
	public void onDestroy() {
		getActivity()
				.getSharedPreferences(Prefs.PREFS_WEATHER_LY2, Context.MODE_PRIVATE)
				.unregisterOnSharedPreferenceChangeListener(this);

		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the view is returned for the fragment manager to attach.
		final View v = inflater.inflate(R.layout.fragment_weather_lyt2,
				container, false);
		mImageBack = ((ImageView) v.findViewById(R.id.weather_image_back));
		mImageBack.setOnClickListener(this);
		mImageNext = ((ImageView) v.findViewById(R.id.weather_image_next));
		mImageNext.setOnClickListener(this);
		mCityTitle = ((TextView) v.findViewById(R.id.weather_city_title));

		mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
		// Page changes call updatePageTitle through onPageSelected, so mCityTitle follows the
		// swiped page.
		mViewPager.addOnPageChangeListener(this);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
	}

	@Override
	protected void onDataSuccess(List<? extends WeatherCategory> categories) {
		// A null list leaves the current pager and menu untouched.
		if (categories == null) {
			return;
		}

		// The filter menu is offered only with at least two categories; with zero or one it is
		// hidden.
		setHasOptionsMenu(categories.size() > 1);

		setData(categories);
	}

	@Override
	protected void onDataError(Object errorData) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The menu is inflated only on API level 11 and above; older versions get no menu items.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			inflater.inflate(R.menu.weather, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.menu_city_filter:
			Intent intent = new Intent(getActivity(),
					WeatherCitiesFilterActivity.class);
			// The filter activity gets the tag under the same "providerTag" key that newInstance
			// uses.
			intent.putExtra("providerTag", getProviderTag());
			startActivity(intent);
			handled = true;
			break;
		}

		// Any item other than the city filter falls through to the base implementation.
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Only the two keys built from this provider's tag count, so changes for other providers
		// or other keys are ignored.
		String providerTag = getProvider().getTag();

		if (key.equals(Prefs.getCategoriesSelection(providerTag))
				|| key.equals(Prefs.getCategoriesOrder(providerTag)))
			mChanged = true;

	}

	private void setData(List<? extends WeatherCategory> data) {

		String providerTag = getProvider().getTag();

		// Sorting happens before filtering, and the loop below keeps the list's order, so the
		// pages appear in the stored order.
		Prefs.sort(getActivity(), providerTag, data);
		List<Long> ids = Prefs.loadCategorySelection(getActivity(),
				providerTag);

		List<WeatherCategory> categories = new ArrayList<WeatherCategory>();
		for (WeatherCategory category : data) {
			// With a null or empty selection every category is shown. For example, stored ids [3,
			// 7] over categories 1, 3 and 7 give two pages, 3 and 7.
			if (ids == null || ids.isEmpty() || ids.contains(category.getId()))
				categories.add(category);
		}

		// Each data delivery builds a new adapter that replaces any earlier one.
		final PagerAdapter fragmentPagerAdapter = new PagerAdapter(
				getChildFragmentManager(), categories, getProviderTag(),
				mConfig);

		mViewPager.setAdapter(fragmentPagerAdapter);

		// The title is set here for the page shown once the new adapter is in place.
		updatePageTitle();
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {
	}

	@Override
	public void onPageSelected(int position) {
		updatePageTitle();
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onClick(View view) {
		if (view == mImageBack) {
			if (mViewPager != null) {
				// Back moves one page left with a smooth scroll and does nothing on page 0.
				if (mViewPager.getCurrentItem() > 0)
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1,
							true);
			}
		} else if (view == mImageNext) {
			if (mViewPager != null) {
				// Next moves right only while current + 1 < count. For example, with 3 pages at
				// index 2, 3 < 3 fails and nothing happens.
				if (mViewPager.getAdapter() != null
						&& mViewPager.getCurrentItem() + 1 < mViewPager
								.getAdapter().getCount())
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1,
							true);
			}
		}
	}

	private void updatePageTitle() {

		if (mViewPager != null) {
			if (mViewPager.getAdapter() != null) {
				// The title comes from the adapter's getPageTitle for the current index; nothing
				// is shown until an adapter is set.
				int pagerIndex = mViewPager.getCurrentItem();
				CharSequence title = mViewPager.getAdapter().getPageTitle(
						pagerIndex);
				mCityTitle.setText(title);
			}
		}
	}

}
