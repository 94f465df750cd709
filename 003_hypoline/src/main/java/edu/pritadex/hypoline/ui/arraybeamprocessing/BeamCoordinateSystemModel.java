/*
 * Holds the data that BeamCoordinateSystemPainter draws: a view name, a scale value, and an
 * ordered list of captioned circles whose radii are fractions of that scale. addCircle appends,
 * and iterating yields the circles in the order they were added.
 */
package edu.pritadex.hypoline.ui.arraybeamprocessing;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Model for a {@link java.awt.Graphics}-based coordinate system
 * containing captioned circles. Furthermore a maximum
 * value is set for the beam/velocity.
 */
public class BeamCoordinateSystemModel implements Iterable<BeamCoordinateSystemModel.Circle> {
    public final String viewName;
    public final double maxValue;
    private final ArrayList<Circle> circles = new ArrayList<>();


    public BeamCoordinateSystemModel(String viewName, double maxValue) {
        this.viewName = viewName;
        this.maxValue = maxValue;
    }


    public void addCircle(String caption, double percent) {
        circles.add(new Circle(percent, caption));
    }


    @Override
    public Iterator<Circle> iterator() {
        return circles.iterator();
    }


    public static class Circle {
        public final double radiusPercent;
        public final String caption;

        /**
         * The constructor is private, so code outside this model can only create circles through
         * addCircle.
         */
        private Circle(double radiusPercent, String caption) {
            this.radiusPercent = radiusPercent;
            this.caption = caption;
        }
    }
}
