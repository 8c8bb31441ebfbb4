/*
 * A Preference whose widget area can show nothing, a progress bar with a numeric value and unit
 * label, or a download-complete message. The constructors that receive attributes read max, min
 * and unit text from XML and start with no widget layout. Callers pick a layout by key through
 * setWidgetLayoutEnabled, and onBindView then looks up the views of whichever layout is current.
 * onProgressChanged stores the value and, once the progress views are bound, pushes it to the bar
 * and the text. The stored value is persisted as an int through onSetInitialValue.
 */
package ch.nth.news.common.settings.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.nth.news.common.R;

public class ProgressBarPreference extends Preference {
    private static final String APPNS = "appns";
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String KEY_PROGRESS_LAYOUT = "key_progress_layout";
    private static final String KEY_DOWNLOAD_COMPLETE_LAYOUT = "key_download_complete_layout";
    private static final String KEY_NO_LAYOUT = "key_no_layout";


    private static final int DEFAULT_VALUE = 0;

    private int mMaxValue = 100;
    private int mMinValue = 0;
    private int mCurrentValue;

    private ProgressBar mProgressBar;
    private TextView mStatusText;
    private TextView mUnitsRight;

    private String mUnitsText = "";

    /**
     * Skips initPreference, so max stays 100, the unit text stays empty and no widget layout key
     * is applied.
     */
    public ProgressBarPreference(Context context) {
        super(context);
    }

    public ProgressBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference(context, attrs);
    }

    public ProgressBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPreference(context, attrs);
    }

    private void initPreference(Context context, AttributeSet attrs) {
        setValuesFromXml(attrs);
        // This bar is replaced by the one from the layout when onBindView binds the progress
        // layout.
        mProgressBar = new ProgressBar(context, attrs);
        // Starts with widget layout resource 0, so the widget slot is empty until a caller chooses
        // a layout key.
        setWidgetLayoutEnabled(KEY_NO_LAYOUT);
    }

    private void setValuesFromXml(AttributeSet attrs) {
        // "max" comes from the android namespace, while "min" and "unitsRight" come from APPNS; an
        // absent attribute yields 100, 0 or an empty string.
        mMaxValue = attrs.getAttributeIntValue(ANDROID, "max", 100);
        mMinValue = attrs.getAttributeIntValue(APPNS, "min", 0);
        mUnitsText = getAttributeStringValue(attrs, APPNS, "unitsRight", "");
    }

    private String getAttributeStringValue(AttributeSet attrs, String namespace, String name, String defaultValue) {
        // getAttributeValue gives null for an absent attribute, which is replaced by the default.
        String value = attrs.getAttributeValue(namespace, name);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        return view;
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        // Rebinding reapplies mCurrentValue, so the rebind that notifyChanged triggers shows the
        // latest progress.
        if (getWidgetLayoutResource() == R.layout.layout_progress_bar_preference) {
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mStatusText = (TextView) view.findViewById(R.id.progress_value);
            mUnitsRight = (TextView) view.findViewById(R.id.progress_unit);
            mProgressBar.setMax(mMaxValue);
            mProgressBar.setProgress(mCurrentValue);
            mUnitsRight.setText(mUnitsText);
            mStatusText.setText(String.valueOf(mCurrentValue));
            // setMinimumWidth takes pixels.
            mStatusText.setMinimumWidth(30);
        }

        if (getWidgetLayoutResource() == R.layout.layout_download_complete) {
            TextView downloadComplete = (TextView) view.findViewById(R.id.download_complete_text);
            downloadComplete.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        }
    }

    public void onProgressChanged(int progress) {
        mCurrentValue = progress;
        // Until the progress layout has been bound, mStatusText is null and the value is only
        // stored, to be shown at the next bind; the value is not persisted here.
        if (mStatusText != null) {
            mProgressBar.setProgress(progress);
            mStatusText.setText(String.valueOf(mCurrentValue));
            notifyChanged();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {

        // Reads android:defaultValue as an int, with 0 when it is undefined.
        return ta.getInt(index, DEFAULT_VALUE);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            mCurrentValue = getPersistedInt(mCurrentValue);
        } else {
            int temp = 0;
            // A null or non-Integer default throws on the cast or unboxing; it is caught, and 0 is
            // persisted instead.
            try {
                temp = (Integer) defaultValue;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            persistInt(temp);
            mCurrentValue = temp;
        }
    }


    public void setWidgetLayoutEnabled(String key) {
        // Any key other than the three constants leaves the layout unchanged; only the first two
        // call notifyChanged.
        if (TextUtils.equals(key, KEY_PROGRESS_LAYOUT)) {
            setWidgetLayoutResource(R.layout.layout_progress_bar_preference);
            notifyChanged();
        } else if (TextUtils.equals(key, KEY_DOWNLOAD_COMPLETE_LAYOUT)) {
            setWidgetLayoutResource(R.layout.layout_download_complete);
            notifyChanged();
        } else if (TextUtils.equals(key, KEY_NO_LAYOUT)) {
            setWidgetLayoutResource(0);
        }
    }
}
