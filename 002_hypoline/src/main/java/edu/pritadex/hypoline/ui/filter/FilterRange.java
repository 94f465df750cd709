/*
 * Draws one site's filter band as a filled bar on a logarithmic frequency scale, and turns mouse
 * clicks and wheel moves into new fl/fu values. Positions are stored in a HandleModel under two
 * UUID-suffixed keys, so several bars can share one model. updateHandles converts the site's fl/fu
 * into positions and runs when the site fires fl, fu or flfu events. setRange does the reverse: it
 * converts positions back to Hz and writes them to the site or to all sites, whose events then
 * return through updateHandles. While the mouse is over a bar it is drawn in the active colour,
 * and when filters are tied all bars light up together.
 */
package edu.pritadex.hypoline.ui.filter;

import edu.pritadex.commons.handle.DefaultHandleModel;
import edu.pritadex.commons.handle.HandleEvent;
import edu.pritadex.commons.handle.HandleListener;
import edu.pritadex.commons.handle.HandleModel;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.nswing.ClickHandler;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.UUID;

import javax.swing.JComponent;

public final class FilterRange extends JComponent implements HandleListener {

	private static final long serialVersionUID = 1L;
	/**
	 * The frequency at position 0 of the scale; half the global sample rate is at position 1.
	 */
	private double floorFreq = 0.1;

	private FilterPanel panel;
	private final CampaignKnowledge knowledge = SuiteManager.INSTANCE.getKnowledgebase().campaign;

	/**
	 * Lets the anonymous mouse handlers pass this bar to FilterPanel.repaintOthers.
	 */
	final FilterRange self;

	private final Bounds bounds = new Bounds();

	private Color flColor = Color.BLUE;
	private Color inactiveColor = Color.GREEN;
	private Color markerColor = Color.MAGENTA;
	private Color activeColor = Color.YELLOW;

	/**
	 * FilterPanel replaces this with the shared model after construction, so positions must always
	 * be read through the keys.
	 */
	HandleModel<?> handles = (HandleModel) new DefaultHandleModel();
	/**
	 * The random suffix keeps the keys of different bars distinct inside one shared model.
	 */
	String startKey = "Start" + UUID.randomUUID();
	String endKey = "End" + UUID.randomUUID();

	/**
	 * Enables clamping to [0, 1] in setRange; this is separate from the tied parameter there,
	 * which picks the target sites.
	 */
	boolean tied = true;

	private boolean enabled = true;
	private boolean active = false;

	SiteModel site;

	/**
	 * FilterPanel removes this listener when it rebuilds, so discarded bars stop following the
	 * site.
	 */
	PropertyChangeListener siteListener = new PropertyChangeListener() {

		@Override
		public final void propertyChange(final PropertyChangeEvent event) {

			if (event.getPropertyName().equals("fl") || event.getPropertyName().equals("fu")
					|| event.getPropertyName().equals("flfu")) {
				Log.debug(getClass(), "range fl, fu");
				updateHandles();
			}

		}

	};

	public FilterRange(final SiteModel site, final FilterPanel panel) {

		this.panel = panel;
		this.site = site;
		this.self = this;

		updateHandles();

		site.addPropertyChangeListener(siteListener);

		ClickHandler mouseHandler = new ClickHandler() {

			public final void onClick(final MouseEvent event) {

				// The click x as a fraction of the width inside the insets.
				double relPos = MathUtil.ratio(event.getX() - getInsets().left,
						getWidth() - (getInsets().left + getInsets().right));

				// The left button moves the lower edge and the right button the upper edge; other
				// buttons are ignored.
				if (event.getButton() == MouseEvent.BUTTON1) {
					setRange(relPos, getEndPosition(), HypoLineController.getInstance().configuration.isTieFilters());
				} else if (event.getButton() == MouseEvent.BUTTON3) {
					setRange(getStartPosition(), relPos, HypoLineController.getInstance().configuration.isTieFilters());
				}

			}

			public final void onExit() {

				setActive(false);

				// Tied bars draw as active whenever any of them is hovered, so the others must
				// repaint too.
				if (HypoLineController.getInstance().configuration.isTieFilters()) {
					panel.repaintOthers(self);
				}

			}

			public final void onEnter() {

				setActive(true);

				if (HypoLineController.getInstance().configuration.isTieFilters()) {
					panel.repaintOthers(self);
				}

			}

		};

		MouseAdapter wheelHandler = new MouseAdapter() {

			@Override
			public final void mouseWheelMoved(final MouseWheelEvent event) {

				// One wheel notch shifts both edges by one pixel's worth of position. For example,
				// a width of 400 and a rotation of 1 give 0.0025, moving the band left.
				double deltaRel = ((double) event.getWheelRotation())
						/ (getWidth() - (getInsets().left + getInsets().right));

				setRange(getStartPosition() - deltaRel, getEndPosition() - deltaRel,
						HypoLineController.getInstance().configuration.isTieFilters());

			}

		};

		mouseHandler.install(this, HypoLineController.getInstance());

		addMouseWheelListener(wheelHandler);

	}

