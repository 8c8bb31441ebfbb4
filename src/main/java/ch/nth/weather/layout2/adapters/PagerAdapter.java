package ch.nth.weather.layout2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ch.nth.weather.layout2.config.Config;
import ch.nth.weather.layout2.fragments.WeatherDetailsFragment;
import ch.nth.weather.lib.data.model.WeatherCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class serves as an adapter for view pager.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private String mProviderTag;
    /**
     * The constructor replaces this with the caller's list itself.
     */
    private List<? extends WeatherCategory> mList = new ArrayList<WeatherCategory>();
    private Config mConfig;

    /**
     * Constructor that initializes the adapter with the needed data
     *
     * @param fm logic for showing fragments
     * @param list list that holds all cities
     * @param providerTag tag for selecting the provider
     */
    public PagerAdapter(FragmentManager fm, List<? extends WeatherCategory> list, String providerTag, Config config) {
        super(fm);

        mList = list;
        mProviderTag = providerTag;
        mConfig = config;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter may destroy pages and ask for them again, so a page is rebuilt
        // from its position alone.
        return WeatherDetailsFragment.newInstance(mProviderTag, mList.get(position).getId(),
                mConfig.getBackgroundImageUrlFormat(), mConfig.getBackgroundAnimationSpeed());
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Locale.US keeps upper-casing independent of the device language.
        return mList.get(position).getTitle().toUpperCase(Locale.US);
    }
}
