/*
 * Lays out one JRow per entry of the large-sonogram model, stacked top to bottom with SpringLayout
 * by pinning each row's top to the bottom of the row above. setModel adds or removes rows to match
 * the model size. onModelStateChanged then hands each row its model entry, hides rows whose entry
 * is null and recomputes the size. Axis, selection and row-dimension models are pushed to existing
 * rows when replaced and handed to new rows as they are created. When the selection changes, the
 * list scrolls to the first row whose window holds the selection start or end, or else shifts the
 * time range model so the selection falls into the shown rows.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.ui.sonogram.ArraySonogramModel;
import edu.pritadex.sonoview.SonoViewManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

/**
 * <p>
 * Automatically shows sonogram rows depending on the passed amount of
 * {@link RowSonogramModel}.
 */
public final class JSonogramList extends AbstractLargeSonogram
{
    private static final long serialVersionUID = -2924536574847498524L;
    /**
     * Rows in top-to-bottom order; index n shows model entry n.
     */
    private final ArrayList<JRow> childComponents = new ArrayList<JRow>();

    /**
     * Holds the vertical chain of constraints set in adjustChildAmount; a removed row must also be
     * removed here.
     */
    private final SpringLayout layoutManager = new SpringLayout();

    public JSonogramList(JLargeSonogram parent)
    {
        setLayout(layoutManager);
    }

    /**
     * Removes rows from the bottom, dropping each from the container and from its layout
     * constraints.
     */
    private void removeAllChilds()
    {
        while (getChildComponents().size() > 0)
        {
            JRow child = getChildComponents().remove(
                    getChildComponents().size() - 1);
            remove(child);
            layoutManager.removeLayoutComponent(child);
        }
    }

    private void adjustChildAmount()
    {
        // Removal and then creation leave as many rows as model entries; new rows are chained
        // below the last remaining row.
        final DefaultLargeSonogramModel chModel = this.getModel();

        /*
         * Iterate from bottom:
         */
        int pos = getChildComponents().size() - 1;

        // remove excess child data
        while (getChildComponents().size() > chModel.size())
        {
            JRow child = getChildComponents().remove(
                    getChildComponents().size() - 1);

            remove(child);
            layoutManager.removeLayoutComponent(child);
            pos--;
        }

        // The last remaining row anchors the first new one; with none left, the first row is
        // pinned to the top of the list.
        JComponent lastAnchor = null;
        if (getChildComponents().size() > 0)
            lastAnchor = getChildComponents().get(
                    getChildComponents().size() - 1);
        // add missing child components:
        int anchorPos = getChildComponents().size();
        while (getChildComponents().size() < chModel.size())
        {
            final JRow child = new JRow();
            getChildComponents().add(child);

            if (lastAnchor == null)
            {
                layoutManager.putConstraint(SpringLayout.NORTH, child, 0,
                        SpringLayout.NORTH, this);
            }
            else
            {
                layoutManager.putConstraint(SpringLayout.NORTH, child, 0,
                        SpringLayout.SOUTH, lastAnchor);
            }

            if (child.getParent() != this)
            {
                // New rows share the list's row dimension, axis model and selection model.
                child.setRowDimension(getRowDimension());

                long modelStartEpoch = 0l;
                if (child.getModel() != null)
                {
                    // keep the previous epoch time if any exists
                    modelStartEpoch = child.getModel().getStartEpochMs();
                }
                BoundedLongRangeModel axisModel = getAxisModel();
                getAdaptedModel(modelStartEpoch, axisModel);
                child.setAxisModel(axisModel);
                child.setSelectionModel(getSelectionModel());

                add(child);
            }
            // Each new row becomes the anchor for the next one.
            lastAnchor = child;

            anchorPos++;
        }
    }

