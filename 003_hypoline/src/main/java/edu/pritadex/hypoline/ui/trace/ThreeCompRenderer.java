/*
 * Stacks up to three seismogram trace panels for one station in a single-column TableLayout: the
 * vertical (Z) component always, then the east-west and north-south components when the site model
 * has that trace and horizontal components are opened. The constructor registers this container
 * with the site model as its three-component view before building the children. The inherited
 * analysis hooks are empty here, so calls on this container do not reach the child renderers.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.range.RangeMarkerModel;
import edu.pritadex.hypoline.HypoLineManager;

import info.clearthought.layout.TableLayout;

public class ThreeCompRenderer extends AbstractRenderer {

	private static final long serialVersionUID = 1L;

	private StationView metaView;

	private TraceRenderer traceZ;

	private TraceRenderer traceEW;

	private TraceRenderer traceNS;

	public ThreeCompRenderer(SiteModel siteModel, MouseRenderer mouseRenderer, StationView stationView, RangeMarkerModel<Object> rangeMarkerModel, String chanName, String chanCode, StationView metaView, boolean horizontalOpen) {
		super(siteModel, mouseRenderer, stationView);
		this.metaView = metaView;
		siteModel.setThreeComp(this);

		TableLayout tl = new TableLayout();
		tl.insertColumn(0, -1);

		setLayout(tl);

		// Expanding three components in the config leaves Z visible; otherwise true is passed to
		// the Z renderer's last constructor argument.
		boolean hideZ = !HypoLineManager.INSTANCE.getConfig()
				.isExpand3Comp();

		// Next free TableLayout row; it grows only for panels actually added, so the rows stay
		// contiguous.
		int rownum = 0;

		// layout: Z, then EW and NS if present and opened

		traceZ = new TraceRenderer(siteModel, mouseRenderer, stationView, rangeMarkerModel, chanName, chanCode, metaView, TraceRenderer.TraceType.TRACE_Z, hideZ);
		// A row size of -1 is TableLayout's FILL, so all added rows share the height equally in
		// the single FILL column.
		tl.insertRow(rownum, -1);
		add(traceZ, "0, " + rownum);
		rownum += 1;

		// Built even when not added to the layout, so getTraceEW() returns a renderer that may not
		// be on screen.
		traceEW = new TraceRenderer(siteModel, mouseRenderer, stationView, rangeMarkerModel, chanName, chanCode, metaView, TraceRenderer.TraceType.TRACE_EW, false);
		if (siteModel.getTraceEW() != null && horizontalOpen) {
			tl.insertRow(rownum, -1);
			add(traceEW, "0, " + rownum);
			rownum += 1;
		}

		traceNS = new TraceRenderer(siteModel, mouseRenderer, stationView, rangeMarkerModel, chanName, chanCode, metaView, TraceRenderer.TraceType.TRACE_NS, false);
		if (siteModel.getTraceNS() != null && horizontalOpen) {
			tl.insertRow(rownum, -1);
			add(traceNS, "0, " + rownum);
			rownum += 1;
		}

	}

	/**
	 * Does nothing for this container.
	 */
	@Override
	public void update() {
	}

	public TraceRenderer getTraceZ() {
		return traceZ;
	}

	/**
	 * Replaces the field only; the panel already in the layout stays as it is.
	 */
	public void setTraceZ(TraceRenderer traceZ) {
		this.traceZ = traceZ;
	}

	public TraceRenderer getTraceEW() {
		return traceEW;
	}

	public void setTraceEW(TraceRenderer traceEW) {
		this.traceEW = traceEW;
	}

	public TraceRenderer getTraceNS() {
		return traceNS;
	}

	public void setTraceNS(TraceRenderer traceNS) {
		this.traceNS = traceNS;
	}

	@Override
	public void automaticCalc2() {
	}

	@Override
	protected void calcPeak2Peak() {

	}

	@Override
	public void automaticCalc() {
	}

}
