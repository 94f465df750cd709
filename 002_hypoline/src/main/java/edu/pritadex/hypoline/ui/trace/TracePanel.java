/*
 * Builds the label column shown beside a trace and reacts to mouse clicks on it. The column holds
 * the trace name, a value label showing the current scale, and, for sites without a child, an
 * optional row of PickMarker views; a thin bracket sits at its right edge. Clicks on these labels
 * rescale the traces, make the trace or sensor active, or clear picks by setting them to NaN. A
 * property listener on the site rewrites the value label whenever the site fires "update" or
 * "repaint".
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.nswing.FlatLafUtil;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.NumberUtil;
import edu.pritadex.hypoline.HypoLineConfiguration.HypoLineMode;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.ui.trace.PickMarker.PickKind;
import edu.pritadex.hypoline.ui.trace.StationView.RenderMode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import info.clearthought.layout.TableLayout;

public class TracePanel extends JPanel {
	private static final long serialVersionUID = 1L;


	final SiteModel siteModel;
	final StationView stationView;
	final String traceName;
	
	/**
	 * When non-null, this text is shown in the value label instead of the computed scale text.
	 */
	String overrideText;
	
	final JLabel valueLabel = new JLabel(""); // the label displaying the maximum trace value
	private final JLabel nameLabel = new JLabel("");
	
	/**
	 * Shows at most five fractional digits and drops trailing zeros.
	 */
	DecimalFormat valueFormat = new DecimalFormat("#.#####");

	/**
	 * Decides whether the full trace name is kept and whether the value label shows any text.
	 */
	boolean pickEnabled;

	/**
	 * Selects the Wood-Anderson max value and the nm unit instead of the regular max value and
	 * nm/s.
	 */
	final boolean woodAnderson;
	
	
	
	public TracePanel(String traceName, SiteModel siteModel, StationView stationView, boolean pickEnabled)
	{
		this(traceName, siteModel, stationView, pickEnabled, false);
	}
	
	public TracePanel(String traceName, SiteModel siteModel, StationView stationView, boolean pickEnabled, boolean woodAnderson)
	{
		// Without picking, only the last hyphen-separated part of the name is kept, so "ABC-HHZ"
		// becomes "HHZ". A name without a hyphen is kept whole.
		String trc = pickEnabled ? traceName : traceName.split("-")[traceName.split("-").length-1];	  
		this.traceName = trc;
		this.siteModel = siteModel;
		this.stationView = stationView;
		this.pickEnabled = pickEnabled;
		this.woodAnderson = woodAnderson;
		
		FlatLafUtil.setSizeVariant(valueLabel, "mini");
		valueLabel.setVerticalAlignment(JLabel.BOTTOM);
		valueLabel.setHorizontalAlignment(JLabel.RIGHT);

		// In TableLayout, -1 fills the space and -3 takes the preferred size, so the label panel
		// takes the remaining width and the bracket keeps its preferred width.
		TableLayout layout = new TableLayout(new double[][]{{-1, -3},{-1}});
		this.setLayout(layout);
		
		JPanel labelPanel = new JPanel(new TableLayout(new double[][]{{-1},{-1, -3, -1}})); 
		
		JPanel topPanel = new JPanel(); 
		topPanel.setLayout(new BorderLayout());
		
		// Each hypoline mode gets its own pair of markers. Any other mode leaves the pick panel
		// empty, although the clear-pick listener is still installed.
		if(pickEnabled && siteModel.getChild() == null ) // pick marker panel only for original traces
		{
			JPanel pickPanel = new JPanel(); 
			pickPanel.setLayout(new FlowLayout(FlowLayout.LEFT)); 
			
			if(HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.NETWORK))
			{
				pickPanel.add(new PickMarker(this, PickKind.P, siteModel, stationView));
				pickPanel.add(new PickMarker(this, PickKind.S, siteModel, stationView));				
			}
			else if(HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.ARRAY))
			{
				pickPanel.add(new PickMarker(this, PickKind.Pc, siteModel, stationView));
				pickPanel.add(new PickMarker(this, PickKind.Sc, siteModel, stationView));				
			}
			else if(HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.MAGNITUDE))
			{
				pickPanel.add(new PickMarker(this, PickKind.A, siteModel, stationView));
				pickPanel.add(new PickMarker(this, PickKind.B, siteModel, stationView));				
			}
			topPanel.add(pickPanel, BorderLayout.SOUTH);

			
			pickListener.install(topPanel,  HypoLineController.getInstance());

		}
		

		labelPanel.add(topPanel, "0,0");
		
		nameLabel.setText(this.traceName);
		nameLabel.setHorizontalAlignment(JLabel.RIGHT);
		// Only sites without a child get scale clicks, activation and live value updates. Child
		// sites show no value label and their name only selects the sensor.
		if(siteModel.getChild() == null)
		{
			activateListener.install(nameLabel, HypoLineController.getInstance());
			labelPanel.add(valueLabel, "0, 2");
			scaleListener.install(valueLabel, HypoLineController.getInstance());
			siteModel.addPropertyChangeListener(updateListener);
		}else
		{			

			clickListener.install(nameLabel, HypoLineController.getInstance());
		}
		labelPanel.add(nameLabel, "0, 1");
		this.add(labelPanel, "0, 0");
		
		
		
		// bracket marker at the right edge of the label area
		 this.add(new BracketHandle(), "1, 0");
	}

	
	// draws a bracket along the right edge of the trace panel
	final class BracketHandle extends JComponent {
		private static final long serialVersionUID = 1L;

		private final int inset = 3;
		private final int tick = 2;
		private final int tickLength = 5;
		
		public BracketHandle()
		{
			// The minimum width is 8 pixels; getHeight() is still 0 during construction, so no
			// minimum height is set.
			setMinimumSize(new Dimension(8, getHeight()));
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;

			// vertical line
			g2.drawLine(getWidth() - inset, tick, getWidth() - inset, getHeight() - tick);
			
			// top horizontal tick
			g2.drawLine(getWidth() - inset, tick, getWidth() - inset - tickLength, tick);
			
			// bottom horizontal tick
			g2.drawLine(getWidth() - inset, getHeight() - tick, getWidth() - inset - tickLength, getHeight() - tick);
		}
	}

	
	private edu.pritadex.commons.nswing.ClickAdapter clickListener = new edu.pritadex.commons.nswing.ClickAdapter() {
		
		@Override
		public void clicked(java.awt.event.MouseEvent e)
		{
			// set this trace as active one
			if(e.getButton() == java.awt.event.MouseEvent.BUTTON1) 
			{
				// Only the left button acts; every other button is ignored.
				HypoLineController.getInstance().setActiveSnsId(siteModel.getSns().getID());
				HypoLineController.getInstance().repaintMap();
				HypoLineController.getInstance().app.mainPanel.update();
			}
			else if(e.getButton() == java.awt.event.MouseEvent.BUTTON2) 
			{
			}
		};
	};

	private edu.pritadex.commons.nswing.ClickAdapter scaleListener = new edu.pritadex.commons.nswing.ClickAdapter() {
		
		@Override
		public void clicked(java.awt.event.MouseEvent e)
		{

			// Sonogram rendering has no amplitude scale, so clicks do nothing there.
			if(siteModel.getRenderMode().equals(RenderMode.SONOGRAM))
				return;
			
			
			if(e.getButton() == java.awt.event.MouseEvent.BUTTON3) 
			{
				if(!woodAnderson)
				{
					// The right button doubles the max value and the left button halves it. For
					// example, a max of 100 becomes 200, and the label then shows 400 because the
					// display multiplies by two.
					applyScale(2);
				}else
					applyWoodAndersonScale(2);
			}
			else if(e.getButton() == java.awt.event.MouseEvent.BUTTON1) 
			{
				if(!woodAnderson)
				{
					applyScale(0.5f);
				}else
					applyWoodAndersonScale(0.5f);
			}
		}

		// Copies the new Wood-Anderson value only to pending and updatable sites with the same id;
		// common scaling is not consulted here.
		private void applyWoodAndersonScale(float factor) {
			float newValue = siteModel.getCurrentMaxValueWoodAnderson() * factor;
			siteModel.setCurrentMaxValueWoodAnderson(newValue);
			siteModel.updateRepaint();
			
			for(SiteModel tm : HypoLineController.getInstance().pendingSites)
			{
				if(!(tm.getId() == siteModel.getId()))
					continue;
				tm.setCurrentMaxValueWoodAnderson(newValue);
				tm.updateRepaint();
			}
			
			for(SiteModel tm : HypoLineController.getInstance().updatableSites)
			{
				if(!(tm.getId() == siteModel.getId()))
					continue;
				tm.setCurrentMaxValueWoodAnderson(newValue);
				tm.updateRepaint();
			}
		}

		private void applyScale(float factor) {
			// newValue is computed once before the loops, so each matching site receives the same
			// absolute value instead of being multiplied again.
			float newValue = siteModel.getCurrentMaxValue() * factor;
			siteModel.setCurrentMaxValue(newValue);
			siteModel.updateRepaint();
			
			for(SiteModel tm : HypoLineController.getInstance().pendingSites)
			{
				// With common scaling on, every listed site takes the new value; otherwise only
				// sites with the same id do.
				if(!HypoLineController.getInstance().configuration.isCommonScaling() && tm.getId() != siteModel.getId())
					continue;
				tm.setCurrentMaxValue(newValue);
				tm.updateRepaint();
			}
			
			for(SiteModel tm : HypoLineController.getInstance().updatableSites)
			{
				if(!HypoLineController.getInstance().configuration.isCommonScaling() && tm.getId() != siteModel.getId())
					continue;
				tm.setCurrentMaxValue(newValue);
				tm.updateRepaint();
			}
		}
	};
	

	private edu.pritadex.commons.nswing.ClickAdapter activateListener = new edu.pritadex.commons.nswing.ClickAdapter() {
		
		@Override
		public void clicked(java.awt.event.MouseEvent e)
		{
			// Every button activates and selects the trace. Only the left button sets pOrSActive
			// to true and refreshes the phase selector; any other button sets it to false.
			siteModel.setActiveTrace(true);
			stationView.selectTrace(siteModel);
			stationView.refresh(false);
			if(e.getButton() == java.awt.event.MouseEvent.BUTTON1) 
			{
				siteModel.setpOrSActive(true);
				HypoLineController.getInstance().mainWindow.controls.phaseSelector.update();
			}else
				siteModel.setpOrSActive(false);
			
			HypoLineController.getInstance().mainWindow.infoPanel.update();
			
		}
	};

	private edu.pritadex.commons.nswing.ClickAdapter pickListener = new edu.pritadex.commons.nswing.ClickAdapter() {
		
		@Override
		public void clicked(java.awt.event.MouseEvent e)
		{
			// NaN marks a pick as absent, so the matching PickMarker turns transparent on its next
			// paint.
			if(e.getButton() == java.awt.event.MouseEvent.BUTTON1)// left mouse button -> delete P pick
			{
				if(HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.NETWORK))
				{
					Log.debug(this.getClass(), "Deleting P pick of trace " + traceName);
					siteModel.setpPick(Double.NaN);				
				}					
				else if(HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.ARRAY))
				{	
					siteModel.setpCorr(Double.NaN);
				}else if(HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.MAGNITUDE))
				{
					siteModel.setMagnitude1Pick(Double.NaN);
				}
			}
			else if(e.getButton() == java.awt.event.MouseEvent.BUTTON3) // right: delete S pick
			{
				if(HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.NETWORK))
				{
					Log.debug(this.getClass(), "Deleting S pick of trace " + traceName);
					siteModel.setsPick(Double.NaN);				
				}
				else if(HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.ARRAY))
				{	
					siteModel.setsCorr(Double.NaN);
				}
				else if(HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.MAGNITUDE))
				{	
					siteModel.setMagnitude2Pick(Double.NaN);
				}
			}
			// The station view is refreshed after any button, even one that cleared nothing.
			stationView.refresh(false);
		}
	};
	
	
	private PropertyChangeListener updateListener = new PropertyChangeListener() {
		@Override
		public final void propertyChange(PropertyChangeEvent evt) {
			if(evt.getPropertyName().equals("update") 
					|| evt.getPropertyName().equals("repaint"))
			{
				Log.debug(getClass(), "labelpanel update");
				if(overrideText != null)
					valueLabel.setText(overrideText);
				else
				{
					
					String unit = " [nm/s] ";
					if(woodAnderson)
						unit = " [nm] ";			
					
					if(siteModel.isPolarityFlip())
					{
						// A polarity flip replaces the trailing space with an asterisk, so "
						// [nm/s] " becomes " [nm/s]*".
						unit = unit.substring(0, unit.length()-1);
						unit += "*";
					}
					
					// The displayed value is twice the stored max value.
					float maxValue = (woodAnderson ? siteModel.getCurrentMaxValueWoodAnderson() : siteModel.getCurrentMaxValue()) * 2;
					String sText = "";
			  
			    
					// Zero, negative or NaN values fail this test and show "NaN".
					if(maxValue > 0)
					{
						if(HypoLineController.getInstance().state.pickEnabled && HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineMode.NETWORK))
						{
							sText += "<html>" + valueFormat.format(maxValue) + unit;

							String rgb = Integer.toHexString(ThemeManager.getInstance().theme.getSecondaryTextColor().getRGB());
							// The hex string of getRGB starts with the alpha byte, which is
							// dropped here, so for example "ff808080" becomes "808080" for the
							// HTML font colour.
							rgb = rgb.substring(2, rgb.length());							
							// The second line shows the same amplitude divided by the state's
							// amplitudeDivisor.
							sText += "<br><font color='#"+rgb+"'>" +valueFormat.format(maxValue/HypoLineController.getInstance().state.amplitudeDivisor) + unit
									+ "</font></html>"; 
						}else if(stationView.renderMode.equals(RenderMode.SONOGRAM))
						{
							float samplerate = SuiteManager.INSTANCE.getKnowledgebase().settings.getGlobalSamplerate();
							// Shows the frequency span from samplerate/256 up to samplerate/2. For
							// example, a rate of 100 gives 0.390625 to 50 Hz.
							sText += NumberUtil.format(samplerate/256.0) + "-" + NumberUtil.format(samplerate/2.0) + "[Hz]";
						}
						else 
						{
							sText += valueFormat.format(maxValue) + unit;
						}
						// When picking is disabled for this panel, the computed text is hidden and
						// the label is left blank.
						valueLabel.setText(pickEnabled ? sText : "");
					}else
						valueLabel.setText("NaN");
				}						
			}
		}
	};
}