	/**
	 * Inverse of the conversion in setRange. With a sample rate of 100, maxFreq is 50, so fl = 1
	 * gives log10(10)/log10(500) ≈ 0.37 and fu = 50 gives 1.0. An fl of 0 gives negative infinity.
	 */
	public final void updateHandles() {

		final double maxFreq = knowledge.getGlobalSamplerate() / 2.0;

		// handle positions are relative positions on a logarithmic scale from floorFreq to maxFreq
		final double startPos = Math.log10(site.getFl() / floorFreq) / Math.log10(maxFreq / floorFreq);
		final double endPos = Math.log10(site.getFu() / floorFreq) / Math.log10(maxFreq / floorFreq);

		handles.setAdjusting(true);
		handles.setHandle(startKey, startPos, null);
		handles.setHandle(endKey, endPos, null);
		handles.setAdjusting(false);

		handles.addListener(this);
		repaint();

	}

	/**
	 * Writes the new positions into the handle model, reads them back, converts them to Hz and
	 * stores them on one site or on all sites. The site events that follow bring the positions
	 * back through updateHandles.
	 */
	public final void setRange(double startPos, double endPos, final boolean tied) {

		double absStart = getStartPosition();
		double absEnd = getEndPosition();

		// This only logs a warning; the range is still applied.
		if (HypoLineController.getInstance().configuration.getHypoLineMode()
				.equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)
				&& (site.getThreeComp(true) != null)) {
			Log.warn(getClass(), "Filter for 3c fixed for local magnitude: " + site.getId());
		}

		if (this.tied) {

			// The negated comparisons also send NaN to the bounds.
			if (!(startPos > 0)) {
				startPos = 0;
			} else if (startPos > 1) {
				startPos = 1;
			}

			if (!(endPos < 1)) {
				endPos = 1;
			} else if (endPos < 0) {
				endPos = 0;
			}

		}

		// a handle moved past the opposite one shifts the whole range
		if ((startPos > absEnd) && MathUtil.isFinite(startPos) && MathUtil.isFinite(absStart)
				&& MathUtil.isFinite(absEnd)) {
			handles.setAdjusting(false);
			handles.setHandle(startKey, startPos, null);
			handles.setHandle(endKey, startPos + (absEnd - absStart), null);

		} else if ((endPos < absStart) && MathUtil.isFinite(endPos) && MathUtil.isFinite(absStart)
				&& MathUtil.isFinite(absEnd)) {
			handles.setAdjusting(false);
			handles.setHandle(startKey, endPos, null);
			handles.setHandle(endKey, endPos + (absEnd - absStart), null);

		} else if ((startPos != absStart) && (endPos == absEnd) && MathUtil.isFinite(startPos)) {
			handles.setHandle(startKey, startPos, null);

		} else if ((startPos == absStart) && (endPos != absEnd) && MathUtil.isFinite(endPos)) {
			handles.setHandle(endKey, endPos, null);

		} else {
			// Both edges changed, neither changed, or a value is not finite: both handles are
			// written inside an adjusting bracket.
			handles.setAdjusting(true);
			handles.setHandle(startKey, startPos, null);
			handles.setHandle(endKey, endPos, null);

		}

		double maxFreq = knowledge.getGlobalSamplerate() / 2.0;

		// Positions are read back after the writes because the shift cases can differ from the
		// requested values. For example, 0.37 with maxFreq 50 gives 0.1·10^(0.37·2.699) ≈ 1 Hz.
		double flRel = handles.getHandle(startKey).position;
		double fuRel = handles.getHandle(endKey).position;

