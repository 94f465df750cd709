/*
 * Base Swing panel that holds three shared models: an axis range, a selection range and row
 * dimensions. Each model gets its own change listener, and that listener forwards to an abstract
 * hook that subclasses implement. The constructor installs default models, so the axis and
 * selection models start non-null. Each setter moves the listener from the old model to the new
 * one and then fires a bound property change, so outside observers can follow the swap.
 */
package edu.pritadex.sonoview.swing;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.sonoview.swing.largesonogram.RowDimensonModel;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractCommonComponent extends JPanel {
    public static final String PROPERTY_AXIS_MODEL = "axisModel";
    public static final String PROPERTY_SELECTION_MODEL = "selectionModel";
    public static final String PROPERTY_ROW_DIMENSIONS_MODEL = "rowDimensionsModel";
    private BoundedLongRangeModel selectionModel;
    private BoundedLongRangeModel axisModel;
    /**
     * Starts as a fresh model that the constructor registers, but unlike the other two it may
     * later be set to null, so readers must handle null.
     */
    private RowDimensonModel rowDimension = new RowDimensonModel();



    /**
     * The listeners are final fields so the very same instance can later be removed from an
     * outgoing model; a listener created anew per call could not be unregistered.
     */
    private final ChangeListener axisModelChangeListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            onAxisModelChanged();
        }
    };

    private final ChangeListener selectionModelChangeListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            onSelectionModelChanged();
        }
    };

    private final ChangeListener rowDimensionListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            onRowDimensionChanged();
        }
    };

    /**
     * The hooks are not called here; they run only when a registered model later reports a change.
     */
    public AbstractCommonComponent() {
        this.selectionModel = new DefaultBoundedLongRangeModel();
        selectionModel.addChangeListener(selectionModelChangeListener);
        this.axisModel = new DefaultBoundedLongRangeModel();
        axisModel.addChangeListener(axisModelChangeListener);
        rowDimension.addChangeListener(rowDimensionListener);
    }

    public BoundedLongRangeModel getAxisModel() {
        return axisModel;
    }

    public void setAxisModel(BoundedLongRangeModel axisModel) {
        if (axisModel == null) {
            throw new IllegalArgumentException("axis model cannot be null");
        }
        // The listener is detached before the switch so changes on the old model stop reaching
        // onAxisModelChanged. Swapping does not call the hook itself; only PROPERTY_AXIS_MODEL
        // listeners hear of it, and passing the current model again fires nothing because old and
        // new are equal.
        final BoundedLongRangeModel previousAxisModel = this.axisModel;
        previousAxisModel.removeChangeListener(axisModelChangeListener);
        this.axisModel = axisModel;
        this.axisModel.addChangeListener(axisModelChangeListener);
        firePropertyChange(PROPERTY_AXIS_MODEL, previousAxisModel, this.axisModel);
    }

    public BoundedLongRangeModel getSelectionModel() {
        return selectionModel;
    }

    public void setSelectionModel(BoundedLongRangeModel selectionModel) {
        if(selectionModel == null){
            throw new IllegalArgumentException("selection model cannot be null");
        }
        BoundedLongRangeModel previousSelectionModel = this.selectionModel;
        previousSelectionModel.removeChangeListener(selectionModelChangeListener);
        this.selectionModel = selectionModel;
        this.selectionModel.addChangeListener(selectionModelChangeListener);
        firePropertyChange(PROPERTY_SELECTION_MODEL, previousSelectionModel, this.selectionModel);
    }
    public RowDimensonModel getRowDimension() {
        return rowDimension;
    }

    /**
     * Unlike the other setters, null is accepted; both sides are null-checked, so the listener
     * only moves between non-null models.
     */
    public void setRowDimension(RowDimensonModel rowDimension) {
        RowDimensonModel oldRowDimension = this.rowDimension;
        if(oldRowDimension != null){
            oldRowDimension.removeChangeListener(rowDimensionListener);
        }
        this.rowDimension = rowDimension;
        if(rowDimension != null){
            rowDimension.addChangeListener(rowDimensionListener);
        }
        firePropertyChange(PROPERTY_ROW_DIMENSIONS_MODEL, oldRowDimension, rowDimension);
    }

    protected abstract void onAxisModelChanged();

    protected abstract void onSelectionModelChanged();

    protected abstract void onRowDimensionChanged();


}
