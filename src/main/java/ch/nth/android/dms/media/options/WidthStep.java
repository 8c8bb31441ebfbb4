/*
 * Selection step holding only a width tolerance, which the constructor always sets.
 */
package ch.nth.android.dms.media.options;

public class WidthStep implements ParseStep {

    double widthTolerance = -1;

    public WidthStep (double tolerance) {
        this.widthTolerance = tolerance;
    }

    public double getWidthTolerance() {
        return widthTolerance;
    }
}
