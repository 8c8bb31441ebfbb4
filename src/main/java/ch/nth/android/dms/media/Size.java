/*
 * Holds a pixel size, either given directly or converted from density-independent units with the
 * display density. Its static helpers compare a target size with a candidate: positivity, aspect
 * ratio and per-axis tolerance checks, plus absolute pixel differences.
 */
package ch.nth.android.dms.media;

import android.content.Context;

/**
 * Helper class representing a size in pixels.
 */
public class Size {

    int widthPx;
    int heightPx;

    public Size(Context context, int widthDp, int heightDp) {
        calculateTargetSize(context, widthDp, heightDp);
    }

    public Size(int widthPx, int heightPx) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    public int getWidthPx() {
        return widthPx;
    }

    public int getHeightPx() {
        return heightPx;
    }

    void calculateTargetSize(Context context, int width, int height) {
        // Density scales dp to px and the cast truncates: 100 dp at density 1.5 gives 150 px,
        // while 33 dp gives 49, not 49.5.
        float scale = context.getResources().getDisplayMetrics().density;
        this.widthPx = (int) (width * scale);
        this.heightPx = (int) (height * scale);
    }

    // Static helper functions
    //
    // Target size and aspect ratio acceptance testing.

    // basic size validity
    public static boolean isValidSize(Size size) {
        return size != null && size.heightPx > 0 && size.widthPx > 0;
    }

    // Aspect Ratio
    public static boolean isOfAcceptableAspectRatio(Size target, Size compare, double maxRatioDiffPercent) {
        // Accept all ratios if tolerance is negative
        if (maxRatioDiffPercent < 0) return true;

        // The tolerance is checked against the raw gap between width-over-height ratios: 1600x900
        // (1.778) against 1200x900 (1.333) differs by about 0.444.
        final double targetAspectRatio = (double) target.widthPx / (double) target.heightPx;
        final double compareAspectRatio = ((double) compare.widthPx) / (double) compare.heightPx;
        return Math.abs(compareAspectRatio - targetAspectRatio) <= maxRatioDiffPercent;
    }

    public static boolean isOfAcceptableWidth(Size target, Size compare, double maxSizeDiffPercent) {
        // Accept all sizes if tolerance is negative
        if (maxSizeDiffPercent < 0) return true;

        // Gap as a fraction of the target width: target 200 and compare 150 give 50/200 = 0.25, so
        // a tolerance of 0.2 rejects it.
        double diff = ((double) Math.abs(target.widthPx - compare.widthPx)) / ((double) target.widthPx);
        return diff <= maxSizeDiffPercent;
    }

    public static boolean isOfAcceptableHeight(Size target, Size compare, double maxSizeDiffPercent) {
        // Accept all sizes if tolerance is negative
        if (maxSizeDiffPercent < 0) return true;

        double diff = ((double) Math.abs(target.heightPx - compare.heightPx)) / ((double) target.heightPx);
        return diff <= maxSizeDiffPercent;
    }

    // Size difference
    public static double getTotalSizeDiff(Size target, Size compare) {
        // Sum of the width and height gaps in pixels: 200x100 against 150x120 gives 50 + 20 = 70.
        return Math.abs(target.widthPx - compare.widthPx) + Math.abs(target.heightPx - compare.heightPx);
    }

    public static double getWidthSizeDiff(Size target, Size compare) {
        return Math.abs(target.widthPx - compare.widthPx);
    }

    public static double getHeightSizeDiff(Size target, Size compare) {
        return Math.abs(target.heightPx - compare.heightPx);
    }

}
