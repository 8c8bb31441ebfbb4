/*
 * Draws the pager position as three centred text pieces: the current page number, a separator and
 * the page count. Both numbers are read from the base view's pager on each draw. Two paints share
 * one 16sp size: the fake-bold number paint draws the numbers and the text paint draws the
 * separator. Both are white until the colour setters change them and redraw.
 */
package ch.nth.news.common.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Shows the pager's position as "current / total", the numbers in their own colour.
 */
public class NumericPageIndicator extends PagerIndicatorView {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumericPageIndicator(Context context) {
        this(context, null);
    }

    public NumericPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumericPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 16 scaled pixels become device pixels through the display metrics, so the text follows
        // the user's font scale.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(size);
        mNumberPaint.setTextSize(size);
        mNumberPaint.setFakeBoldText(true);
        mTextPaint.setColor(Color.WHITE);
        mNumberPaint.setColor(Color.WHITE);
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setPageNumberTextColor(int color) {
        mNumberPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = mNumberPaint.getFontMetrics();
        // The height is one line of the number font, from ascent to descent rounded up, plus the
        // vertical padding; the width is whatever the parent offers, or the minimum.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        // No pager, no adapter or an empty adapter all give a count of zero, so nothing is drawn.
        if (count == 0) {
            return;
        }
        // The pager index is zero-based, so index 2 of 10 pages shows "3 / 10".
        String current = String.valueOf(getCurrentPage() + 1);
        String separator = " / ";
        String total = String.valueOf(count);
        float width = mNumberPaint.measureText(current) + mTextPaint.measureText(separator) + mNumberPaint.measureText(total);
        float x = (getWidth() - width) / 2;
        // Ascent is negative, so the baseline sits one ascent below the top padding and the
        // tallest glyphs start at the padding.
        float y = getPaddingTop() - mNumberPaint.getFontMetrics().ascent;
        canvas.drawText(current, x, y, mNumberPaint);
        // Each piece starts where the previous piece's measured width ends, so the three pieces
        // form one run centred as a whole.
        x += mNumberPaint.measureText(current);
        canvas.drawText(separator, x, y, mTextPaint);
        x += mTextPaint.measureText(separator);
        canvas.drawText(total, x, y, mNumberPaint);
    }
}
