/*
 * Selection step that carries only a height tolerance, -1 until the constructor sets it.
 */
package ch.nth.android.dms.media.options;

public class HeightStep implements ParseStep {

    double heightTolerance = -1;

    public HeightStep (double tolerance) {
        this.heightTolerance = tolerance;
    }

    public double getHeightTolerance() {
        return heightTolerance;
    }
}
