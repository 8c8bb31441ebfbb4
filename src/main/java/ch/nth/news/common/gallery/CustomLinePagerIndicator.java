/*
 * Draws one horizontal bar for each page that PagerIndicatorView reports, with the bars sharing
 * the padded width equally and 4dp gaps between them. The current page is drawn in the selected
 * colour, white until setSelectedColor changes it, and the others in grey.
 */
package ch.nth.news.common.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import ch.nth.news.common.gallery.view.PagerIndicatorView;

/**
 * Shows the pager's pages as a row of lines, the current one in the selected colour.
 */
public class CustomLinePagerIndicator extends PagerIndicatorView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mGap;
    private final float mLineHeight;

    public CustomLinePagerIndicator(Context context) {
        this(context, null);
    }

    public CustomLinePagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLinePagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The gap and line height are fixed in dp and converted to pixels once, from the display
        // density.
        mGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mPaint.setColor(Color.GRAY);
        mSelectedPaint.setColor(Color.WHITE);
    }

    public void setSelectedColor(int color) {
        mSelectedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the line height plus the vertical padding as its height, while the width takes
        // whatever the parent offers.
        int height = (int) Math.ceil(mLineHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Example: 300px inner width, 3 pages and a 12px gap (4dp at 3x density) give (300 - 24) /
        // 3 = 92px per line. The lines start at 0, 104 and 208 past the left padding.
        float width = (getWidth() - getPaddingLeft() - getPaddingRight() - mGap * (count - 1)) / count;
        float top = getPaddingTop();
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * (width + mGap);
            // Each line is drawn at the top padding whatever the measured height, and the page
            // equal to getCurrentPage gets the selected paint.
            canvas.drawRect(left, top, left + width, top + mLineHeight, i == getCurrentPage() ? mSelectedPaint : mPaint);
        }
    }
}
