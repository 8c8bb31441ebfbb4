/*
 * Selection step that stores a width and a height tolerance; its only constructor always replaces
 * the -1 initial values.
 */
package ch.nth.android.dms.media.options;

public class SizeStep implements ParseStep {

    private double widthTolerance = -1;
    private double heightTolerance = -1;

    public SizeStep(double widthTolerance, double heightTolerance) {
        this.widthTolerance = widthTolerance;
        this.heightTolerance = heightTolerance;
    }

    public double getWidthTolerance() {
        return widthTolerance;
    }

    public double getHeightTolerance() {
        return heightTolerance;
    }
}
