/*
 * Builds a stacked view of several array sites and derives picks from it. onUpdate turns each
 * site's P or S correction into a time shift relative to the earliest site. It then fetches,
 * demeans and bandpass filters each shifted window and averages them into the stack.
 * onAutomaticCalc estimates inter-site lags with LagEstimator, writes them back as corrections and
 * reruns onUpdate. onAutomaticCalc2 runs FilterPicker5 on the stack and copies the picks back to
 * every aligned site. The fields offsets, stackSeries, sampleCount2 and pickTime are shared
 * between these steps, so onUpdate must run before the picker or painting use the stack.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.data.TraceSource;
import edu.pritadex.commons.model.TimeSeries;
import edu.pritadex.commons.nswing.MouseDispatcher;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.PlotPanel;
import edu.pritadex.commons.ui.plot.TracePlot;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.TimeUtil;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.ensemble.FilterPicker5;
import edu.pritadex.hypoline.plotting.PlotMath;
import edu.pritadex.hypoline.ui.arraybeamprocessing.LagEstimator;
import edu.pritadex.sonoview.filter.BandpassFilter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Trace view showing the aligned traces of several array sites together
 * with their stack.
 * 
 * 
 */
public final class ArrayTraceView extends TraceRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Read once at construction. It is used as the fetch rate, as the stack's rate, as the
	 * picker's sample interval and to convert sample indices to seconds.
	 */
	private float samplerate2 = SuiteManager.INSTANCE.getKnowledgebase().config.getGlobalSamplerate();

	private TracePlot siteTraces[];
	private TracePlot stackTrace; 

	private final List<SiteModel> sites;

	/**
	 * Selects whether this view aligns, stacks and picks on the P corrections and picks or on the
	 * S ones.
	 */
	private final boolean pWave;

	/**
	 * After onUpdate, holds the seconds each site lags the earliest site. NaN marks a site without
	 * a correction, which is then left out of the stack and of pick propagation. Inside
	 * onAutomaticCalc it briefly holds lags in samples instead.
	 */
	private double[] offsets;
	private int sampleCount2;
	private TimeSeries stackSeries;
	/**
	 * Absolute time of the last automatic P pick on the stack; it stays 0.0 until onAutomaticCalc2
	 * finds one, and paintComponent draws it as the pick line.
	 */
	private double pickTime;

	public 
	ArrayTraceView ( SiteModel site, CursorTracker viewState, PlotPanel linkedView, 
			TraceSource<Object> trp, 
			String snfc, String rnfc, StationView stnView, List<SiteModel> sites, final boolean pWave ) {
	
		super( site, //
				viewState, //
				linkedView, trp, snfc, rnfc, stnView );
		
		this.sites = sites;
		this.pWave = pWave;
		// Both arrays are indexed like sites and sized once, so the list must keep its length for
		// the life of the view.
		offsets = new double[ sites.size() ];
		siteTraces = new TracePlot[ sites.size() ];
		( (MouseDispatcher) super.mouseListener ).addView( this );
	}

	@Override
	public final void 
	onUpdate () {
		// collect the time shifts of all sites
		double minimalOffset = Integer.MAX_VALUE;
		for ( int site = 0; site < offsets.length; site++ ) {
			if ( pWave )
				offsets[ site ] = sites.get( site ).getpCorr();
			else
				offsets[ site ] = sites.get( site ).getsCorr();

			if ( !Double.isNaN( offsets[ site ] ) && offsets[ site ] < minimalOffset ) {
				minimalOffset = offsets[ site ];
			}
		}
		//adjust so that minimal offset (i.e. at the earliest site) is zero and others are positive
		double[] tmp = new double[ offsets.length ];
		for ( int k = 0; k < offsets.length; k++ ) {
			tmp[ k ] = offsets[ k ];
			offsets[ k ] -= minimalOffset;		
		}
		for ( int site = 0; site < offsets.length; site++ ) {
			if ( pWave )
				sites.get( site ).setpCorr( tmp[ site ] );
			else
				sites.get( site ).setsCorr( tmp[ site ] );
		}
		float max = -Float.MAX_VALUE;
		float sum[] = new float[ 0 ];
		int stackCount = 0;
		for ( int k = 0; k < sites.size(); k++ ) {
			if ( !Double.isNaN( offsets[ k ] ) ) {
				siteTraces[ k ] = new TracePlot();

				// Each window starts later by the site's relative offset, so arrivals line up with
				// the earliest site. Only one trace name is requested, so element 0 is the only
				// series used.
				TimeSeries model = super.traceProvider.getTraces(
				//
						site.getStart() + offsets[ k ], site.getStart() + offsets[ k ] + site.getLength(), //
						samplerate2, //
						new String[] { sites.get( k ).getTraceName( super.traceType ) }
				//
				)[ 0 ];
				// The mean is removed before filtering so a constant level does not bias the
				// stack.
				model.setSamples( MathUtil.demean( model.getSamples() ) );

				//bandpass filter the data
				BandpassFilter seriesFilter = new BandpassFilter( model );
				seriesFilter.setBand(//
						sites.get( k ).getFl(), //
						sites.get( k ).getFu() //
				);
				model.setSamples( seriesFilter.getSamples() );

				Log.debug( this.getClass(),
						"ArrayModeLength: " + site.getLength() + " samples: " + model.getSamples().length + " "
								+ sites.get( k ).getTraceName( super.traceType ) + " " + site.getStart() );

				siteTraces[ k ].setSeries( seriesFilter );

				//every trace is scaled by its current maximum value
				float maxTrace = sites.get( k ).getCurrentMaxValue();

				if ( maxTrace > max )
					max = maxTrace;
				siteTraces[ k ].scale = 1 / maxTrace;

				// The first stacked trace fixes the stack length. Longer traces are cut to it, and
				// shorter ones add only the samples they have.
				if ( sum.length == 0 )
					sum = new float[ model.getSamples().length ];	
				float[] modelSamples = model.getSamples();
				for ( int i = 0; i < modelSamples.length && i < sum.length; i++ ) {
					sum[ i ] += modelSamples[ i ];
				}
				stackCount++;
			}
			else {
				siteTraces[ k ] = null;
			}
		}
		// Averages over the stacked sites; when none were stacked, sum is empty and this does
		// nothing.
		for ( int i = 0; i < sum.length; i++ )
			sum[ i ] = sum[ i ] / stackCount;

		stackTrace = new TracePlot();
		stackSeries = new TimeSeries();
		stackSeries.setSamples( sum );
		stackSeries.sampleRate = samplerate2;
		sampleCount2 = stackSeries.getSamples().length;
		stackTrace.setSeries( stackSeries );
		stackTrace.scale = 1 / max;

		repaint();
	}

	@Override
	public final void 
	onAutomaticCalc2() {
		
		// stackSeries is only set by onUpdate, which must have run first.
		float[] samples = stackSeries.getSamples();
		if ( samples.length > 1 ) {
			FilterPicker5 fp5 = new FilterPicker5();

			fp5.process( 1.0 / samplerate2, samples, 0 );

			//check whether an S pick already exists at any site
			boolean hasSpick = false;
			for ( int site = 0; site < sites.size(); site++ ) {
				if ( !Double.isNaN( sites.get( site ).getsPick() ) ) {
					hasSpick = true;
					break;
				}
			}
			// Without picker output, the correction of the last active site in the list becomes
			// the pick. The pick is only written when that phase matches this view, and min
			// starting at -1 skips the case where no such correction exists.
			if ( fp5.picks.size() == 0 ) {
				//use the correction of the last active site (either P or S) as estimate for the P or S pick
				double min = -1;
				boolean P = true;
				for ( SiteModel model : sites ) {
					if ( model.isActiveTrace() ) {
						if ( model.ispOrSActive() && !Double.isNaN( model.getpCorr() ) ) {
							min = model.getpCorr();
							P = true;
						}
						else if ( !model.ispOrSActive() && !Double.isNaN( model.getsCorr() ) ) {
							min = model.getsCorr();
							P = false;
						}
					}
				}

				if ( min >= 0 ) {
					for ( int site = 0; site < sites.size(); site++ ) {
						if ( !Double.isNaN( offsets[ site ] ) ) {
							if ( P && pWave )
								sites.get( site ).setpPick( min + offsets[ site ] );
							else if ( !P && !pWave )
								sites.get( site ).setsPick( min + offsets[ site ] );
						}
					}
				}
			}
			else {
				for ( int k = 0; k < fp5.picks.size(); k++ ) {
					double damping, 
						pickTime;
					double[] bounds;
					// A pick's bounds are two sample indices; its time is their midpoint and its
					// uncertainty their half width. Example: bounds 100 and 120 at 100 Hz give
					// start plus 1.1 s with 0.1 s uncertainty.
					if ( ( bounds = fp5.picks.get( k ).bounds ).length == 2 ) {
						pickTime = this.site.getStart() + ( bounds[ 0 ] + bounds[ 1 ] ) / 2 / samplerate2;
						damping = ( bounds[ 1 ] - bounds[ 0 ] ) / 2 / samplerate2;

						// The first picker result is taken as P, and the second as S only if no
						// site has an S pick yet.
						if ( k == 0 ) {//P
							Log.info( getClass(), "Automatic P pick on stack " + bounds[ 0 ] + " " + bounds[ 1 ] + " "
									+ TimeUtil.formatTime( pickTime ) );
							for ( int site = 0; site < sites.size(); site++ ) {
								if ( !Double.isNaN( offsets[ site ] ) ) {
									this.pickTime = pickTime;
									sites.get( site ).setpPick( pickTime + offsets[ site ] );

									//prevent S pick being before P pick
									if ( sites.get( site ).getsPick() <= sites.get( site ).getpPick() )
										sites.get( site ).setsPick( Double.NaN );

									sites.get( site ).setPUncertainty( damping );
								}
							}
						}
						else if ( k == 1//S 
								&& !hasSpick//only if no S has been picked yet
								) {
							Log.info( getClass(), "Automatic S pick on stack " + bounds[ 0 ] + " " + bounds[ 1 ] + " "
									+ TimeUtil.formatTime( pickTime ) );
							for ( int site = 0; site < sites.size(); site++ ) {
								if ( !Double.isNaN( offsets[ site ] ) ) {
									sites.get( site ).setsPick( pickTime + offsets[ site ] );
									sites.get( site ).setSUncertainty( damping );
								}
							}
						}
					}
				}
			}
			//now things might have changed and need repainting
			HypoLineController.getInstance().mainWindow.pickPanel.refresh();
		}
		
	}

	@Override
	public final void 
	onAutomaticCalc () {
		
		// The last active site in list order decides the phase. Lags are estimated only when that
		// phase matches this view's pWave.
		boolean P = true;
		for ( SiteModel model : sites ) {
			if ( model.isActiveTrace() ) {
				if ( model.ispOrSActive() && !Double.isNaN( model.getpCorr() ) ) {
					P = true;
				}
				else if ( !model.ispOrSActive() && !Double.isNaN( model.getsCorr() ) ) {
					P = false;
				}
			}
		}
		if ( pWave && P || !pWave && !P ) {
			ArrayList<float[]> traces = new ArrayList<>();
			for ( SiteModel model : sites ) {
				traces.add( model.getCurrentZoomZTrace().getSamples() );
			}
			//calculate offsets in samples
			offsets = LagEstimator.estimateDelays( traces );
			// The window centre is the fallback base, used only if no active site has a correction
			// for its selected phase.
			double base = site.getStart() + site.getLength() / 2.0;

			for ( SiteModel model : sites ) {
				if ( model.isActiveTrace() ) {
					if ( model.ispOrSActive() && !Double.isNaN( model.getpCorr() ) ) {
						base = model.getpCorr();
					}
					else if ( !model.ispOrSActive() && !Double.isNaN( model.getsCorr() ) ) {
						base = model.getsCorr();
					}
				}
			}
			
			// Example: base 20.0 s and a lag of 25 samples at 100 Hz give a correction of 20.25 s.
			for ( int k = 0; k < offsets.length; k++ ) {
				if ( pWave && P )
					sites.get( k ).setpCorr( base + offsets[ k ] / samplerate2 );
				else if ( !pWave && !P )
					sites.get( k ).setsCorr( base + offsets[ k ] / samplerate2 );
			}

			for ( SiteModel s : HypoLineController.getInstance().siteModels ) {
				s.updateRepaint();
			}

			HypoLineController.getInstance().mainWindow.primaryPanel.refreshView();
			HypoLineController.getInstance().mainWindow.secondaryPanel.refreshView();
			//alignment has changed. Update display and stacked plot.
			onUpdate();
		}
	}

	@Override
	public final void paintComponent ( Graphics gx ) {
		getDefaultStyle().backgroundColor = ThemeManager.getInstance().theme.getBackground();		
		super.paintComponent( gx );
		
		double xs;
		Graphics2D g2d = (Graphics2D) gx.create();

		// A value of 2 hides the site traces and 0 hides the stack; any other value shows both.
		if ( site.getShowStacked() != 2 ) {
			int k = 0;
			for ( TracePlot t : siteTraces ) {
				if ( t != null ) {
					// The first site uses the primary trace colour; site k uses theme trace colour
					// k - 1.
					t.color = ( k == 0 ) ? ThemeManager.getInstance().theme.getPrimaryTraceColor() : ThemeManager.getInstance().theme.getTraceColor( k - 1 );					
					t.scale = 1 / (float) sites.get( k ).getCurrentMaxValue();
					t.draw( g2d, new Rectangle2D.Double( plotX, plotY, plotWidth, plotHeight ) );
				}
				k++;
			}
		}

		if ( site.getShowStacked() != 0 ) {
			stackTrace.color = Color.BLACK;
			stackTrace.draw( g2d, new Rectangle2D.Double( plotX, plotY, plotWidth, plotHeight ) );
		}
		// Half a sample's width in pixels, so the line sits at the start of the pick sample.
		// Example: plotWidth 500 and 251 samples give 1.0 pixel.
		double deltaX = (double) plotWidth / ( ( sampleCount2 - 1 ) ) / 2;
		//Pick line
		xs = MathUtil.rescale(
				PlotMath.scaledDifference( pickTime, site.getStart(), samplerate2 ), 0,
				sampleCount2 - 1, plotX, plotWidth + plotX );
		int xx = (int) ( xs - deltaX );
		{
			g2d.setColor ( ThemeManager.getInstance().theme.getPickLineColor() );

			g2d.drawLine( xx, 0, xx, getHeight() );
		}
		g2d.dispose();
	}

}
