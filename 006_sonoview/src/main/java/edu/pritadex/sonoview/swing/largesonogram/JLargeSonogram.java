/*
 * Top-level view of a large sonogram: a scroll pane holding the JSonogramList of rows, stacked
 * above a JSonogramListFooter. Setting a DefaultLargeSonogramModel hands it to both the list and
 * the footer and shows them, while setting null hides them. The overridden setters push the axis,
 * selection and row-dimension models down to the list and the footer, and initialize runs each of
 * them once so the children share this component's models. When the model's state changes, the
 * footer is resized to the list's width. Vertical scrolling is broadcast as a global property
 * change.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.sonoview.SettingsManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

public class JLargeSonogram extends AbstractLargeSonogram {

	private static final long serialVersionUID = 3859227760528306242L;

	public static final String PROPERTY_SONOGRAM_MODEL = "sonogramModel";

	private JScrollPane scrollPane;
	private JSonogramList rowsList;
	private JSonogramListFooter rowsFooter;
	private JFrame parent;

	public JLargeSonogram(JFrame parent) {
		super();
		this.parent = parent;
		initialize();
	}
	
	private void initialize() {
		// Two layout rows: the scroll pane fills the remaining height, and the footer gets only
		// its minimum height.
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.FILL, TableLayout.MINIMUM}}));
		// -- set components
		add(getScrollPane(), "0, 0");
		add(getRowsFooter(), "0, 1");
		// Setting each model to its own current value runs the overriding setters, which hand the
		// inherited models to the newly created footer and row list.
		setRowDimension(getRowDimension());
		setSelectionModel(getSelectionModel());
		setAxisModel(getAxisModel());
	}
	
	private boolean horizontalScrollbarWarningShown = false;
	private static final String H_SCROLL_WARNING =
			"<html>Sonograms are longer than the window size. Use scrolling to view remaining part,<br>" +
			"adjust the fixed view settings in the preferences menu or switch to dynamic view.</html>";
	
	/**
	 * Guards against a nested call while the axis is being reset; such a call returns at once, and
	 * the flag is cleared when the outer call finishes.
	 */
	private boolean resetAxisModelToModelDefaultLock = false;
	private void resetAxisModelToModelDefault() {
		if(resetAxisModelToModelDefaultLock){
			return;
		}
		resetAxisModelToModelDefaultLock = true;
		
		BoundedLongRangeModel axis = getAxisModel();
		DefaultLargeSonogramModel model = getModel();

		// Only an axis without a positive extent is initialized. Its value and minimum become the
		// time range's start, and its maximum becomes that start plus one time-range increment;
		// the axis keeps its own extent and increment. Example: start 1000 with increment 60000
		// gives bounds 1000..61000.
		if(axis.getExtent() <= 0 && model != null){
			BoundedLongRangeModel timeModel = model.getTimeRangeModel();
			axis.setRangeProperties(
					timeModel.getValue(), axis.getExtent(),
					timeModel.getValue(), timeModel.getValue() + timeModel.getIncrement(),
					axis.getIncrement(), false);
		}
		
		resetAxisModelToModelDefaultLock = false;
	}
	
	@Override
	public void setBackground(Color bg){
		super.setBackground(bg);
		if(rowsList != null){
			rowsList.setBackground(bg);
		}
	}
	
	@Override
	public void setForeground(Color fg){
		super.setForeground(fg);
		if(rowsList != null){
			rowsList.setForeground(fg);
		}
		this.getRowsFooter().setForeground(fg);
	}
	
	public final JSonogramList getRowsList() {
		if (rowsList == null) {
			rowsList = new JSonogramList(this);
			rowsList.setBackground(this.getBackground());
			rowsList.setForeground(this.getForeground());
			rowsList.setBorder(BorderFactory.createEmptyBorder());
		}
		return rowsList;
	}
	
	public final JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getRowsList(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
			// Starts hidden; the viewport listener below checks this bar's visibility to decide
			// whether to warn.
			scrollPane.getHorizontalScrollBar().setVisible(false);
			scrollPane.getVerticalScrollBar().setUnitIncrement(16);
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
			scrollPane.setFocusable(false);
			// Clearing all three input maps removes the scroll pane's own key bindings, so the
			// keyboard does not scroll it.
			scrollPane.getInputMap(JComponent.WHEN_FOCUSED).clear();
			scrollPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
			scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).clear();
			final JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
			verticalScrollBar.addAdjustmentListener(new AdjustmentListener() {
				@Override
				public void adjustmentValueChanged(final AdjustmentEvent evt) {
					// Every adjustment of the vertical bar is published globally as
					// "scrollbarPosition", with the bar's model as the new value.
					SuiteManager.INSTANCE.getGlobalEventWindowModel().firePropertyChange(
						"scrollbarPosition",
						null,
						verticalScrollBar.getModel());
				}
			});
			scrollPane.getViewport().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					boolean horizontalScrollbar =
						scrollPane.getHorizontalScrollBar().isVisible();
					
					// The warning is logged at most once per component. It appears only in
					// fixed-size mode, with at least one row present and the horizontal bar
					// visible.
					if ( !SettingsManager.getInstance().getUserConfiguration().getDynamicSize()
							&& rowsList.getChildComponents().size() > 0
							&& horizontalScrollbar
							&& !horizontalScrollbarWarningShown)
					{
						horizontalScrollbarWarningShown = true;
						LogUtil.warn(
								getClass(), H_SCROLL_WARNING, true);
					}
				}
			});
		}
		return scrollPane;
	}
	
	public final JSonogramListFooter getRowsFooter() {
		if (rowsFooter == null) {
			rowsFooter = new JSonogramListFooter();
			rowsFooter.setVisible(false);
		}
		return rowsFooter;
	}
	
	@Override
	public void setModel(DefaultLargeSonogramModel newModel) {
		super.setModel(newModel);
		if (newModel != null) {
			// The footer and the list receive the model before the axis reset, and the reset runs
			// after super.setModel so that getModel already returns the new model.
			getRowsFooter().setModel(newModel);
			getRowsList().setModel(newModel);
			this.resetAxisModelToModelDefault();
			
			getRowsFooter().setVisible(true);
			getScrollPane().setVisible(true);
		} else {
			getRowsFooter().setVisible(false);
			getScrollPane().setVisible(false);

			// When the model is removed, the components are hidden first and then cleared of their
			// models.
			getRowsFooter().setModel(null);
			getRowsList().setModel(null);
		}
		// Child visibility and models changed, so the layout is recomputed and the component
		// redrawn.
		this.revalidate();
		this.repaint();
	}
	
	@Override
	protected void onModelStateChanged() {
		// Footer width follows the width of the row list
		final Dimension dim = getRowsFooter().getMinimumSize();
		dim.width = getRowsList().getMinimumSize().width;
		// Both the minimum and the preferred size are set, so the footer keeps the list's minimum
		// width whichever size the layout consults.
		getRowsFooter().setMinimumSize(dim);
		getRowsFooter().setPreferredSize(dim);
	}
	
	@Override
	public void setAxisModel(BoundedLongRangeModel newModel) {
		super.setAxisModel(newModel);
		getRowsFooter().setAxisModel(newModel);
		getRowsList().setAxisModel(newModel);
	}
	
	@Override
	public void setSelectionModel(BoundedLongRangeModel newModel) {
		super.setSelectionModel(newModel);
		getRowsFooter().setSelectionModel(newModel);
		getRowsList().setSelectionModel(newModel);
	}
	
	@Override
	public void setRowDimension(RowDimensonModel newModel) {
		super.setRowDimension(newModel);
		getRowsFooter().setRowDimension(newModel);
		getRowsList().setRowDimension(newModel);
	}
	
	/**
	 * Left empty because the overridden setters already pass each new model to the children.
	 */
	@Override
	protected void onAxisModelChanged() {}
	
	@Override
	protected void onSelectionModelChanged() {}
	
	@Override
	protected void onRowDimensionChanged() {}
	
	public void scrollTop() {
		// scrollPane is created during construction by initialize, so it is never null here.
		scrollPane.getVerticalScrollBar().setValue(0);
	}
	
	public void scrollBottom() {
		// The scroll bar clamps the value to the maximum minus the visible extent, which places
		// the view at the bottom.
		scrollPane.getVerticalScrollBar().setValue(
				scrollPane.getVerticalScrollBar().getMaximum());
	}

}