		float fl = (float) (floorFreq * Math.pow(10, flRel * Math.log10(maxFreq / floorFreq)));
		float fu = (float) (floorFreq * Math.pow(10, fuRel * Math.log10(maxFreq / floorFreq)));

		// An invalid value falls back to the full span: fl to 0 and fu to maxFreq.
		if (!MathUtil.isValid(fl)) {
			fl = 0;
		}

		if (!MathUtil.isValid(fu)) {
			fu = (float) maxFreq;
		}

		// The tied parameter chooses between the children of all controller sites and this bar's
		// own site.
		if (tied) {
			final List<SiteModel> aSites = HypoLineController.getInstance().sites;

			for (final SiteModel site : aSites) {
				site.getChild().setFlFu(fl, fu);
			}

		} else {
			site.setFlFu(fl, fu);
		}

		// update site array if necessary
		if (HypoLineController.getInstance().configuration.getHypoLineMode()
				.equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
			for (final SiteModel site : HypoLineController.getInstance().updatableSites) {
				site.update();
			}
		}

		// Closes any adjusting bracket opened in the branches above.
		handles.setAdjusting(false);

	}

	/**
	 * Fills the band from start·width over (end − start)·width. For example, a width of 200 with
	 * start 0.25 and end 0.75 fills x = 50 to 150.
	 */
	@Override
	protected final void paintComponent(final Graphics g) {

		super.paintComponent(g);

		final int width = getWidth() - (getInsets().left + getInsets().right);
		final int height = getHeight() - (getInsets().top + getInsets().bottom);

		final Graphics2D g2 = (Graphics2D) g.create(getInsets().left, getInsets().top, width, height);

		bounds.start = getStartPosition();
		bounds.end = getEndPosition();

		int start = (int) Math.rint(bounds.start * width);
		int rangeWidth = (int) Math.rint((bounds.end - bounds.start) * width);

		boolean active = isFilterActive();

		// When filters are tied, hovering any bar makes every bar draw in the active colour.
		if (!active && HypoLineController.getInstance().configuration.isTieFilters()) {

			for (FilterRange range : panel.rangeViews) {
				if (range.isFilterActive()) {
					active = true;
					break;
				}
			}

		}

		Color drawColor = inactiveColor;

		if (active) {
			drawColor = activeColor;
		}

		g2.setColor(drawColor);
		g2.fillRect(start, 0, rangeWidth, height);
		// Releases the sub-context created for the inner area.
		g2.dispose();

	}

	public final double getStartPosition() {
		return handles.getHandle(startKey).position;
	}

	public final double getEndPosition() {
		return handles.getHandle(endKey).position;

	}

	public final void setFlColor(final Color color) {
		flColor = color;
		repaint();
	}

	public final void setInactiveColor(final Color color) {
		this.inactiveColor = color;
		repaint();
	}

	public final void setMarkerColor(final Color color) {
		markerColor = color;
		repaint();
	}

	public final void setActiveColor(final Color color) {
		activeColor = color;
		repaint();
	}

	private boolean isFilterActive() {
		return ((enabled) && active);
	}

	public final void setActive(final boolean active) {
		this.active = active;
		repaint();
	}

	/**
	 * With a shared model, events for other bars' keys arrive here too, so only this bar's own
	 * keys trigger a repaint.
	 */
	@Override
	public final void onStartChanged(final HandleEvent event) {

		if (startKey.equals(event.handle.key) || endKey.equals(event.handle.key)) {
			repaint();
		}

	}

	@Override
	public final void onEndChanged(final HandleEvent event) {

		if (startKey.equals(event.handle.key) || endKey.equals(event.handle.key)) {
			repaint();
		}

	}

	@Override
	public final void onSelectionChanged(final HandleEvent event) {

		if (startKey.equals(event.handle.key) || endKey.equals(event.handle.key)) {
			repaint();
		}

	}

	/**
	 * Repaint requests are not filtered by key.
	 */
	@Override
	public final void onRepaintRequested(final HandleEvent event) {
		repaint();
	}

	@Override
	public final void onHandleAdded(final HandleEvent event) {

	}

	/**
	 * Holds the positions read for the current paint.
	 */
	final class Bounds {

		double start;
		double end;

	}

}
