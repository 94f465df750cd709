package edu.pritadex.hypoline.ui.filter;

import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.range.DefaultRangeMarkerModel;
import edu.pritadex.commons.range.RangeDataEvent;
import edu.pritadex.commons.range.RangeDataListener;
import edu.pritadex.commons.range.RangeMarkerModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import javax.swing.JComponent;

/**
 * A linear range selection box. The selection box may contain
 * a {@link RangeMarkerModel} that allows two markers to be adjusted
 * for selection.
 */
public class RangeSelectionBox extends JComponent implements RangeDataListener {

    private static final long serialVersionUID = 1L;
    /** Minimum frequency. */
    double minfreq = 0.1;
    /** Filter View */
    private final FilterView filterView;
    /** Campaign knowledge. */
    private final CampaignKnowledge ck = SuiteManager.INSTANCE.getKnowledgebase()
        .getCampaignKnowledge();
    /** This range selection box. */
    private final RangeSelectionBox thisRangeSelectionBox;
    /** Painter. */
    private final Painter painter = new Painter();
    /** Selection border color. */
    private Color _selectionBorder = Color.BLUE;
    /** Selection fill color. */
    private Color _selectionFill = Color.GREEN;
    /** Highlighted border color. */
    private Color _selectionBorderHighlighted = Color.MAGENTA;
    /** Highlighted fill color. */
    private Color _selectionFillHighlighted = Color.YELLOW;
    /** Selection marker model. */
    private RangeMarkerModel<?> _selectionModel = new DefaultRangeMarkerModel();
    /** Marker ID of the selection's start handle. */
    private String _startMarkerId = "Start" + UUID.randomUUID();
    /** Marker ID of the selection's end handle. */
    private String _endMarkerId = "End" + UUID.randomUUID();
    /** Force selection start and end within range. */
    private boolean _forceSelectionBounds = true;
    /** Whether or not the selection box can be highlighted. */
    private boolean _highlightable = true;
    /** Whether or the selection box is highlighted. */
    private boolean _highlighted = false;
    /** SiteModel. */
    private SiteModel siteModel;


    PropertyChangeListener pcl = new PropertyChangeListener() {

        public void propertyChange(final PropertyChangeEvent event) {
            // Only these three property names resync the markers. A null property name would throw
            // here.
            if (event.getPropertyName().equals("fl")
                || event.getPropertyName().equals("fu")
                || event.getPropertyName().equals("flfu")) {
                LogUtil.debug(getClass(), "range fl, fu");
                updateFlFu();
            }
        }
    };

    

    
    public void removeSiteListener() {
        // This detaches the box from its site model. Without it, "fl"/"fu" changes keep reaching
        // this box.
        siteModel.removePropertyChangeListener(pcl);
    }

