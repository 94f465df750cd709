/*
 * Draws a range selection overlaid with the shared scrollbar position and detection markers, and
 * lets clicks move the selection. While displayed, it listens to the global event window model. A
 * change of the event markers triggers a repaint, and a new scrollbar position is kept and drawn
 * as an inner band inside the selection. Clicks move the range without changing its extent: the
 * left button places its start and the right button its end.
 */
package edu.pritadex.commons.ui.range;

import edu.pritadex.commons.detection.AbstractDetection;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.SwingUtil;

import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoundedRangeModel;

public class TimeAxisEventMarkers extends AbstractRangeSelection {
    /** serialVersionUID */
    private static final long serialVersionUID = 3622854106357530217L;
    
    private boolean showEventMarkers = false;
    private BoundedRangeModel scrollBarModel = null;
    private final PropertyChangeListener globalEventListener;
    
    public TimeAxisEventMarkers() {
        super();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent me) {
                BoundedLongRangeModel model = getModel();
                Rectangle2D area = SwingUtil.componentDrawingArea(TimeAxisEventMarkers.this);
                
                long clicked = (long) MathUtil.convertFromTo(me.getX(), area.getX(), area.getX() + area.getWidth(), model.getMinimum(), model.getMaximum());
                if (me.getButton() == MouseEvent.BUTTON1) {
                    model.setValue(MathUtil.floor(clicked, model.getIncrement()));
                } else if (me.getButton() == MouseEvent.BUTTON3) {
                    // Subtracting the extent turns the ceiled click into the range's end: a click
                    // ceiled to 800 with extent 200 gives value 600.
                    model.setValue(MathUtil.ceil(clicked, model.getIncrement()) - model.getExtent());
                }
            }
        });
        
        globalEventListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("eventMarkers")) {
                    repaint();    
                } else if (evt.getPropertyName().equals("scrollbarPosition")) {
                    // The new value must be a BoundedRangeModel or null; null drops the inner band
                    // on the next paint.
                    scrollBarModel = (BoundedRangeModel) evt.getNewValue();
                    repaint();
                }
                
            }
        };
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        // Registered only while the component is in a displayable hierarchy and removed in
        // removeNotify, so the global model keeps no reference to a removed component.
        SuiteManager.INSTANCE.getGlobalEventWindowModel().addPropertyChangeListener(globalEventListener);
    }
    
    @Override
    public void removeNotify() {
        SuiteManager.INSTANCE.getGlobalEventWindowModel().removePropertyChangeListener(globalEventListener);
        super.removeNotify();
    }
    
    
    /**
     * returns the bound
     * 
     * @param area area
     * @param time time to map onto the area
     * @return the  bound
     */
    protected final int getBound(final Rectangle2D area, final long time) {
        // Maps a time from the model's minimum-to-maximum span onto an x position in the area,
        // truncated to int.
        return (int) MathUtil.convertFromTo(time, getModel().getMinimum(), getModel().getMaximum(), area.getX(), area.getX() + area.getWidth());
    }
    
    /**
     * draws the selection marker
     * 
     * @param g2 graphics
     * @param area area
     */
    @Override
    protected void drawSelectionMarker(final Graphics2D g2, final Rectangle2D area) {
        int lowerBound = getBound(area, getModel().getValue());
        int upperBound = getBound(area, getModel().getValue() + getModel().getExtent());
        int width = upperBound - lowerBound - 1;
        // Keeps the selection at least one pixel wide when both ends land on nearly the same x.
        if (width < 1) width = 1;
        
        // draw background
        g2.setColor(getSelectionBackground());
        g2.fillRect(lowerBound, (int) area.getY(), width, (int) area.getHeight() - 1);
        
        
        // draw scrollbar selection
        

        if (scrollBarModel != null) {
            int max = scrollBarModel.getMaximum() - scrollBarModel.getMinimum();
            // Guards against division by zero for an empty scrollbar range. The band is placed
            // proportionally inside the selection: width 200, scrollbar range 100, value 25 and
            // extent 10 give an offset of 50 and a band width of 21.
            if (max > 0) {
                int innerLower = lowerBound + (int) ((float) width * scrollBarModel.getValue() / max);
                int innerWidth = 1 + (int) ((float) width * scrollBarModel.getExtent() / max);
                if (innerWidth < 1) innerWidth = 1;
                g2.setColor(getInnerSelectionBackground());
                g2.fillRect(innerLower, (int) area.getY(), innerWidth, (int) area.getHeight() - 1);
            }
            
        }
        
        // draw selection border
        g2.setColor(getSelectionForeground());
        g2.drawRect(lowerBound, (int) area.getY(), width, (int) area.getHeight() - 1);
        
        // A short horizontal tick marks the selection's midpoint at half height, extending area
        // width / 100 on each side: an area 500 wide draws 5 pixels either side.
        int centerMarkerWidth = (int) (area.getWidth() / 100.0d);
        int cenerMarkerHeight = (int) (area.getY() + area.getHeight() / 2.0d);
        g2.drawLine(lowerBound - centerMarkerWidth + width / 2, cenerMarkerHeight, lowerBound + centerMarkerWidth + width / 2, cenerMarkerHeight);
                
        if (isShowEventMarkers()) {
            // Detections are painted last, over the selection, border and midpoint tick. Each
            // spans from its index time to its end time in its own color and is at least one pixel
            // wide.
            for (AbstractDetection detection:SuiteManager.INSTANCE.getEventFileManager().getAllDetectionEntries()) {
                lowerBound = getBound(area, detection.getIndexTimeMs());
                upperBound = getBound(area, detection.getEndTimeMs());
                width = upperBound - lowerBound - 1;
                if (width < 1) width = 1;
                g2.setColor(detection.getColor());
                g2.fillRect(lowerBound, (int) area.getY(), width, (int) area.getHeight() - 1);
            }
            
        }
    }


    public boolean isShowEventMarkers() {
        return showEventMarkers;
    }


    public void setShowEventMarkers(boolean showEventMarkers) {
        this.showEventMarkers = showEventMarkers;
    }
}
