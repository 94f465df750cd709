package edu.pritadex.commons.ui.range;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.SwingUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base for a horizontal bar that draws the model's selected range (value to value + extent) scaled
 * from the model's minimum..maximum onto the component's drawing area; subclasses add mouse
 * handling or extra drawing.
 */
public abstract class AbstractRangeSelection extends JComponent {
    /** serialVersionUID */
    private static final long serialVersionUID = 3622854106357530217L;    
    /** constant for property model */
    public static final String PROPERTY_MODEL = "model";
    /** constant for property selectionBackground */
    public static final String PROPERTY_SELECTION_BACKGROUND = "selectionBackground";
    /** constant for property innerSelectionBackground */
    public static final String PROPERTY_INNER_SELECTION_BACKGROUND = "innerSelectionBackground";
    /** constant for property selectionForeground */
    public static final String PROPERTY_SELECTION_FOREGROUND = "selectionForeground";
    /** constant for property snapToIncrement */
    public static final String PROPERTY_SNAP_TO_INCREMENT = "snapToIncrement";

    
    /** model for the selection */
    private BoundedLongRangeModel model = createDefaultModel();
    /** selectionForeground */
    private Color selectionForeground = Color.BLACK;
    /** selectionBackground */
    private Color selectionBackground = Color.CYAN;
    /** innerSelectionBackground */
    private Color innerSelectionBackground = new Color(120, 120, 255);;
    /** snapToIncrement */
    private long snapToIncrement = -1;
    
    /** change listener for the model */
    private final ChangeListener modelChangeListener = new ChangeListener() {
        @Override
        public void stateChanged(final ChangeEvent evt) {
            repaint();
        }
    };
    
    /**
     * creates default model
     */
    private static final BoundedLongRangeModel createDefaultModel() {
        return new DefaultBoundedLongRangeModel(Long.MAX_VALUE / 4, Long.MAX_VALUE / 4, 0, Long.MAX_VALUE, 1);
    }
    
    
    /**
     * inittializes this component
     */
    public AbstractRangeSelection() {
        super(); 
        // Registers the repaint listener on the initial model; setModel moves it to any later
        // model.
        initComponent();
    }
    
    /**
     * initializes the component
     */
    private void initComponent() {
        setOpaque(true);
        setMinimumSize(new Dimension(100, 20));
        setPreferredSize(new Dimension(100, 20));
        getModel().addChangeListener(modelChangeListener);
    }

    /**
     * returns the model
     * 
     * @return the model
     */
    public final BoundedLongRangeModel getModel() {
        return model;
    }

    /**
     * sets the model
     * 
     * @param modelVal the model to set, {@code null} for a default model
     */
    public final void setModel(final BoundedLongRangeModel modelVal) {
        // Keeps the old model so the property change event can report it after the field is
        // replaced.
        BoundedLongRangeModel oldModel = model;
        BoundedLongRangeModel newModel = (modelVal != null ? modelVal : createDefaultModel());
        
        // Detach before swapping, otherwise the old model would keep triggering repaints of this
        // component.
        model.removeChangeListener(modelChangeListener);
        model = newModel;
        model.addChangeListener(modelChangeListener);
        
        revalidate();
        repaint();
        
        // Fired last, so listeners see the new model already installed and listening.
        firePropertyChange(PROPERTY_MODEL, oldModel, newModel);
    }

    /**
     * returns the selectionForeground
     * 
     * @return the selectionForeground
     */
    public final Color getSelectionForeground() {
        return selectionForeground;
    }

    /**
     * sets the selectionForeground
     * 
     * @param color the selectionForeground to set
     * @throws IllegalArgumentException if color is {@code null}
     */
    public final void setSelectionForeground(final Color color) {
    	// Null is rejected here so paintComponent never has to handle a missing color.
    	if (color == null) {
    		throw new IllegalArgumentException("color cannot be null");
    	}
    	Color oldColor = selectionForeground;
        selectionForeground = color;
        
        repaint();
        
        firePropertyChange(PROPERTY_SELECTION_FOREGROUND, oldColor, color);
    }

    /**
     * returns the selectionBackground
     * 
     * @return the selectionBackground
     */
    public final Color getSelectionBackground() {
        return selectionBackground;
    }

    
    
    
    /**
	 * @return the innerSelectionBackground
	 */
	public final Color getInnerSelectionBackground() {
		return innerSelectionBackground;
	}

	/**
	 * @param color the innerSelectionBackground to set
	 * @throws IllegalArgumentException if color is {@code null}
	 */
	public final void setInnerSelectionBackground(final Color color) {
		if (color == null) {
    		throw new IllegalArgumentException("color cannot be null");
    	}
    	Color oldColor = innerSelectionBackground;
    	innerSelectionBackground = color;
        
        repaint();
        	
    	firePropertyChange(PROPERTY_INNER_SELECTION_BACKGROUND, oldColor, color);
	}

	/**
     * sets the selectionBackground
     * 
     * @param color the selectionBackground to set
     * @throws IllegalArgumentException if color is {@code null}
     */
    public final void setSelectionBackground(final Color color) {
        if (color == null) {
    		throw new IllegalArgumentException("color cannot be null");
    	}
    	Color oldColor = selectionBackground;
        selectionBackground = color;
        
        repaint();
        
        firePropertyChange(PROPERTY_SELECTION_BACKGROUND, oldColor, color);
    }

   
    
    @Override
    protected void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);
        // Works on a copy so color changes do not leak into the caller's Graphics; the copy is
        // disposed below.
        Graphics2D g2 = (Graphics2D) graphics.create();
        
        Rectangle2D area = SwingUtil.componentDrawingArea(this);
        
        // When opaque, every pixel must be painted, so the whole bounds are filled, not just the
        // drawing area.
        if (isOpaque()) {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setColor(getForeground());
        }
        
        drawSelectionMarker(g2, area);
        
        g2.dispose();
    }
    
    /**
     * returns the lower bound
     * 
     * @param area area
     * @return the lower bound
     */
    protected final int getLowerBound(final Rectangle2D area) {
        // Converts the model value from the range [minimum, maximum] to [x, x + width]; the int
        // cast truncates toward zero.
        return (int) MathUtil.convertFromTo(getModel().getValue(), getModel().getMinimum(), getModel().getMaximum(), area.getX(), area.getX() + area.getWidth());

    }
    
    /**
     * returns the upper bound
     * 
     * @param area area
     * @return the upper bound
     */
    protected final int getUpperBound(final Rectangle2D area) {
        // Same conversion as getLowerBound, applied to the end of the selection, value + extent.
        return (int) MathUtil.convertFromTo(getModel().getValue() + getModel().getExtent(), getModel().getMinimum(), getModel().getMaximum(), area.getX(), area.getX() + area.getWidth());
    }
    
    /**
     * draws the selection marker
     * 
     * @param g2 graphics
     * @param area area
     */
    protected void drawSelectionMarker(final Graphics2D g2, final Rectangle2D area) {
        int lowerBound = getLowerBound(area);
        // drawRect covers width + 1 pixels, so subtracting 1 keeps the outline inside the upper
        // bound; the same applies to the height below. A selection narrower than one pixel yields
        // a negative width and draws nothing.
        int width = getUpperBound(area) - lowerBound - 1;
        g2.setColor(getSelectionBackground());
        g2.fillRect(lowerBound, (int) area.getY(), width, (int) area.getHeight() - 1);
        g2.setColor(getSelectionForeground());
        g2.drawRect(lowerBound, (int) area.getY(), width, (int) area.getHeight() - 1);
    }
    
    
}
