package ch.nth.weather.lib.dragdrophelper;

import android.content.Context;

/**
 * A vertical list's divider, the theme's list divider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context) {
		super(context, VERTICAL);
	}
}
