package ch.nth.weather.lib.view.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * A checked text view of the weather screens; the code sets its checked state.
 */
public class TypefaceCheckedTextView extends CheckedTextView {

	public TypefaceCheckedTextView(Context context) {
		super(context);
	}

	public TypefaceCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TypefaceCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