    /**
     * Creates a new range selection box.
     */
    public RangeSelectionBox(final SiteModel siteModel, final FilterView filterView) {
        this.filterView = filterView;
        this.siteModel = siteModel;
        // Inside the anonymous mouse adapter, `this` is the adapter, so the box is kept in a field
        // for the tie-filter calls.
        thisRangeSelectionBox = this;
        // The markers are seeded from the site model before the box listens for its changes. The
        // ck field initializer has already run at this point.
        updateFlFu();

        // The site model keeps a reference to this box through pcl until removeSiteListener is
        // called.
        siteModel.addPropertyChangeListener(pcl);

        final MouseAdapter mouseAdapter = new MouseAdapter() {


            @Override
            public void mouseClicked(final MouseEvent e) {
                // The pixel x is measured from inside the left inset and scaled by the inner
                // width. Button 1 moves the start and button 3 moves the end.
                double value = MathUtil.convertToRelative(e.getX() - getInsets().left,
                        getWidth() - (getInsets().left + getInsets().right));
                if (e.getButton() == MouseEvent.BUTTON1) {
                    updateSelection(value, getSelectionEnd(),
                            HypoLineManager.INSTANCE.getConfig().isTieFilters());
                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    updateSelection(getSelectionStart(), value,
                            HypoLineManager.INSTANCE.getConfig().isTieFilters());
                }

            }

            @Override
            public void mouseWheelMoved(final MouseWheelEvent e) {
                double value = (double) e.getWheelRotation() / (getWidth()
                    - (getInsets().left + getInsets().right));
                // Both markers shift by the wheel rotation divided by the inner width in pixels.
                // With a 200 px box, one notch moves the selection 0.005. A positive rotation
                // moves it toward lower frequencies.
                updateSelection(getSelectionStart() - value, getSelectionEnd() - value,
                        HypoLineManager.INSTANCE.getConfig().isTieFilters());

            }

            @Override
            public void mouseExited(final MouseEvent e) {
                setHighlighted(false);
                if (HypoLineManager.INSTANCE.getConfig().isTieFilters()) {
                    // When filters are tied, the other boxes are refreshed so that their fill
                    // follows this box's highlight.
                    filterView.updateOtherRangeBoxes(thisRangeSelectionBox);
                }
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
                setHighlighted(true);
                if (HypoLineManager.INSTANCE.getConfig().isTieFilters()) {
                    filterView.updateOtherRangeBoxes(thisRangeSelectionBox);
                }

            }
        };

        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);
        addMouseWheelListener(mouseAdapter);
    }

    /**
     * Forces the entire component to be repainted.
     */
    private void forceFullRepaint() { repaint(); }

    /**
     * Update low and high freqs from site model.
     */
    public void updateFlFu() {
        // Half the global sample rate is the highest frequency the selection can reach.
        final double samplerate = ck.getGlobalSamplerate();
        final double maxfreq = samplerate / 2;
        // Frequencies map onto a log10 axis from minfreq (relative 0) to half the sample rate, the
        // Nyquist frequency (relative 1). For example, at 100 Hz sampling the top is 50 Hz,
        // log10(50 / 0.1) = 2.699, and fl = 1 Hz gives log10(10) / 2.699 = 0.370. An fl below
        // minfreq gives a negative position, and fl = 0 gives negative infinity.
        double start = Math.log10(siteModel.getFl() / minfreq) / Math.log10(maxfreq / minfreq);
        double end = Math.log10(siteModel.getFu() / minfreq) / Math.log10(maxfreq / minfreq);
        // Both markers are set while the model is flagged as adjusting, and the flag is cleared
        // once both are in place.
        _selectionModel.setAdjusting(true);
        _selectionModel.setMarker(_startMarkerId, start, null);
        _selectionModel.setMarker(_endMarkerId, end, null);
        _selectionModel.setAdjusting(false);
        // This registers the box on the current model on every call, including the call from the
        // constructor.
        _selectionModel.removeMarkerDataListener(this);
        _selectionModel.addMarkerDataListener(this);
        repaint();
    }

    /**
     * Updates the selection from the given start and end values.
     * Also, the supplied values are treated as positions in
     * relative (0-1) space.
     * 
     * @param start Relative selection start.
     * @param end Relative selection end.
     * 
     * @param tieFilters propagate to all sites
     */
    public void updateSelection(double start, double end, final boolean tieFilters) {

        double currentStart = getSelectionStart();
        double currentEnd = getSelectionEnd();
        // In magnitude mode with a three-component site, only a warning is logged, and the
        // selection is still applied below.
        if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode()
                .equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)
                && siteModel.getThreeComp() != null) {
            LogUtil.warn(getClass(),
                    "Filter for 3c fixed for local magnitude: " + siteModel.getId());
        }
        if (isForceSelectionBounds()) {
            // Force the selected range to within the boundaries (0-1).
            start = (start > 0 ? Math.min(start, 1) : 0);
            // The end is clamped to 0-1, and a non-numeric end becomes 1. A start at or below 0
            // becomes 0, and a start above 1 becomes 1.
            end = (end < 1 ? Math.max(end, 0) : 1);
        }

        // Moving both markers keeps the current width. For example, with the selection at 0.2 to
        // 0.4, a start of 0.6 gives 0.6 to 0.8. The finiteness checks keep an infinite position
        // from shifting both markers.
        if (start > currentEnd && MathUtil.isFinite(start) && MathUtil.isFinite(currentStart)
            && MathUtil.isFinite(currentEnd)) {
            // If the new start position is after the current end position --> move both.
            _selectionModel.setAdjusting(false);
            _selectionModel.setMarker(_startMarkerId, start, null);
            _selectionModel.setMarker(_endMarkerId, start + (currentEnd - currentStart), null);
        } else if (end < currentStart && MathUtil.isFinite(end) && MathUtil.isFinite(currentStart)
            && MathUtil.isFinite(currentEnd)) {
            // Else if the new end position is before the current start position --> move both.
            _selectionModel.setAdjusting(false);
            _selectionModel.setMarker(_startMarkerId, end, null);
            _selectionModel.setMarker(_endMarkerId, end + (currentEnd - currentStart), null);
        } else if (start != currentStart && end == currentEnd && MathUtil.isFinite(start)) {
            // Else if the new start position is different to the current one --> move only the start.
            _selectionModel.setMarker(_startMarkerId, start, null);
        } else if (start == currentStart && end != currentEnd && MathUtil.isFinite(end)) {
            // Else if the new end position is different to the current one --> move only the end.
            _selectionModel.setMarker(_endMarkerId, end, null);
        } else {
            // Else move both.
            _selectionModel.setAdjusting(true);
            _selectionModel.setMarker(_startMarkerId, start, null);
            _selectionModel.setMarker(_endMarkerId, end, null);
        }

        final double samplerate = ck.getGlobalSamplerate();
        final double maxfreq = samplerate / 2;
        double relativeOrthogonalStart = _selectionModel.getMarker(_startMarkerId).getPosition();
        double relativeOrthogonalEnd = _selectionModel.getMarker(_endMarkerId).getPosition();

        // This is the inverse of the mapping in updateFlFu. Relative 0 gives minfreq, relative 1
        // gives maxfreq, and 0.370 at 100 Hz sampling gives about 1 Hz. The result is narrowed to
        // float for setFlFu.
        float low = (float) (minfreq
            * Math.pow(10, (relativeOrthogonalStart * Math.log10(maxfreq / minfreq))));
        float high = (float) (minfreq
            * Math.pow(10, (relativeOrthogonalEnd * Math.log10(maxfreq / minfreq))));

        // Non-finite results fall back to the full band: 0 for the low edge and the Nyquist
        // frequency for the high edge.
        if (!MathUtil.isFinite(low)) {
            low = 0;
        }
        if (!MathUtil.isFinite(high)) {
            high = (float) maxfreq;
        }

        // When filters are tied, every site's getChild() receives the same band. Otherwise only
        // this box's site model is changed.
        if (tieFilters) {
            for (SiteModel sm : HypoLineManager.INSTANCE.getSites()) {
                sm.getChild().setFlFu(low, high);
            }
        } else {
            siteModel.setFlFu(low, high);
        }

        // In array mode, the detail sites are updated after the new band has been set.
        if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode()
                .equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
            for (SiteModel sm : HypoLineManager.INSTANCE.getCurrentSitesDetail()) {
                sm.update();
            }
        }

        // The adjusting flag is cleared whichever branch ran above.
        _selectionModel.setAdjusting(false);
    } // END updateSelection

    /**
     * Paints the range selection box.
     */
    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final int width = getWidth() - (getInsets().left + getInsets().right);
        final int height = getHeight() - (getInsets().top + getInsets().bottom);
        // The child graphics is translated and clipped to the area inside the insets, so the
        // painter draws from 0 to width.
        Graphics2D g2 = (Graphics2D) g.create(getInsets().left, getInsets().top, width, height);
        painter.doPaint(g2, null, width, height);
        g2.dispose();
    }

    /**
     * Returns the selection model.
     * @return The selection model.
     */
    public final RangeMarkerModel<?> getSelectionModel() { return _selectionModel; }

    /**
     * Sets a new selection model. The old model will have its listener
     * removed and the new model will have its listener registered.
     * @param model The new model.
     */
    public final void setSelectionModel(final RangeMarkerModel<?> model) {
        // The new model is seeded from the old model's positions. Those reads go through
        // _selectionModel, so they must happen before it is reassigned below.
        _selectionModel.removeMarkerDataListener(this);
        _selectionModel.setAdjusting(true);
        model.setMarker(_startMarkerId, getSelectionStart(), null);
        model.setMarker(_endMarkerId, getSelectionEnd(), null);
        _selectionModel.setAdjusting(false);
        // From here on, marker events come from the new model only.
        _selectionModel = model;
        _selectionModel.addMarkerDataListener(this);
    }

    /**
     * Returns the relative start position of the selection. 
     * @return The relative start of the selection.
     */
    public double getSelectionStart() {
        return _selectionModel.getMarker(_startMarkerId).getPosition();
    } // END getSelectionStart

    /**
     * Returns the relative end position of the selection.
     * @return The relative end of the selection.
     */
    public double getSelectionEnd() {
        return _selectionModel.getMarker(_endMarkerId).getPosition();
    } // END getSelectionEnd

    /**
     * Returns the marker ID of the selection's start.
     * @return The start ID.
     */
    public final String getStartMarkerId() { return _startMarkerId; }

    /**
     * Sets the marker ID of the selection's start.
     * @param id The new ID.
     */
    public final void setStartMarkerId(final String id) {
        // Changing the ID does not move or create a marker. The getters then look up the new ID in
        // the model.
        _startMarkerId = id;
        repaint();
    }

    /**
     * Returns the marker ID of the selection's end.
     * @return The end ID.
     */
    public final String getEndMarkerId() { return _endMarkerId; }

    /**
     * Sets the marker ID of the selection's end.
     * @param id The new ID.
     */
    public final void setEndMarkerId(final String id) {
        _endMarkerId = id;
        repaint();
    }

    /**
     * Returns the selection border color.
     * @return The border color.
     */
    public final Color getSelectionBorder() { return _selectionBorder; }

    /**
     * Sets the selection border color.
     * @param color The new color.
     */
    public final void setSelectionBorder(final Color color) {
        _selectionBorder = color;
        forceFullRepaint();
    }

    /**
     * Returns the selection fill color.
     * @return The fill color.
     */
    public final Color getSelectionFill() { return _selectionFill; }

    /**
     * Sets the selection fill color.
     * @param color The new color.
     */
    public final void setSelectionFill(final Color color) {
        _selectionFill = color;
        forceFullRepaint();
    }

    /**
     * Returns the selection border highlighted color.
     * @return The border highlighted color.
     */
    public final Color getSelectionBorderHighlighted() { return _selectionBorderHighlighted; }

    /**
     * Sets the selection border highlighted color.
     * @param color The new color.
     */
    public final void setSelectionBorderHighlighted(final Color color) {
        _selectionBorderHighlighted = color;
        forceFullRepaint();
    }

    /**
     * Returns the highlighted fill color.
     * @return The fill highlighted color.
     */
    public final Color getSelectionFillHighlighted() { return _selectionFillHighlighted; }

    /**
     * Sets the highlighted fill color.
     * @param color The new color.
     */
    public final void setSelectionFillHighlighted(final Color color) {
        _selectionFillHighlighted = color;
        forceFullRepaint();
    }

    /**
     * Returns whether or not the selection box can be highlighted.
     * @return Whether or not the selection box can be highlighted.
     */
    public final boolean isHighlightable() { return _highlightable; }

    /**
     * Sets whether or not the selection box can be highlighted.
     * @param highlightable The new value.
     */
    public final void setHighlightable(final boolean highlightable) {
        _highlightable = highlightable;
    }

    /**
     * Returns whether or not the selection box is currently highlighted.
     * @return Whether or not the selection box is currently highlighted.
     */
    public final boolean isHighlighted() { return isHighlightable() && _highlighted; }

    /**
     * Sets whether or not the selection box is currently highlighted.
     * @param highlighted The new value.
     */
    public final void setHighlighted(final boolean highlighted) {
        _highlighted = highlighted;
        repaint();
    }

    /**
     * Returns whether or not the selection start and end should be forced
     * to be within the range (0-1).
     * @return Whether or not the selection start and end should be forced
     *         to be within the range (0-1).
     */
    public final boolean isForceSelectionBounds() { return _forceSelectionBounds; }

    /**
     * Sets whether or not the selection start and end should be forced
     * to be within the range (0-1).
     * @param force The new value.
     */
    public final void setForceSelectionBounds(final boolean force) {
        _forceSelectionBounds = force;
    }

    // -----------------------------------------------------------------------
    // RangeDataListener interface:
    // -----------------------------------------------------------------------

    /**
     * Called when a marker has been added. Will repaint the view if the start
     * or end marker has been added.
     * @param event The event.
     */
    public void markerAdded(final RangeDataEvent event) {
        // Events for markers other than this box's start and end are ignored.
        if (_startMarkerId.equals(event.getMarker().getID())
            || _endMarkerId.equals((event.getMarker().getID()))) {
            repaint();
        }
    } // END markerAdded

    /**
     * Called when a marker has been removed. Will repaint the view if the start
     * or end marker has been removed.
     * @param event The event.
     */
    public void markerRemoved(final RangeDataEvent event) {
        if (_startMarkerId.equals(event.getMarker().getID())
            || _endMarkerId.equals((event.getMarker().getID()))) {
            repaint();
        }
    } // END markerRemoved

    /**
     * Called when a marker has changed position. Will repaint the view if the
     * start or end marker has changed position.
     * @param event The event.
     */
    public void positionChanged(final RangeDataEvent event) {
        if (_startMarkerId.equals(event.getMarker().getID())
            || _endMarkerId.equals((event.getMarker().getID()))) {
            repaint();
        }
    } // END positionChanged

    /**
     * Unused.
     * @param event The event.
     */
    public void valueChanged(final RangeDataEvent event) {}

    /**
     * Called when the marker data model has changed. Will repaint the view.
     * @param event The event.
     */
    public void allChanged(final RangeDataEvent event) {
        repaint();
    }

    // -----------------------------------------------------------------------
    // Drawing methods:
    // -----------------------------------------------------------------------

    /**
     * The painter used to paint the selection.
     */
    private class Painter {

        /** The buffered selection start. */
        private double _bufferStart;
        /** The buffered selection end. */
        private double _bufferEnd;

        /**
         * Paints the selection.
         * @param g2 The graphics 2D.
         * @param hint Unused.
         * @param width The width of the component.
         * @param height The height of the component.
         */
        protected void doPaint(final Graphics2D g2, final Object hint, final int width,
            final int height) {
            _bufferStart = getSelectionStart();
            _bufferEnd = getSelectionEnd();
            // Positions scale to pixels of the inner area. For example, with a width of 200 and a
            // selection of 0.25 to 0.75, x = 50 and w = 100.
            final int x = (int) Math.rint(_bufferStart * width);
            final int w = (int) Math.rint((_bufferEnd - _bufferStart) * width);
            // The box uses the highlighted fill if it is highlighted itself or, when filters are
            // tied, if any box in the filter view is highlighted.
            g2.setColor(isHighlighted()
                || (HypoLineManager.INSTANCE.getConfig().isTieFilters()
                        && filterView.isAnyHighlighted())
                            ? getSelectionFillHighlighted()
                            : getSelectionFill());
            g2.fillRect(x, 0, w, height);
        } // END doPaint

    } // END private class Painter

}
