/*
 * A Swing component base that paints a pre-rendered sonogram image and overlays a hover/click
 * cursor and a selection drawn by a pluggable SelectionRenderer. The image is drawn either at its
 * own pixel size, limited to the repaint clip, or stretched to the drawing area. Each paint
 * records the sonogram bounds and per-partition tile size, and mouse handling and area queries use
 * these to convert between pixels, time partitions and epoch milliseconds. Cursor and selection
 * live in BoundedLongRangeModels whose change listeners repaint the affected areas. Subclasses
 * supply the image through setRenderedSonogramModel, which wraps it with the sonogram's time range
 * and partition counts.
 */
package edu.pritadex.commons.ui.sonogram;

import edu.pritadex.commons.resources.Colors;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.SwingUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractSonogramComponent extends JComponent {

	private static final long serialVersionUID = 5816387128830357260L;
	public static final String PROPERTY_COLOR_MODEL = "colorModel";
	public static final String PROPERTY_CURSOR_COLOR = "cursorColor";
	public static final String PROPERTY_CURSOR_MODEL = "cursorModel";
	public static final String PROPERTY_RENDERED_SONOGRAM = "renderedSonogramModel";
	public static final String PROPERTY_SELECTION_COLOR = "selectionColor";
	public static final String PROPERTY_SELECTION_LINE_WIDTH = "selectionLineWidth";
	public static final String PROPERTY_SELECTION_MODEL = "selectionModel";

	/**
	 * Blends the cursor fill at 80% opacity by default; setSelectionAlpha replaces it and
	 * getSelectionAlphaComposite exposes it.
	 */
	private AlphaComposite cursorComposite = AlphaComposite.getInstance(
			AlphaComposite.SRC_OVER, 0.8f);
	/**
	 * When false the image is drawn at its own pixel size, when true it is stretched to fill the
	 * drawing area.
	 */
	private boolean scalingEnabled = false;
	private SonogramColorModel sonogramColorModel = Colors.SONOGRAM_COLOR_MODEL;
	private Color cursorColor = Color.BLACK;
	private Color selectionColor = Color.BLACK;
	private int selectionLineWidth = 2;

	private SelectionRenderer selectionRenderer;
	/**
	 * Rectangle where the image was last painted, rewritten by every paint; with tileWidth and
	 * tileHeight it is the only geometry the mouse handlers and area queries use, so before the
	 * first paint it is empty and every point maps to partition -1.
	 */
	private final Rectangle2D sonogramBounds = new Rectangle2D.Double();

	private boolean cursorEnabled = true, selectionEnabled = true;
	/**
	 * Null until a subclass supplies an image; paint and the mouse handlers check for it, but the
	 * area and partition methods dereference it directly, so they must only run once it is set.
	 */
	protected RenderedSonogramModel renderedSonogram = null;
	private BoundedLongRangeModel selectionModel = new DefaultBoundedLongRangeModel();
	private BoundedLongRangeModel cursorModel = new DefaultBoundedLongRangeModel();
	/**
	 * Time partition currently highlighted, -1 for none; kept in step with cursorModel by
	 * cursorModelChangeListener and the mouse-exit handler.
	 */
	private int cursorPartition = -1;

	private final ChangeListener selectionModelChangeListener = new ChangeListener() {

		@Override
		public void stateChanged(final ChangeEvent event) {

			// A selection change repaints the whole component, since the selection may span any
			// number of partitions.
			repaint();
		}
	};

	private final ChangeListener cursorModelChangeListener = new ChangeListener() {

		@Override
		public void stateChanged(final ChangeEvent event) {

			// Turns the new cursor range back into a partition so only the old and new cursor
			// tiles are repainted; a zero extent yields -1, which hides the cursor.
			updateCursorPartition(getTimePartition(getCursorModel()));
		}
	};

	/**
	 * Pixel size of one frequency and one time partition, derived in updateSonogramBounds; they
	 * stay 1.0 until the first paint.
	 */
	private double tileHeight = 1.0;
	private double tileWidth = 1.0;

	public AbstractSonogramComponent() {

		super();

		// The renderer is installed first so the setters that forward to it (color, line width,
		// selection model) always find one.
		setSelectionRenderer(newDefaultSelectionRenderer());

		createListeners();
	}

	/**
	 * Factory hook called from the constructor; subclasses override it to supply another renderer.
	 */
	protected DelimiterSelectionRenderer newDefaultSelectionRenderer() {

		return new DelimiterSelectionRenderer();
	}

	public SelectionRenderer getSelectionRenderer() {

		return selectionRenderer;
	}

	public void setSelectionRenderer(final SelectionRenderer selectionRenderer) {

		// The renderer must be non-null; it receives this component plus the current color,
		// selection model and sonogram so it paints in step with the component.
		this.selectionRenderer = selectionRenderer;
		this.selectionRenderer.setParent(this);
		this.selectionRenderer.setColor(getSelectionColor());
		this.selectionRenderer.setSelection(getSelectionModel());
		this.selectionRenderer.setSonogram(renderedSonogram);

		repaint();
	}

	/**
	 * Hovering places the cursor on the partition under the pointer; leaving the component hides
	 * it.
	 */
	protected MouseAdapter newDefaultMouseMotionAdapter() {

		return new MouseAdapter() {

			@Override
			public void mouseExited(final MouseEvent event) {

				// The partition is cleared directly for an immediate repaint; the zero extent then
				// makes the listener compute -1 too, so both agree.
				updateCursorPartition(-1);

				cursorModel.setExtent(0);
			}

			@Override
			public void mouseMoved(final MouseEvent event) {

				final int timePartition = getTimePartition(event.getPoint());

				if (!hasValidData() || timePartition < 0) {

					return;
				}

				// The cursor covers exactly one partition: value is start plus partition times
				// increment, extent one increment, bounded by the sonogram's start and end.
				// Example: start 1000 ms, increment 50 ms and partition 3 give value 1150 with
				// extent 50.
				cursorModel.setRangeProperties(renderedSonogram.getStartTime()
						+ timePartition * renderedSonogram.getTimeIncrement(),
						renderedSonogram.getTimeIncrement(),
						renderedSonogram.getStartTime(),
						renderedSonogram.getEndTime(), 1, false);
			}

		};
	}

	protected MouseAdapter newDefaultMouseClickAdapter() {

		return new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent event) {

				final int timePartition = getTimePartition(event.getPoint());

				// Clicks outside the sonogram and shift-clicks are ignored by this handler.
				if (!hasValidData() || timePartition < 0 || event.isShiftDown()) {

					return;
				}

				cursorModel.setRangeProperties(renderedSonogram.getStartTime()
						+ timePartition * renderedSonogram.getTimeIncrement(),
						renderedSonogram.getTimeIncrement(),
						renderedSonogram.getStartTime(),
						renderedSonogram.getEndTime(), 1, false);
				// Only the primary button also moves the selection start to the clicked
				// partition's time; other buttons just place the cursor.
				if (event.getButton() == MouseEvent.BUTTON1) {

					selectionModel.setValue(cursorModel.getValue());
				}
			}
		};
	}

	private void createListeners() {

		final MouseAdapter mouseMotionAdapter = newDefaultMouseMotionAdapter();
		final MouseAdapter mouseAdapter = newDefaultMouseClickAdapter();

		// The motion adapter is registered both as a mouse listener, for mouseExited, and as a
		// motion listener, for mouseMoved.
		addMouseListener(mouseMotionAdapter);
		addMouseMotionListener(mouseMotionAdapter);
		addMouseListener(mouseAdapter);

		// These attach to the models created by the field initializers; setCursorModel and
		// setSelectionModel move them when a model is replaced.
		getCursorModel().addChangeListener(cursorModelChangeListener);
		getSelectionModel().addChangeListener(selectionModelChangeListener);
	}

	/**
	 * Fills the cursor partition's full-height column with cursorColor through cursorComposite,
	 * then restores the previous color and composite so later drawing is unaffected.
	 */
	private void drawCursor(final Graphics2D g, final Rectangle2D clip) {

		if (cursorPartition < 0) {

			return;
		}

		final Rectangle2D areaInSonogram = getAreaInSonogram(cursorPartition,
				-1);

		/*
		 * checks if the cursor is in the current clipping bounds
		 */
		if (clip.getMinX() > areaInSonogram.getMaxX()
				|| (clip.getMaxX() < areaInSonogram.getMinX())) {

			return;
		}

		final Color color = g.getColor();
		final Composite composite = g.getComposite();

		g.setColor(cursorColor);
		g.setComposite(cursorComposite);
		g.fill(areaInSonogram);
		g.setComposite(composite);
		g.setColor(color);
	}

	/**
	 * Draws the image unscaled with its top-left corner at the drawing-area origin, copying only
	 * the part inside the clip. Example: an area starting at x 5 and a clip spanning 50 to 120
	 * copies source columns 45 to 115 into destination columns 50 to 120.
	 */
	private void drawExactSonogram(final Graphics2D g,
			final Rectangle2D area, final Rectangle2D clip) {

		/*
		 * checks if the clipping bounds intersect the drawing area
		 */
		if (!area.intersects(clip)) {

			return;
		}

		// This is the clip intersected with the drawing area, truncated to whole pixels; the source
		// is the same region shifted by the drawing-area origin.
		final int startX = (int) Math.max(area.getMinX(), clip.getMinX());
		final int endX = (int) Math.min(area.getMaxX(), clip.getMaxX());
		final int startY = (int) Math.max(area.getMinY(), clip.getMinY());
		final int endY = (int) Math.min(area.getMaxY(), clip.getMaxY());

		// Bounds take the image's own size, so a tile is image width over time partitions, e.g.
		// 800 px over 200 partitions gives 4 px.
		updateSonogramBounds(area.getMinX(), area.getMinY(),
				renderedSonogram.getImageWidth(),
				renderedSonogram.getImageHeight());

		// Smoothing is off so partitions stay sharp-edged blocks.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		g.drawImage(renderedSonogram.getImage(), startX, startY, endX, endY,
				startX - (int) area.getMinX(), startY - (int) area.getMinY(),
				endX - (int) area.getMinX(), endY - (int) area.getMinY(), null);
	}

	/**
	 * Stretches the whole image over the drawing area truncated to whole pixels; the tile sizes
	 * then follow the area rather than the image.
	 */
	private void drawScaledSonogram(final Graphics2D g, final Rectangle2D area) {

		final int x = (int) area.getMinX();
		final int y = (int) area.getMinY();
		final int width = (int) area.getWidth();
		final int height = (int) area.getHeight();

		updateSonogramBounds(x, y, width, height);

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		g.drawImage(renderedSonogram.getImage(), x, y, width, height, null);
	}

	/**
	 * Fills a right-pointing notched arrow in the current color: top-left corner, middle of the
	 * right edge, bottom-left corner, then back in to one third of the width at mid-height.
	 */
	private void drawToSmallIndicator(final Graphics2D g, final Rectangle2D area) {

		final Stroke stroke = g.getStroke();
		final Path2D.Double path = new Path2D.Double();

		path.moveTo(area.getMinX(), area.getMinY());
		path.lineTo(area.getMaxX(), area.getCenterY());
		path.lineTo(area.getMinX(), area.getMaxY());
		path.lineTo(area.getMinX() + (area.getMaxX() - area.getMinX())
				* 1 / 3, area.getCenterY());
		path.closePath();

		g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER));
		g.fill(path);
		g.setStroke(stroke);
	}

	/**
	 * Moves the cursor to the given time partition and repaints the old and
	 * the new cursor area.
	 * 
	 * @param currentPartition
	 *            The new cursor partition, -1 for none.
	 */
	private final void updateCursorPartition(final int currentPartition) {

		// Nothing is repainted when the partition is unchanged; for -1 on either side
		// getAreaInSonogram returns the whole sonogram bounds, so showing or hiding the cursor
		// repaints the full sonogram.
		if (cursorPartition != currentPartition) {

			final int oldPartition = cursorPartition;
			cursorPartition = currentPartition;

			repaint(getAreaInSonogram(oldPartition, -1).getBounds());
			repaint(getAreaInSonogram(cursorPartition, -1).getBounds());
		}
	}

	/**
	 * Returns the area given by a time range in a sonogram as
	 * {@link Rectangle2D}.
	 * 
	 * @param model
	 *            The {@link BoundedLongRangeModel} containing the time range of
	 *            the area.
	 * @return {@link Rectangle2D}, null if area is not contained.
	 */
	public Rectangle2D getAreaInSonogram(final BoundedLongRangeModel model) {

		int fromTimePartition = getTimePartition(model, false);
		int toTimePartition = getTimePartition(model, true);

		// The range counts as visible if its start or end falls on a partition, or if it covers
		// the sonogram's whole time span; otherwise the result is null.
		if (!((fromTimePartition >= 0 && fromTimePartition < renderedSonogram
				.getTimeWidth())
				|| (toTimePartition >= 0 && toTimePartition < renderedSonogram
						.getTimeWidth()) || (model.getValue() <= renderedSonogram.startEpochTimeMs && model
				.getValue() + model.getExtent() >= renderedSonogram.endEpochTimeMs))) {

			return null;
		}

		// A start before the sonogram is clamped to the first partition.
		if (fromTimePartition < 0) {

			fromTimePartition = 0;
		}
		if (toTimePartition >= renderedSonogram.getTimeWidth()) {

			toTimePartition = renderedSonogram.getTimeWidth() - 1;
		}

		// The width runs from the start tile's left edge to the end tile's right edge: with
		// tileWidth 4 and bounds at x 0, partitions 2 to 5 give x 8 and width 20 - 8 + 4 = 16. An
		// end partition of -1 yields the whole-bounds rectangle, so the area then stretches to the
		// sonogram's right edge.
		final Rectangle2D areaInSonogram = getAreaInSonogram(
				fromTimePartition, -1);
		final Rectangle2D endArea = getAreaInSonogram(toTimePartition, -1);

		areaInSonogram.setRect(areaInSonogram.getX(), areaInSonogram.getY(),
				endArea.getX() - areaInSonogram.getX() + endArea.getWidth(),
				areaInSonogram.getHeight());

		return areaInSonogram;
	}

	/**
	 * Checks if an area of a sonogram is partially off-screen.
	 * 
	 * @param model
	 *            The {@link BoundedLongRangeModel} containing the time range of
	 *            the area.
	 * @return boolean[2], beginning cropped[0] and end cropped [1];
	 */
	public boolean[] isAreaInSonogramCropped(final BoundedLongRangeModel model) {

		int fromTimePartition = getTimePartition(model, false);
		int toTimePartition = getTimePartition(model, true);

		if (!((fromTimePartition >= 0 && fromTimePartition < renderedSonogram
				.getTimeWidth())
				|| (toTimePartition >= 0 && toTimePartition < renderedSonogram
						.getTimeWidth()) || (model.getValue() <= renderedSonogram.startEpochTimeMs && model
				.getValue() + model.getExtent() >= renderedSonogram.endEpochTimeMs))) {

			return null;
		}

		// Index 0 flags a start before the sonogram, index 1 an end past it.
		final boolean[] cropped = { false, false };

		if (fromTimePartition < 0) {

			cropped[0] = true;
		}
		// getTimePartition reports ends past the last partition as -1, hence the extra test.
		if (toTimePartition >= renderedSonogram.getTimeWidth()
				|| toTimePartition == -1) {

			cropped[1] = true;
		}

		return cropped;
	}

	/**
	 * Returns the area of the given sonogram partition as a {@link Rectangle2D}
	 * .
	 * 
	 * @param timePartition
	 *            The time partition to get the area from.
	 * @param frequencyPartition
	 *            The frequency partition to get the area from.
	 * @return {@link Rectangle2D}
	 */
	protected final Rectangle2D getAreaInSonogram(final int timePartition,
			final int frequencyPartition) {

		// A partition outside its range, such as -1, leaves that axis spanning the whole sonogram.
		// Example: bounds at x 10, width 400 and 100 partitions give tileWidth 4, so partition 5
		// yields x 30, width 4 and the full height.
		double x = sonogramBounds.getX();
		double y = sonogramBounds.getY();
		double width = sonogramBounds.getWidth();
		double height = sonogramBounds.getHeight();

		if (timePartition > -1 && timePartition < renderedSonogram.getTimeWidth()) {

			x += timePartition * tileWidth;
			width = tileWidth;
		}
		if (frequencyPartition > -1
				&& frequencyPartition < renderedSonogram.getFrequencyWidth()) {

			y += frequencyPartition * tileHeight;
			height = tileHeight;
		}

		return new Rectangle2D.Double(x, y, width, height);
	}

	/**
	 * Returns the area of the sonogram which starts with the given time
	 * partition and spans the given number of time partitions as a
	 * {@link Rectangle2D}.
	 * 
	 * @param timePartition
	 *            The starting time partition.
	 * @param timePartitionCount
	 *            The number of time partitions covered.
	 * @return {@link Rectangle2D}
	 */
	protected final Rectangle2D getExtendedAreaInSonogram(
			final int timePartition, final int timePartitionCount) {

		// As the single-tile form but the width covers timePartitionCount tiles, e.g. tileWidth 4,
		// partition 10 and count 3 give offset 40 and width 12; an invalid start keeps the full
		// width whatever the count.
		double x = sonogramBounds.getX();
		double y = sonogramBounds.getY();
		double width = sonogramBounds.getWidth();
		double height = sonogramBounds.getHeight();

		if (timePartition > -1 && timePartition < renderedSonogram.getTimeWidth()) {

			x += timePartition * tileWidth;
			width = timePartitionCount * tileWidth;
		}
		// Logs the count and resulting width on every call.
		LogUtil.info(getClass(), timePartitionCount + "::" + width, false);
		return new Rectangle2D.Double(x, y, width, height);
	}

	/**
	 * Returns the current frequency partition.
	 * 
	 * @param point
	 *            The point within the component.
	 * @return The frequency partition, -1 if point does not hint to a valid
	 *         sonogram area.
	 */
	protected final int getFrequencyPartition(final Point2D point) {

		// Vertical counterpart of the time lookup: the offset from the sonogram top divided by
		// tileHeight, truncated.
		return (int) (sonogramBounds.contains(point) ? (point.getY() - sonogramBounds.getY())
				/ tileHeight
				: -1);
	}

	public RenderedSonogramModel getRenderedSonogramModel() {

		return renderedSonogram;
	}

	/**
	 * Returns the RGB color represented by the <code>value</code> in the
	 * {@link SonogramColorModel}.
	 * 
	 * @param value
	 *            The color value.
	 * @return RGB color.
	 */
	protected final int getRGBForValue(final int value) {

		return sonogramColorModel.getRGBForValue(value);
	}

	protected final Rectangle2D getSonogramBounds() {

		return sonogramBounds;
	}

	/**
	 * Returns the time partition under the given point, -1 if the point lies
	 * outside the sonogram.
	 */
	protected final int getTimePartition(final Point2D point) {

		// The pixel offset is divided by tileWidth and truncated: bounds at x 10, tileWidth 4 and
		// a point at x 23 give 3.25, so partition 3.
		return (int) (sonogramBounds.contains(point) ? (point.getX() - sonogramBounds.getX())
				/ tileWidth
				: -1);
	}

	/**
	 * Returns the time partition of the start of the given range.
	 */
	protected final int getTimePartition(
			final BoundedLongRangeModel model) {

		return getTimePartition(model, false);
	}

	/**
	 * Returns the time partition of the start or, if
	 * <code>endTimePartition</code> is set, the end of the given range; -1 if
	 * the range is empty or beyond the sonogram.
	 */
	protected final int getTimePartition(
			final BoundedLongRangeModel model,
			final boolean endTimePartition) {

		// An empty or negative extent gives -1.
		int partition = -1;

		if (model.getExtent() > 0) {

			// The chosen time, range start or range end, goes to MathUtil.convertFromTo with the
			// sonogram's start and end time as source range and 0 to timeWidth as target, and the
			// result is rounded.
			partition = (int) Math.round(MathUtil.convertFromTo(
					(endTimePartition ? (model.getValue() + model.getExtent())
							: (model.getValue())),
							renderedSonogram.getStartTime(),
							renderedSonogram.getEndTime(), 0,
							renderedSonogram.getTimeWidth()));
		}

		// Results of timeWidth or more are reported as -1; negative results pass through, and
		// callers clamp them or treat them as cropped.
		return partition < renderedSonogram.getTimeWidth() ? partition : -1;
	}
	
	/**
	 * Returns the number of time partitions covered by the given duration
	 * from the sonogram start, -1 if it is not positive or beyond the
	 * sonogram.
	 */
	protected final int getRelativeExtensionTimePartition(
			final long extensionMs) {

		// Measures a duration from the sonogram start, turning it into a count of partitions for
		// getExtendedAreaInSonogram-style widths.
		int partition = -1;

		if (extensionMs > 0) {

			partition = (int) Math.round(MathUtil.convertFromTo(
					(renderedSonogram.getStartTime()+extensionMs), 
					renderedSonogram.getStartTime(),
							renderedSonogram.getEndTime(), 0,
							renderedSonogram.getTimeWidth()));
		}

		return partition < renderedSonogram.getTimeWidth() ? partition : -1;
	}

	/**
	 * Indicates if an Instance of {@link RenderedSonogramModel} is available.
	 */
	protected final boolean hasValidData() {

		return renderedSonogram != null;
	}

	@Override
	protected void paintComponent(final Graphics graphics) {

		super.paintComponent(graphics);

		// Drawing happens on a copy so hint, color and composite changes never reach the caller's
		// Graphics; the copy is disposed at the end.
		final Graphics2D g = (Graphics2D) graphics.create();

		final Rectangle2D drawingArea = SwingUtil
				.componentDrawingArea(this);
		final Rectangle clipBounds = g.getClipBounds();

		if (hasValidData()) {

			// Both drawing paths also update sonogramBounds and the tile sizes used by the cursor,
			// the selection and the mouse handlers.
			if (isScalingEnabled()) {

				drawScaledSonogram(g, drawingArea);
			} else {

				drawExactSonogram(g, drawingArea, clipBounds);
			}
			// Whenever the drawing area is narrower than the image, in either mode, a red 10-pixel
			// wedge is drawn 2 px inside the right edge; the quality hints set here stay on the
			// copy for the cursor and selection painting that follows.
			if ((int) drawingArea.getWidth() < renderedSonogram.getImage()
					.getWidth()) {

				g.setColor(Color.RED);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_RENDERING,
						RenderingHints.VALUE_RENDER_QUALITY);
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				drawToSmallIndicator(
						g,
						new Rectangle2D.Double(drawingArea.getX()
								+ Math.max(0, drawingArea.getWidth() - 12),
								drawingArea.getY(), 10, drawingArea.getHeight()));
			}
			// Cursor, then selection, are painted over the image, so the selection ends up on top.
			if (isCursorEnabled()) {

				drawCursor(g, clipBounds);
			}
			if (isSelectionEnabled()) {

				selectionRenderer.paint(g);
			}
		}

		g.dispose();
	}

	/**
	 * Gathers the sonogram image to be rendered and information about range and
	 * resolution. This information is used for example to get the delta time of
	 * a result of a mouse event.
	 * 
	 * @param renderedSonogram
	 *            The defining representation of the rendered sonogram model.
	 */
	protected final void setRenderedSonogramModel(
			final RenderedSonogramModel renderedSonogram) {

		final RenderedSonogramModel oldModel = this.renderedSonogram;

		this.renderedSonogram = renderedSonogram;

		if (this.renderedSonogram != null) {

			// The cursor is reset to the sonogram start with zero extent, so it stays hidden until
			// the mouse moves and its bounds match the new time range.
			cursorModel.setRangeProperties(this.renderedSonogram.getStartTime(),
					0, this.renderedSonogram.getStartTime(),
					this.renderedSonogram.getEndTime(), 1, false);
		}

		selectionRenderer.setSonogram(this.renderedSonogram);

		// Revalidation is needed because the minimum and preferred sizes follow the image size.
		revalidate();
		repaint();

		firePropertyChange(PROPERTY_RENDERED_SONOGRAM, oldModel,
				this.renderedSonogram);
	}

	protected final void updateSonogramBounds(final double x, final double y,
			final double width, final double height) {

		// Requires a rendered sonogram; tile sizes are bounds divided by partition counts, e.g. a
		// height of 256 over 128 frequency partitions gives 2 px.
		sonogramBounds.setRect(x, y, width, height);

		tileWidth = width / renderedSonogram.getTimeWidth();
		tileHeight = height / renderedSonogram.getFrequencyWidth();
	}

	public final BoundedLongRangeModel getCursorModel() {

		return cursorModel;
	}

	public final Color getSelectionColor() {

		return selectionColor;
	}

	public final BoundedLongRangeModel getSelectionModel() {

		return selectionModel;
	}

	public final SonogramColorModel getSonogramColorModel() {

		return sonogramColorModel;
	}

	public final boolean isCursorEnabled() {

		return cursorEnabled;
	}

	public final boolean isSelectionEnabled() {

		return selectionEnabled;
	}

	public final boolean isScalingEnabled() {

		return scalingEnabled;
	}

	public final void setCursorEnabled(final boolean cursorEnabled) {

		if (this.cursorEnabled != cursorEnabled) {

			this.cursorEnabled = cursorEnabled;
			repaint();
		}
	}

	public final void setSelectionEnabled(final boolean selectionEnabled) {

		if (this.selectionEnabled != selectionEnabled) {

			this.selectionEnabled = selectionEnabled;
			repaint();
		}
	}

	public final void setCursorModel(final BoundedLongRangeModel model) {

		final BoundedLongRangeModel oldModel = cursorModel;
		// Null is replaced by a fresh default model, so the field is never null; cursorPartition
		// is not recomputed until the new model fires a change.
		final BoundedLongRangeModel newModel = (model != null ? model
				: new DefaultBoundedLongRangeModel());

		oldModel.removeChangeListener(cursorModelChangeListener);
		cursorModel = newModel;
		cursorModel.addChangeListener(cursorModelChangeListener);

		revalidate();
		repaint();

		firePropertyChange(PROPERTY_CURSOR_MODEL, oldModel, cursorModel);
	}

	/**
	 * No repaint here; the mode takes effect at the next paint.
	 */
	public final void setScalingEnabled(final boolean scalingEnabled) {

		this.scalingEnabled = scalingEnabled;
	}

	public final void setSelectionColor(final Color selectionColor) {

		final Color oldColor = this.selectionColor;

		this.selectionColor = selectionColor;
		selectionRenderer.setColor(this.selectionColor);

		repaint();

		firePropertyChange(PROPERTY_SELECTION_COLOR, oldColor,
				this.selectionColor);
	}

	public final void setSelectionAlpha(final float alpha) {

		// Replaces the composite used to fill the cursor; the selection renderer is not given it.
		cursorComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
		repaint();
	}

	public AlphaComposite getSelectionAlphaComposite() {
		return cursorComposite;
	}

	public final void setSelectionLineWidth(final int selectionLineWidth) {

		final int oldLineWidth = this.selectionLineWidth;

		this.selectionLineWidth = selectionLineWidth;
		selectionRenderer.setSelectionLineWidth(this.selectionLineWidth);

		repaint();

		firePropertyChange(PROPERTY_SELECTION_LINE_WIDTH, oldLineWidth,
				this.selectionLineWidth);
	}

	public final void setCursorColor(final Color cursorColor) {

		final Color oldColor = this.cursorColor;

		this.cursorColor = cursorColor;

		repaint();

		firePropertyChange(PROPERTY_CURSOR_COLOR, oldColor, this.cursorColor);
	}

	public final void setSelectionModel(final BoundedLongRangeModel model) {

		final BoundedLongRangeModel oldModel = selectionModel;
		// Null is replaced by a fresh default model; the listener and the renderer are both moved
		// to the new model.
		final BoundedLongRangeModel newModel = (model != null ? model
				: new DefaultBoundedLongRangeModel());

		oldModel.removeChangeListener(selectionModelChangeListener);
		selectionModel = newModel;
		selectionModel.addChangeListener(selectionModelChangeListener);
		selectionRenderer.setSelection(selectionModel);

		revalidate();
		repaint();

		firePropertyChange(PROPERTY_SELECTION_MODEL, oldModel, selectionModel);
	}

	public final void setSonogramColorModel(
			final SonogramColorModel sonogramColorModel) {

		this.sonogramColorModel = sonogramColorModel;
	}

	@Override
	public Dimension getMinimumSize() {

		// Insets plus the image's own size; getPreferredSize returns the same, so layouts reserve
		// room for the unscaled image.
		final Insets insets = getInsets();
		final Dimension dimension = new Dimension(insets.left + insets.right,
				insets.top + insets.bottom);

		if (renderedSonogram != null) {

			dimension.width += renderedSonogram.getImageWidth();
			dimension.height += renderedSonogram.getImageHeight();
		}

		return dimension;
	}

	@Override
	public Dimension getPreferredSize() {

		return getMinimumSize();
	}

	/**
	 * Fixed snapshot of a SonogramModel's time range, time step and partition counts, paired with
	 * the image to draw; times are converted by DateTimeUtil into long milliseconds, the unit the
	 * cursor and selection models use.
	 */
	public class RenderedSonogramModel {

		private final long endEpochTimeMs;
		private final int frequencyWidth;
		private final BufferedImage image;
		private final long startEpochTimeMs;
		private final long incrementEpochTimeMs;
		private final int timeWidth;

		public RenderedSonogramModel(final SonogramModel sonogramModel, final BufferedImage image) {

			startEpochTimeMs = DateTimeUtil.convertDoubleSToLongMs(sonogramModel.getStartEpochTime());
			endEpochTimeMs = DateTimeUtil.convertDoubleSToLongMs(sonogramModel.getEndEpochTime());
			incrementEpochTimeMs = DateTimeUtil.convertDoubleSToLongMs(sonogramModel.getEpochTimeIncrement());
			timeWidth = sonogramModel.getTimeWidth();
			frequencyWidth = sonogramModel.getFrequencyWidth();
			this.image = image;
		}

		public final long getEndTime() {

			return endEpochTimeMs;
		}

		public final int getFrequencyWidth() {

			return frequencyWidth;
		}

		public final BufferedImage getImage() {

			return image;
		}

		public final int getImageHeight() {

			return image.getHeight();
		}

		public final int getImageWidth() {

			return image.getWidth();
		}

		public final long getStartTime() {

			return startEpochTimeMs;
		}

		public final long getTimeIncrement() {

			return incrementEpochTimeMs;
		}

		public final int getTimeWidth() {

			return timeWidth;
		}
	}
}
