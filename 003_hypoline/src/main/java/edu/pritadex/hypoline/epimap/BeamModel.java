/*
 * Holds the geometry that BeamPainter draws a beam from: pivot point, pivot angle, fan distance,
 * fan start width and fan angle, all set in the constructor. The four doubles have no setters. The
 * active flag and the p/s flag can change later.
 */
package edu.pritadex.hypoline.epimap;

public class BeamModel {

    /**
     * Public and not final, so callers can replace the pivot directly; getPivotPoint returns this
     * same field.
     */
    public MapPoint pivotPoint;

    private double pivotAngle;

    private double fanDistance;

    private double fanStartWidth;

    private double fanAngle;

    private boolean activeBeam = false;

    private boolean pOrSBeam = true; // true=p, false=s

    public BeamModel(MapPoint pivotPoint, double pivotAngle, double fanDistance, double fanStartWidth, double fanAngle) {
        super();
        this.pivotPoint = pivotPoint;
        this.pivotAngle = pivotAngle;
        this.fanDistance = fanDistance;
        this.fanStartWidth = fanStartWidth;
        this.fanAngle = fanAngle;
    }

    public final MapPoint getPivotPoint() {
        return pivotPoint;
    }

    public final double getPivotAngle() {
        return pivotAngle;
    }

    public final double getFanDistance() {
        return fanDistance;
    }

    public final double getFanStartWidth() {
        return fanStartWidth;
    }

    public final double getFanAngle() {
        return fanAngle;
    }

    public boolean isActiveBeam() {
        return activeBeam;
    }

    public void setActiveBeam(boolean activeBeam) {
        this.activeBeam = activeBeam;
    }

    public boolean ispOrSBeam() {
        return pOrSBeam;
    }

    public void setpOrSBeam(boolean pOrSBeam) {
        this.pOrSBeam = pOrSBeam;
    }
}
