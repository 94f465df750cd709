/*
 * Keeps one mouse marker in step across several trace renderers that share a
 * BoundedLongRangeModel. register adds a renderer to the repaint list and attaches the shared
 * motion listener. Each mouse move over any registered renderer stores its x pixel, maps it onto
 * the model's range and sets the model value. Every registered renderer is then repainted, so all
 * of them can draw the marker at the new value. A renderer has no effect on the marker until it is
 * registered.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.util.MathUtil;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Enables the mouse pointer to go from one {@link AbstractRenderer} to another
 * 
 * 
 */
public class MouseRenderer {

    private int                          mouse; // the position of the mouse
    /**
     * Renderers repainted on each move; an ArrayList keeps duplicates, and unregister removes only
     * the first occurrence.
     */
    private List<AbstractRenderer>       clients = new ArrayList<AbstractRenderer>();
    /**
     * Shared range model: its minimum and maximum are the span that a renderer's width maps onto,
     * and its value is overwritten on each move.
     */
    private BoundedLongRangeModel        model;

    MouseMotionListener                  mouseListener = new MouseMotionListener() {

                                                           @Override
                                                           public void mouseMoved(
                                                                   final MouseEvent e) {
                                                               // The pixel x is in the coordinate space of the
                                                               // renderer that fired the event, and it is stored
                                                               // even when the width check below fails.
                                                               mouse = e.getX();

                                                               // get the width
                                                               int w = ((AbstractRenderer) e
                                                                       .getSource())
                                                                       .getWidth();
                                                               // Skips renderers that have no width yet, which
                                                               // would otherwise give an empty pixel range of 0 to
                                                               // -1.
                                                               if (w > 0) {
                                                                   // calculate
                                                                   // the
                                                                   // x-point
                                                                   // at the
                                                                   // screen
                                                                   // which
                                                                   // would
                                                                   // correspond
                                                                   // to a
                                                                   // x-point
                                                                   // in
                                                                   // sample
                                                                   // data
                                                                   // space
                                                                   long valueAtMouse = (long) MathUtil
                                                                           .convertFromTo(
                                                                                   mouse,
                                                                                   0,
                                                                                   w - 1,
                                                                                   model.getMinimum(),
                                                                                   model.getMaximum());

                                                                   // Pixel 0 maps to the model minimum and pixel w - 1
                                                                   // to its maximum. On a 101-pixel renderer with a
                                                                   // range of 0 to 2000, pixel 50 is the midpoint and
                                                                   // lands near 1000 after the cast to long.
                                                                   model.setValue(valueAtMouse);

                                                                   // fire
                                                                   // repaint
                                                                   // to paint
                                                                   // the
                                                                   // marker
                                                                   for (AbstractRenderer renderer : clients) {
                                                                       // Repaints every client, not only the source, so the
                                                                       // others can show the new model value as well.
                                                                       renderer.repaint();
                                                                   }
                                                               }
                                                           }

                                                           // Dragging leaves the stored pixel, the model and
                                                           // the marker unchanged.
                                                           @Override
                                                           public void mouseDragged(
                                                                   final MouseEvent e) {
                                                           }
                                                       };

    /**
     * Constructor
     * 
     * @param model
     */
    public MouseRenderer(final BoundedLongRangeModel model) {
        // Stores the model reference, so every renderer registered here moves the same value.
        this.model = model;
    }

    /**
     * @param renderer
     */
    public void register(final AbstractRenderer renderer) {
        // Once the listener is added, this renderer's mouse moves drive the shared model and
        // repaint all clients.
        clients.add(renderer);
        renderer.addMouseMotionListener(mouseListener);
    }

    /**
     * @param renderer
     */
    public void unregister(final AbstractRenderer renderer) {
        // Drops the renderer from the repaint list and detaches the motion listener added in
        // register.
        clients.remove(renderer);
        renderer.removeMouseMotionListener(mouseListener);
    }

    /**
     * @return the mouse
     */
    public int getMouse() {
        // Last x pixel stored, relative to whichever renderer last reported a move.
        return mouse;
    }

    /**
     * @param mouse
     *            the mouse to set
     */
    public void setMouse(final int mouse) {
        // Changes only the stored pixel; the model and the renderers are not updated.
        this.mouse = mouse;
    }

}