    /**
     * Adds the minimum heights of all rows and the widest row's minimum width to the insets; a
     * count of 0 leaves only the insets. Hidden rows are measured too, because the count only
     * gates the sum. Example: rows of 800 by 200 and 900 by 200 give 900 by 400 plus the insets.
     */
    private void updateMinimumSizeFromState(int chComponentCount)
    {
        Insets dimIn = getInsets();

        Dimension maxDim = new Dimension(dimIn.left + dimIn.right, dimIn.top
                + dimIn.bottom);

        // 2. add the dimensions of all rows
        if (chComponentCount > 0)
        {
            // width of the largest child component
            int maxRowWidth = 0;

            // determine required dimensions
            for (JRow row : getChildComponents())
            {
                maxDim.height += row.getMinimumSize().height;

                if (row.getMinimumSize().width > maxRowWidth)
                {
                    maxRowWidth = row.getMinimumSize().width;
                }
            }

            maxDim.width += maxRowWidth;
        }

        setMinimumSize(maxDim);
        setPreferredSize(maxDim);
    }

    /**
     * Tells all rows which exist that they have to update.
     */
    @Override
    protected void onModelStateChanged()
    {
        DefaultLargeSonogramModel lsModel = getModel();

        int visibleChilds = 0;

        // update all child components
        int n = 0;

        // Rows and entries are paired by index up to the shorter list; rows past the model size
        // keep their previous model and visibility.
        for (; n < getChildComponents().size() && n < lsModel.size(); n++)
        {
            RowSonogramModel chModel = lsModel.get(n);
            final JRow lsChild = getChildComponents().get(n);

            // A null entry hides its row, which is then not counted.
            if (chModel != null)
            {
                lsChild.setModel(chModel);

                lsChild.setVisible(true);
                visibleChilds++;
            }
            else
            {
                lsChild.setVisible(false);
            }
        }

        updateMinimumSizeFromState(visibleChilds);

        for (JRow row : getChildComponents())
        {
            ArrayList<SonoViewStationSonogram> sonograms = row
                    .getSonogramComponent().getChildComponents();
            for (SonoViewStationSonogram sss : sonograms)
            {
            }
        }
    }

    @Override
    public void setModel(DefaultLargeSonogramModel model)
    {
        super.setModel(model);

        if (model == null)
        {
            removeAllChilds();
        }
        else
        {
            // Rows are rebuilt only when the count differs; onModelStateChanged assigns their
            // models later.
            if (getChildComponents().size() != model.size())
            {
                adjustChildAmount();
            }
        }
        // The size falls back to the insets until onModelStateChanged measures the rows.
        updateMinimumSizeFromState(0);
    }

    @Override
    public void setRowDimension(RowDimensonModel rowDimension)
    {
        super.setRowDimension(rowDimension);
        // Existing rows follow the new value; rows created later pick it up in adjustChildAmount.
        for (JRow row : getChildComponents())
        {
            row.setRowDimension(rowDimension);
        }
    }

    @Override
    public void setAxisModel(BoundedLongRangeModel axisModel)
    {
        super.setAxisModel(axisModel);
        for (JRow row : getChildComponents())
        {
            row.setAxisModel(axisModel);
        }
    }

    /**
     * Returns a new model whose value, minimum and maximum are shifted by startEpoch, with extent
     * and increment unchanged. Example: value 0, minimum 0, maximum 3600000 and startEpoch 1000
     * give 1000, 1000 and 3601000.
     */
    private BoundedLongRangeModel getAdaptedModel(long startEpoch,
            BoundedLongRangeModel axisModel)
    {
        return new DefaultBoundedLongRangeModel(
                axisModel.getValue() + startEpoch, axisModel.getExtent(),
                axisModel.getMinimum() + startEpoch, axisModel.getMaximum()
                        + startEpoch, axisModel.getIncrement());
    }

    @Override
    public void setSelectionModel(BoundedLongRangeModel selectionModel)
    {
        super.setSelectionModel(selectionModel);
        for (JRow row : getChildComponents())
        {
            row.setSelectionModel(selectionModel);
        }
    }

    @Override
    protected void onAxisModelChanged()
    {
    }

