/*
 * Paints the beam view's background from a BeamCoordinateSystemModel: a cross through the canvas
 * center, one oval per model circle with its caption just above the circle's top edge, and the
 * model's maximum value labelled in km/s at the bottom. Nothing is drawn when no model is set.
 */
package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.ui.AbstractPainter;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.util.HypoLineFonts;

import java.awt.Graphics2D;

import org.jdesktop.application.Application;

/**
 * Coordinate system for {@link BeamView} with a caption and concentric circles.
 */
class BeamCoordinateSystemPainter extends AbstractPainter<BeamCoordinateSystemModel> {
    private int textPadding = 3;


    /**
     * textPadding starts at 3 pixels but can be overwritten by a value injected from BeamView's
     * resource map.
     */
    public BeamCoordinateSystemPainter() {
        Application.getInstance().getContext().getResourceMap(BeamView.class).injectFields(this);
    }


    @Override
    protected void doPaint(Graphics2D g, int displayWidth, int displayHeight) {
        BeamCoordinateSystemModel model = getModel();
        if (model == null)
            return;

        double centerX = (displayWidth / 2D);
        double centerY = (displayHeight / 2D);

        // Center cross
        g.drawLine((int) centerX, 0, (int) centerX, displayHeight);
        g.drawLine(0, (int) centerY, displayWidth, (int) centerY);

        // Circles & caption
        for (BeamCoordinateSystemModel.Circle circle : model) {
            // Each radius is the circle's fraction times half the canvas size times maxValue. For
            // example, a width of 400, radiusPercent 0.5 and maxValue 2 give 0.5 × 200 × 2 = 200
            // pixels, which reaches the canvas edge.
            double circleWidth = circle.radiusPercent * (displayWidth / 2D) * model.maxValue;
            double circleHeight = circle.radiusPercent * ((displayHeight / 2D) * model.maxValue);
            g.drawOval((int) (centerX - circleWidth),
                    (int) (centerY - circleHeight),
                    (int) (circleWidth * 2D),
                    (int) (circleHeight * 2D));
            // Text
            g.drawString(circle.caption,
                    (int) centerX + textPadding,
                    (int) (centerY - textPadding - circleHeight));
        } // For all circles

        // Print the maximum value (km/s) at the bottom
        g.setFont(HypoLineFonts.semiSmallMapFont);
        g.drawString(MathUtil.format2Digits(model.maxValue) + "km/s",
                (int) centerX + textPadding, displayHeight - textPadding);
    }

}
