/*
 * A CheckBoxPreference whose widget area uses the preference_switch_compat layout. All three
 * constructors set that layout after the superclass constructor, so it applies whether the
 * preference is built in code or inflated with attributes.
 */
package ch.nth.news.common.settings.utils;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import ch.nth.news.common.R;

/**
 * An on/off preference shown with the support library's switch.
 */
public class SwitchCompatPreference extends CheckBoxPreference {

    public SwitchCompatPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_switch_compat);
    }

    public SwitchCompatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_switch_compat);
    }

    public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_switch_compat);
    }
}
