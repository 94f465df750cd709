/*
 * Stacks up to three TraceRenderer rows for one site in a single-column table layout: the Z
 * renderer always gets a row, while the EW and NS renderers get one only when the site has that
 * trace and scaleText is true. The constructor also registers this view with the site through
 * setThreeComp. The update, pick and automatic-calculation hooks are empty here.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.group.Group;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.ui.trace.TraceRenderer.TraceType;

import info.clearthought.layout.TableLayout;

/**
 * View that draws the three components Z, EW, NS of the seismic data of one site
 */
public class ThreeComponentTrace
        extends AbstractTraceView {

    private static final long serialVersionUID = 1L;

    private StationView parentView;

    /**
     * traces
     */
    TraceRenderer zTrace, ewTrace, nsTrace;

    private final boolean compact;

    public ThreeComponentTrace(SiteModel s, CursorTracker ct, StationView xxx, Group<Object> pGroups, String traceLabel1, String traceLabel2,
                               StationView parent, boolean scaleText) {
        // Delegates with compact set to false, so labels still depend on the expand-3-comp
        // setting.
        this(s, ct, xxx, pGroups, traceLabel1, traceLabel2,
                parent, scaleText, false);
    }


    public ThreeComponentTrace(SiteModel s, CursorTracker ct, StationView xxx, Group<Object> pGroups, String traceLabel1, String traceLabel2,
                               StationView parent, boolean scaleText, boolean compact) {
        super(s, ct, xxx);

        this.compact = compact;
        this.parentView = parent;
        s.setThreeComp(this, compact);

        // a single column, one row per component

        final TableLayout layout = new TableLayout();
        // The column is set to fill the width, and each row added below is set to fill, so rows
        // share the height equally.
        layout.insertColumn(0, -1);
        setLayout(layout);

        int row = 0;

        boolean showLabel = true;

        // Only the Z renderer can show a label, and it shows none in compact mode or when the
        // configuration expands three-component views.
        if(compact || HypoLineController.getInstance().configuration.isExpand3Comp())
            showLabel = false;

        this.zTrace = new TraceRenderer(s, ct, xxx, pGroups, traceLabel1, traceLabel2,
                parent, TraceType.TRACE_Z, showLabel, compact);
        layout.insertRow(row, -1);
        // The post-increment places the component in the current row and then moves to the next
        // one, so skipped rows leave no gaps. For example, a site without an EW trace puts NS in
        // row 1.
        this.add(this.zTrace, "0, " + row++);

        this.ewTrace = new TraceRenderer(s, ct, xxx, pGroups, traceLabel1, traceLabel2,
                parent, TraceType.TRACE_EW, false, compact);
        if(s.getTraceEW() != null && scaleText)
        {
            layout.insertRow(row, -1);
            this.add(this.ewTrace, "0, " + row++);
        }

        // Both EW and NS renderers are built even when they are not added to the layout.
        this.nsTrace = new TraceRenderer(s, ct, xxx, pGroups, traceLabel1, traceLabel2,
                parent, TraceType.TRACE_NS, false, compact);
        if(s.getTraceNS() != null&& scaleText) {
            layout.insertRow(row, -1);
            this.add(this.nsTrace, "0, " + row++);
        }
    }

    @Override
    public final void onUpdate() {
        // Nothing to do
    }

    @Override
    public final void onAutomaticCalc2() {
        // Nothing to do
    }

    @Override
    public final void onFirePick() {
        // Nothing to do
    }

    @Override
    protected final void onAutomaticCalc() {
        // Nothing to do
    }
}
