/*
 * Holds the tolerances for an aspect-ratio selection step; it only stores values and leaves their
 * use to whatever reads its getters.
 */
package ch.nth.android.dms.media.options;

public class AspectRatioStep implements ParseStep {

    private double ratioTolerance = -1;

    /**
     * Width and height tolerances stay at -1 when the one-argument constructor is used.
     */
    private double widthTolerance = -1;
    private double heightTolerance = -1;

    public AspectRatioStep(double ratioTolerance) {
        this.ratioTolerance = ratioTolerance;
    }

    public AspectRatioStep(double ratioTolerance, double widthTolerance, double heightTolerance) {
        this.ratioTolerance = ratioTolerance;
        this.widthTolerance = widthTolerance;
        this.heightTolerance = heightTolerance;
    }

    public double getRatioTolerance() {
        return ratioTolerance;
    }

    public double getWidthTolerance() {
        return widthTolerance;
    }

    public double getHeightTolerance() {
        return heightTolerance;
    }

}
