/*
 * Lets mouse clicks move either edge of a range selection on its own. The click's x position is
 * converted into the model's minimum-to-maximum span. The left button sets the start at the
 * floored click and the right button sets the end at the ceiled click.
 */
package edu.pritadex.commons.ui.range;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.SwingUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public class JFreeRangeSelection extends AbstractRangeSelection {


    public JFreeRangeSelection() {
        super();
        
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent me) {
                BoundedLongRangeModel model = getModel();
                
                long value = model.getValue();
                long valueEnd = value + model.getExtent();
                
                Rectangle2D area = SwingUtil.componentDrawingArea(JFreeRangeSelection.this);
                long clicked = (long) MathUtil.convertFromTo(me.getX(), area.getX(), area.getX() + area.getWidth(), model.getMinimum(), model.getMaximum());
                if (me.getButton() == MouseEvent.BUTTON1) {
                    long f = MathUtil.floor(clicked, model.getIncrement());
                    // At or past the current end, the range just moves there. Otherwise value and
                    // extent are set together so the end stays put: end 500 with a floored click
                    // of 300 gives value 300 and extent 200.
                    if (f >= valueEnd) {
                        model.setValue(f);
                    } else {
                        model.setRangeProperties(f, valueEnd - f, model.getMinimum(), model.getMaximum(), model.getIncrement(), model.getValueIsAdjusting());
                    }
                } else if (me.getButton() == MouseEvent.BUTTON3) {
                    long f = MathUtil.ceil(clicked, model.getIncrement());
                    // Mirror case: at or before the start the range moves there, otherwise only
                    // the extent grows or shrinks.
                    if (f <= value) {
                        model.setValue(f);
                    } else {
                        model.setExtent(f - value);
                    }
                }
            }
        });
    }
}
