/*
 * Draws a BeamModel as an open fan. A middle point is placed fanDistance from the pivot along the
 * beam axis. Two corners sit half the start width to either side of it, each with a short ray
 * leaning out by the fan angle. The outline is solid, a long-dashed line joins the middle point to
 * the pivot, and short-dashed cross lines between the rays lean one way or the other by the p/s
 * flag.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.AbstractBasicPainter;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

class BeamPainter extends AbstractBasicPainter<BeamModel> {

    @Override
    protected void doBasicPaint(Graphics2D g, int startX, int startY, BeamModel paintable) {
        // The model angle is negated once here, so every direction below uses the mirrored sense.
        double pivotAngle = -paintable.getPivotAngle();
        double beamAngle = paintable.getFanAngle();
        double fanStartOffset = paintable.getFanStartWidth() / 2.;
        // Adding ±π/2 to the axis puts the corners on opposite sides of the middle point, each
        // fanStartOffset away, so they are fanStartWidth apart.
        double northWestAngle = pivotAngle - Math.PI / 2.;
        double northEastAngle = pivotAngle + Math.PI / 2.;

        double offsetFanX = Math.cos(pivotAngle) * paintable.getFanDistance();
        double offsetFanY = Math.sin(pivotAngle) * paintable.getFanDistance();

        MapPoint pivotPoint = paintable.getPivotPoint();

        MapPoint middlePoint = new MapPoint(pivotPoint.getX() + offsetFanX, pivotPoint.getY() + offsetFanY);

        MapPoint northWestFanStart = new MapPoint(middlePoint.getX() + Math.cos(northWestAngle) * fanStartOffset, middlePoint.getY()
                + Math.sin(northWestAngle) * fanStartOffset);
        MapPoint northEastFanStart = new MapPoint(middlePoint.getX() + Math.cos(northEastAngle) * fanStartOffset, middlePoint.getY()
                + Math.sin(northEastAngle) * fanStartOffset);

        // Ray length equals maxFactor below, so the cross lines end near the ray tips.
        double exagerator = 2.;
        MapPoint northWestBeamPoint = new MapPoint(northWestFanStart.getX() + Math.cos(pivotAngle - beamAngle) * exagerator, northWestFanStart.getY()
                + Math.sin(pivotAngle - beamAngle) * exagerator);
        MapPoint northEastBeamPoint = new MapPoint(northEastFanStart.getX() + Math.cos(pivotAngle + beamAngle) * exagerator, northEastFanStart.getY()
                + Math.sin(pivotAngle + beamAngle) * exagerator);

        // Tip, corner, corner, tip; the path is never closed, so no line joins the two tips.
        GeneralPath path = new GeneralPath();
        path.moveTo(northWestBeamPoint.getAbsoluteX(startX), northWestBeamPoint.getAbsoluteY(startY));
        path.lineTo(northWestFanStart.getAbsoluteX(startX), northWestFanStart.getAbsoluteY(startY));
        path.lineTo(northEastFanStart.getAbsoluteX(startX), northEastFanStart.getAbsoluteY(startY));
        path.lineTo(northEastBeamPoint.getAbsoluteX(startX), northEastBeamPoint.getAbsoluteY(startY));

        int centerLinePenWidth = 1;
        int beamLinePen = 1;

        g.setStroke(new BasicStroke(centerLinePenWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
        g.draw(path);

        float[] center_dash = { 20f, 8f };
        g.setStroke(new BasicStroke(beamLinePen, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0f, center_dash, 0f));
        g.drawLine(middlePoint.getAbsoluteX(startX), middlePoint.getAbsoluteY(startY), pivotPoint.getAbsoluteX(startX),
                pivotPoint.getAbsoluteY(startY));

        // beam lines
        float[] small_dash = { 4f, 4f };
        g.setStroke(new BasicStroke(beamLinePen, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0f, small_dash, 0f));
        double maxFactor = 2.;
        double factorStep = 0.1;
        // Each step draws one segment from a point on the west ray to a point on the east ray.
        for (double i = 0; i < maxFactor; i += factorStep) {
            double startFactor = i;
            double endFactor = startFactor + factorStep;
            // An s beam swaps the factors. At i=0 a p beam joins west 0 to east 0.1, while an s
            // beam joins west 0.1 to east 0, so the lines lean the other way.
            if (!paintable.ispOrSBeam()) {
                startFactor = i + factorStep;
                endFactor = i;
            }
            MapPoint start = new MapPoint(northWestFanStart.getX() + Math.cos(pivotAngle - beamAngle) * startFactor, northWestFanStart.getY()
                    + Math.sin(pivotAngle - beamAngle) * startFactor);
            MapPoint end = new MapPoint(northEastFanStart.getX() + Math.cos(pivotAngle + beamAngle) * endFactor, northEastFanStart.getY()
                    + Math.sin(pivotAngle + beamAngle) * endFactor);
            g.drawLine(start.getAbsoluteX(startX), start.getAbsoluteY(startY), end.getAbsoluteX(startX), end.getAbsoluteY(startY));
        }
    }

}
