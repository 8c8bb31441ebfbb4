/*
 * Hosts the city filter screen: onCreate reads the providerTag extra, hands it to a new
 * WeatherCitiesFilterFragment placed in the content area, and styles the action bar with the
 * settings title through createCustomActionBar. Saving happens in the fragment's own menu, while
 * the up arrow here only finishes the activity.
 */
package ch.nth.weather.layout2.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ch.nth.weather.layout2.R;
import ch.nth.weather.layout2.fragments.WeatherCitiesFilterFragment;

public class WeatherCitiesFilterActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when the intent has no extras, and the fragment is then created with a null
        // tag.
        String tag = null;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            tag = b.getString("providerTag");
        }

        // Only on first creation; after a configuration change the fragment manager restores the
        // existing fragment, and adding another would stack a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                .beginTransaction()
                    .add(android.R.id.content, WeatherCitiesFilterFragment.newInstance(tag))
                    .commit();
        }

        createCustomActionBar(getString(R.string.weather_settings_title), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow enabled in createCustomActionBar closes the screen without saving
            // anything.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Replaces the standard title with an inflated layout holding one title view. When
     * rightPaddingEnabled is false the title gets no right padding, and when it is true the
     * dimension resource is applied. Nothing happens when the activity has no support action bar.
     */
    public void createCustomActionBar(String title, boolean rightPaddingEnabled) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.weather_actionbar_background)));

            int rightPadding = (int) getResources().getDimension(R.dimen.weather_actionbar_text_padding_right);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT);

            View customView = getLayoutInflater()
                    .inflate(R.layout.weather_settings_actionbar_layout, null);
            TextView titleTextView = (TextView) customView.findViewById(R.id.textView_title);
            titleTextView.setText(title);
            titleTextView.setPadding(0, 0, (!rightPaddingEnabled) ? 0 : rightPadding, 0);

            // Only the custom view and the home area are shown; the plain title flag is left off,
            // so the inflated title is the only one visible.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setCustomView(customView, params);
        }
    }
}
