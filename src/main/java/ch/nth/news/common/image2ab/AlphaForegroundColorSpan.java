package ch.nth.news.common.image2ab;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * A text colour that can be faded in and out.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private float mAlpha = 1f;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    /**
     * @param alpha from 0 (transparent) to 1 (opaque)
     */
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        int color = getForegroundColor();
        paint.setColor(Color.argb((int) (mAlpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
    }
}
