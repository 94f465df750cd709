/*
 * Swing base component for trace views that reacts to changes in a SiteModel and draws a mouse
 * cursor line. The constructor registers a property listener on the model and registers itself
 * with the MouseRenderer. The listener maps event names to the abstract hooks that subclasses
 * implement. removeChangeListener undoes the model registration. paintComponent draws a gray
 * vertical line at the x position held by the MouseRenderer.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.ui.trace.PlotRenderer;
import edu.pritadex.commons.util.LogUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class AbstractRenderer extends ActivateableComponent {
	private static final long serialVersionUID = 1L;
	protected Color traceColor = null;
	protected MouseRenderer mouseListener;
	protected ActivateableComponent parent;
	protected final SiteModel model;
	protected PlotRenderer plot = new PlotRenderer();
	protected PlotRenderer[] horizontalPlots;

	protected TraceRenderer.TraceType traceType = TraceRenderer.TraceType.TRACE_Z;

	public AbstractRenderer(SiteModel model, MouseRenderer mouseListener, ActivateableComponent parent) {
		this.model = model;
		this.model.addPropertyChangeListener(changeListener);
		this.mouseListener = mouseListener;
		this.parent = parent;
		mouseListener.register(this);
		setBackground(ThemeManager.getInstance().getTheme().getPlotBackgroundColor());
	}

	/**
	 * Reverses the listener registration made in the constructor, which has no other counterpart
	 * that removes it.
	 */
	public void removeChangeListener() {
		model.removePropertyChangeListener(changeListener);
	}

	protected abstract void calcPeak2Peak();

	public abstract void update();

	public abstract void automaticCalc();

	public abstract void automaticCalc2();

	// delegates the active state to the parent component
	@Override
	public void setActive(boolean active) {
		// With no parent this does nothing, and this component's own active state is never changed
		// here.
		if (parent != null) {
			parent.setActive(active);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	private PropertyChangeListener changeListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Names are matched ignoring case, and events with any other name are ignored, so
			// subclass hooks run only for these five names.
			if (evt.getPropertyName().equalsIgnoreCase("update")) {
				LogUtil.debug(getClass(), "abstract update: " + evt.getPropertyName());
				update();
			} else if (evt.getPropertyName().equalsIgnoreCase("repaint")) {
				LogUtil.debug(getClass(), "abstract repaint");
				repaint();
			} else if (evt.getPropertyName().equalsIgnoreCase("automaticCalc")) {
				automaticCalc();
			} else if (evt.getPropertyName().equalsIgnoreCase("automaticCalc2")) {
				automaticCalc2();
			} else if (evt.getPropertyName().equalsIgnoreCase("firepick")) {
				calcPeak2Peak();
			}
		}
	};

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Hints are set on a copy so they do not leak into the caller's Graphics, and the copy is
		// disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		// draw mouse position
		g2.setColor(Color.GRAY);
		g2.drawLine(mouseListener.getMouse(), 0, mouseListener.getMouse(), this.getHeight());
		g2.dispose();
	}

	public Color getTraceColor() {
		return traceColor;
	}

	public void setTraceColor(Color traceColor) {
		this.traceColor = traceColor;
	}

	public SiteModel getModel() {
		return model;
	}

	public PlotRenderer getPlot() {
		return plot;
	}

	public void setPlot(PlotRenderer plot) {
		this.plot = plot;
	}

	public PlotRenderer[] getHorizontalPlots() {
		return horizontalPlots;
	}

	public void setHorizontalPlots(PlotRenderer[] horizontalPlots) {
		this.horizontalPlots = horizontalPlots;
	}
}
