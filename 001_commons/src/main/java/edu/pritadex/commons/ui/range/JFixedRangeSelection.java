/*
 * Lets a mouse click move a range selection without changing its width. The click's x position is
 * converted from the drawing area into the model's minimum-to-maximum span. The left button places
 * the range's start there and the right button its end.
 */
package edu.pritadex.commons.ui.range;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.SwingUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public class JFixedRangeSelection extends AbstractRangeSelection {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    
    public JFixedRangeSelection() {
        super();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent me) {
                BoundedLongRangeModel model = getModel();
                Rectangle2D area = SwingUtil.componentDrawingArea(JFixedRangeSelection.this);
                
                long clicked = (long) MathUtil.convertFromTo(me.getX(), area.getX(), area.getX() + area.getWidth(), model.getMinimum(), model.getMaximum());
                if (me.getButton() == MouseEvent.BUTTON1) {
                    model.setValue(MathUtil.floor(clicked, model.getIncrement()));
                } else if (me.getButton() == MouseEvent.BUTTON3) {
                    // Subtracting the extent makes the ceiled click the range's end: a click
                    // ceiled to 500 with extent 100 sets value 400.
                    model.setValue(MathUtil.ceil(clicked, model.getIncrement()) - model.getExtent());
                }
            }
        });
    }
}