    /**
     * Scrolls to the row containing the selection, or moves the time range
     * model so that the selection lies inside the shown rows.
     */
    @Override
    protected void onSelectionModelChanged()
    {
        /*
         * Check whether and which rows are inside the window:
         */
        final long selVal = getSelectionModel().getValue();
        // Length in milliseconds at the end of each row's window that does not count as inside it.
        final int olMs = SonoViewManager.getInstance().getSettingsManager()
                .getUserConfiguration().getDynAwareOverlapMilliSeconds();

        // Multiplies the first entry's start and end times so they can be compared with the
        // selection value and the millisecond overlap.
        final long epref = 1000l; // TODO : don't hardcode this!
        /*
         * Find the row which is currently configured to be selected:
         */
        boolean out = false;
        for (JRow row : getChildComponents())
        {
            // Rows without a model or without a first entry cannot match.
            if (row.getModel() == null)
                continue;

            if (row.getModel().get(0) == null)
                continue;

            // A row matches if the selection start or end lies strictly between the first entry's
            // start and its end minus the overlap. Example: start 100 and end 160, times 1000,
            // with a 5000 ms overlap give the window 100000 to 155000, which a selection value of
            // 120000 falls into.
            final ArraySonogramModel train = row.getModel().get(0);
            /*
             * Is the selection value inside of this window?
             */
            if (
            // Is the begin inside?
            (selVal > train.getStartEpochTime() * epref &&

            selVal < train.getEndEpochTime() * epref - olMs
            )
                    ||
                    /*
                     * Is the end inside? This is needed because the selection
                     * extent might range out of the current window range
                     */
                    (selVal + getSelectionModel().getExtent() > train
                            .getStartEpochTime()
                            * epref
                            && selVal + getSelectionModel().getExtent() < train
                                    .getEndEpochTime()
                                    * epref
                                    - olMs))
            {
                JScrollPane scrollPan = SonoViewManager.getInstance()
                        .getMainFrame().getScrollpane();

                Rectangle bounds;
                // The row's y is offset by the viewport's current y position before the rectangle
                // is scrolled into view.
                bounds = new Rectangle(row.getX(), row.getY()
                        - (int) scrollPan.getViewport().getViewPosition()
                                .getY(), row.getWidth(), row.getHeight());
                SonoViewManager.getInstance().getMainFrame().getScrollpane()
                        .getViewport().scrollRectToVisible(bounds);

                // Only the first matching row is scrolled to.
                out = true;
                break;
            }
        }
        if (!out)
        {
            /*
             * We have to move the time range model, since the selection window
             * is out of the current rows:
             */
            final BoundedLongRangeModel axismodel = getModel()
                    .getTimeRangeModel();

            // Reached only when no row matched; afterwards the vertical scroll bar returns to the
            // top.
            final long inc = axismodel.getIncrement();

            // Subtracting the remainder rounds selVal down to a multiple of the increment.
            final long remainder = selVal % inc;

            /*
             * Set the time window to start only enough soon, that the selection
             * value at least ranges inside the current range:
             */
            if (childComponents.size() > 2)
            {
                // With more than two rows, hidden ones included, the window starts one increment
                // earlier. Example: increment 60000 and selection 125000 give 120000, or 60000
                // here.
                final long val = selVal - remainder - inc;

                axismodel.setValue(val);
            }
            else
            {
                /*
                 * If there are at most two rows:
                 */
                final long val = selVal - remainder;

                axismodel.setValue(val);
            }
            /*
             * Now set the scrollpane back:
             */
            SonoViewManager.getInstance().getMainFrame().getScrollpane()
                    .getVerticalScrollBar().setValue(0);
        }
    }

    @Override
    protected void onRowDimensionChanged()
    {
    }

    public ArrayList<JRow> getChildComponents()
    {
        // Live list; adjustChildAmount and removeAllChilds change it in place.
        return childComponents;
    }

    @Override
    public void paint(java.awt.Graphics g)
    {
        super.paint(g);
    }
}
