/*
 * Draws a depth-section panel: a small house icon, the model name and vP/vS ratio, one coloured
 * band per layer of the current layer set, depth ticks, the label and cursor layers, and a
 * current-depth label; the T key swaps this drawing for a scrolling HTML table of the layers.
 * Layer data comes from the HypoLineController singleton's layer model, and the current depth from
 * the residual grid's gridOffsetX. Keys change the depth, the vP/vS ratio, the top thickness or a
 * layer velocity, then redraw the grid, rebuild the table through updateInfo and repaint the
 * cursors through refreshView. updateInfo also refits the full-bounds height, which
 * setVisibleBounds turns into marker positions.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerSet;
import edu.pritadex.commons.nswing.BaseMouseHandler;
import edu.pritadex.commons.nswing.FlatLafUtil;
import edu.pritadex.commons.nswing.MouseHandler;
import edu.pritadex.commons.resources.ColorRamp;
import edu.pritadex.commons.themes.Theme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.PlotLayer;
import edu.pritadex.commons.util.Formats;
import edu.pritadex.commons.util.Log;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.tools.InfoLabelMouseListener;
import edu.pritadex.hypoline.plotting.PlotMath;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.hypoline.ui.layermodel.LayerModel;
import edu.pritadex.hypoline.ui.layermodel.LayerModelFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;

import info.clearthought.layout.TableLayout;

public final class EpiMapView2 extends EpiMapBase {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Source of the residual grid (epicentre and current depth), the patch view, setSmoothing and
	 * updateStationView.
	 */
	EpiMapController model;
	
	int refractionLayer=0;
    
    /**
     * The 0.05 step is used by the Shift key bindings for the vP/vS ratio, the top layer thickness
     * and layer velocities, not just for depth.
     */
    private final double depthStep=0.05;
    public double zoom;
    /**
     * Wraps infoLabel; it is added to the panel only while showTable is true.
     */
    final JScrollPane scrollPane;
    private JLabel infoLabel;
    
    @Override
	public final void setActive(boolean enable) {
		super.setActive(enable);
	}

	/**
	 * When true, paintComponent draws nothing of its own and the scroll pane fills the panel's
	 * single layout cell.
	 */
	boolean showTable=false;
    
    /**
     * Built on the first paint and reused afterwards; since the field is static, every instance
     * shares the same polygons, given in pixel offsets around the icon's anchor.
     */
    private static Polygon[] arrowShapes=null;
    /**
     * Fixed at ONE, so paintComponent draws only the left plot and cursor and puts depth labels at
     * the right edge; the TWO and SPLIT branches run only if this constant changes.
     */
    private static final int layoutMode = ViewLayout.ONE;
    
    /**
     * Minimum margin in the depth fit of updateInfo: the full height is at least 1.1 times the
     * current depth plus 2.5 km.
     */
    private final double baseDepth=2.5;
    
    /**
     * Registers the key handler, builds the info label inside a vertical-only scroll pane,
     * installs the click handler, binds each cross layer to its marker and resets both label
     * layers. The one-cell TableLayout lets the scroll pane fill the whole panel when T shows it.
     */
    public EpiMapView2(EpiMapController model) {
    	this.model=model;
    	
    	this.addKeyListener(keyHandler);
        
        infoLabel=new JLabel();
        infoLabel.addMouseListener(new InfoLabelMouseListener(this));
        infoLabel.setFocusable(false);
        infoLabel.setRequestFocusEnabled(true);
   	
        javax.swing.JLabel titleLabel = infoLabel;
    	FlatLafUtil.setSizeVariant(titleLabel,"mini");
    	
    	scrollPane=new JScrollPane(infoLabel,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
			private static final long serialVersionUID = 1L;
    	};
    	// 16 pixels per scroll step, so the HTML table moves at a usable speed.
    	scrollPane.getVerticalScrollBar().setUnitIncrement(16);
    	this.setLayout(new TableLayout(new double[][]{{-1},{-1}}));
    	
    	((BaseMouseHandler)clickListener).install(this,HypoLineController.getInstance());
    	
    	((PlotLayer)leftCursor).bindTo(leftMarker);
    	leftCursor.enabled=true;
    	((PlotLayer)rightCursor).bindTo(rightMarker);
    	rightCursor.enabled=true;
    	
    	leftPlot.reset();
    	rightPlot.reset();
    }
    
    
    
	/**
	 * Stores the rectangle and converts the epicentre and current depth into 0..1 marker
	 * fractions, then repaints. leftMarker.x is the epicentre X within the visible width, and
	 * rightMarker.x is the negated epicentre Y within the visible height; both markers' y is the
	 * current depth within the full height. Example: epicentre X 3 with visible x 2 and width 4
	 * gives 0.25; depth 5 with full y 0 and height 10 gives 0.5.
	 */
	@Override
	public final void setVisibleBounds(Rectangle2D.Double visibleBounds) {
		this.visibleBounds=visibleBounds;
    	double epi=model.residualGrid.epicenterX;
    	double epiDepth=model.residualGrid.epicenterY;
    	leftMarker.x=(epi-visibleBounds.x)/visibleBounds.width;
    	leftMarker.y=(model.residualGrid.gridOffsetX-fullBounds.y)/fullBounds.height;
    	// Clamping keeps the cross-hair on the panel when the epicentre is panned out of view.
    	if(leftMarker.x<0.0) {
    		leftMarker.x=0.0;
    	}
    	else if(leftMarker.x>1.0) {
    		leftMarker.x=1.0;
    	}
    	rightMarker.x=(-epiDepth-visibleBounds.y)/visibleBounds.height;
    	if(rightMarker.x<0.0) {
    		rightMarker.x=0.0;
    	}
    	else if(rightMarker.x>1.0) {
    		rightMarker.x=1.0;
    	}
    	
    	rightMarker.y=(model.residualGrid.gridOffsetX-fullBounds.y)/fullBounds.height;
    	
    	repaint();
    }
    
    /**
     * Repaints the left cursor's screen area, then has the patch view recompute its own markers
     * from the current depth.
     */
    public final void refreshView() {
        Rectangle previousRect;
        {
            previousRect=( (PlotLayer)leftCursor).getRepaintBounds(getX(),getY(),getWidth(),getHeight());
            Log.debug(this.getClass(),leftMarker.getX()+" "+leftMarker.getY()+" "+visibleBounds.x+" "+visibleBounds.width+" "+visibleBounds.y+" "+visibleBounds.height);
            repaint((( PlotLayer)leftCursor).getRepaintBounds(getX(),getY(),getWidth(),getHeight()));
            repaint(previousRect);
        }
        
    	((EpiMapBase)model.patchView).setVisibleBounds(((EpiMapBase)(model.patchView)).getVisibleBounds());
        
    }
    
    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        // In table mode, only the child scroll pane shows, and Swing paints it after this method.
        if(!showTable) {
        
            final Theme theme=ThemeManager.getInstance().theme;
            Graphics2D g2 ;
            (g2=(Graphics2D)g).setColor(theme.getBackground());
            // Fills the clip with the theme background, covering whatever super painted.
            g2.fill(g2.getClip());
            Graphics2D canvas=g2;
            EpiMapView2 view=this;
            Theme theme1 = ThemeManager.getInstance().theme;
            int X;
            // The icon anchor is at width/1.618 and 30 pixels down (x=309 on a 500-pixel panel);
            // the translation is undone after the icon.
            canvas.translate(X=(int)(view.getWidth()/1.618),30);
            Color color2;
            // color contrasts with the background and color4 contrasts with color, which gives the
            // icon two tones.
            final Color color = color2=theme1.contrast(theme1.getBackground());
            final Color color4 = theme1.contrast(color2);
            canvas.setColor(color);
            Polygon[] polygons;
            if(arrowShapes!=null) {
                polygons=arrowShapes;
            }
            else {
                int chimneyWidth=Math.max(4,3);
                Polygon roof;
                (roof=new Polygon()).addPoint(17,-13);
                roof.addPoint(0,-20);
                roof.addPoint(-17,-13);
                Polygon wall;
                (wall=new Polygon()).addPoint(-10,-13);
                wall.addPoint(-10,-1);
                wall.addPoint(10,-1);
                wall.addPoint(10,-13);
                Polygon door;
                (door=new Polygon()).addPoint(-5,-1);
                door.addPoint(0,-1);
                door.addPoint(0,-11);
                door.addPoint(-5,-11);
                Polygon window;
                (window=new Polygon()).addPoint(8,-6);
                window.addPoint(3,-6);
                window.addPoint(3,-11);
                window.addPoint(8,-11);
                Polygon chimney;
                (chimney=new Polygon()).addPoint(10,-20);
                chimney.addPoint(10-chimneyWidth,-20);
                chimney.addPoint(10-chimneyWidth,-13);
                chimney.addPoint(10,-13);
                // Wall comes first: the loop fills it in color, then switches to color4, so the
                // door and window land on top of it in the second tone.
                polygons=new Polygon[]{wall,roof,door,window,chimney};
                arrowShapes=polygons;
            }
            
            for(final Polygon p : polygons) {
                canvas.fill(p);
                canvas.setColor(color4);
            }
            canvas.translate(-X,-30);

    		
    		g2.setColor(this.getForeground());
    		
            LayerModel layerModel=HypoLineController.getInstance().layerModel;
            LayerSet layerSet=layerModel.layerSet;
	        
	        String str=layerSet.name;
	        g2.drawString(str,2,2+(int)g2.getFontMetrics().getStringBounds(str,g2).getHeight());
	        
            str="vP/vS="+Formats.format(layerSet.vpVsRatio);
            
            Rectangle2D strBounds=g2.getFontMetrics().getStringBounds(str,g2);
            g2.drawString(str,getWidth()-2-(int)strBounds.getWidth(),2+(int)strBounds.getHeight());
            
        	// Bands start below a 30-pixel header; the depth axis, the cursors and the click
        	// handler use the same offset.
        	int yprev=30;
        	
        	int h=getHeight()-30;
        	((PlotLayer)depthAxis).draw(g2,0,30,getWidth(),h);
        	
        	double dprev=0.0;
        	
        	
        	//draw horizontal line at 0km
        	Stroke stroke=g2.getStroke();
        	// Dashed 2-pixel stroke (10 on, 10 off) for the zero-depth line at y=30; the saved
        	// stroke is restored after the tick marks.
        	g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {10}, 0));
        	g2.drawLine(0,30,getWidth(),30);
        	
        	
        	

	        // For an invalid set, this shows a red notice at mid-height and returns before the
	        // bands, ticks, plots and depth label.
	        if(!layerSet.isValid()) {
	            str="LAYER MODEL INVAlID";
	            g2.setColor(Color.RED);
	            Rectangle2D rectangle=g2.getFontMetrics().getStringBounds(str,g2);
	            g2.setColor(Color.WHITE);
	            g2.fillRect( 
	            		(int)(0.5*(getWidth()-rectangle.getWidth())),getHeight()/2,
	                    (int)rectangle.getWidth(),(int)rectangle.getHeight()
	            );
	            g2.setColor(Color.RED);
	            g2.drawString(str,(int)(0.5*(getWidth()-rectangle.getWidth())),getHeight()/2);
	            return;
	        }
        	else {
    			// Each layer gets a ramp colour by index and a band whose pixel height is its
    			// thickness times h over the full height; the first band uses the model's top
    			// thickness instead. Example: 2 km with h 300 and full height 10 gives 60 pixels.
    			// Bands are filled only while the depth axis has no image.
    			int n=layerSet.layers.size();
				int count=-1;
				boolean isFirstIntervalNotDrawn=true;
				for(Layer L : layerSet.layers) {
					count++;
	        		g2.setColor(ColorRamp.colorAt(count,n-1));
					// A negative thickness ends the list: it fills the rest of the panel when
					// there is no image and stops, with no boundary line or depth label.
					if(L.thickness<0.0) {
						if(( ((ScaledImageLayer)depthAxis).image)==null) {
							g2.fillRect(0,yprev,getWidth(),getHeight()-yprev);
						}
						break;
					}
		        	double depthThicknessOfLayer=(isFirstIntervalNotDrawn)?layerModel.getTopLayerThickness():L.thickness;
		        	int hLayerHeight=(int)( 1.0*depthThicknessOfLayer*h/getFullBounds().getHeight());
		        	if(( ((ScaledImageLayer)depthAxis).image)==null) {
		        		g2.fillRect(0,yprev,getWidth(),hLayerHeight);
		        	}
		        	yprev+=hLayerHeight;
		        	

					// dprev is the cumulative depth printed at each band's lower boundary.
					dprev+=depthThicknessOfLayer;
					
					//draw horizontal line at each layer
		        	g2.setColor(Color.BLACK);
		        	g2.drawLine(0,yprev,getWidth(),yprev);
		        	//draw right depth values (in km)
					String str1=String.format("%.2f km",dprev);
					Rectangle2D rectDepth=g2.getFontMetrics().getStringBounds(str1,g2);
					if(layoutMode!=ViewLayout.SPLIT) {
						g2.drawString(str1,getWidth()-(int)rectDepth.getWidth()-2,yprev-2);
					}
					else {
						g2.drawString(str1,(getWidth()-(int)rectDepth.getWidth())/4,yprev-2);
					}
					isFirstIntervalNotDrawn=false;
    			}
        	}
        	
        	//depth ticks [km] along the left edge
        		{
                    // Tick spacing dkm is about a quarter of the full height, cut to one
                    // significant digit. Example: a full height of 47 gives base
                    // int(0.75+11.75)=12, which the loop turns into base 1 with order 10, so ticks
                    // fall every 10 km.
                    double dd=0.0;
                    int baseOrder=1;
                    int base=(int)(0.75+((EpiMapBase)view).getFullBounds().height/4.0);
                    for(;base>9;baseOrder*=10) {
                        base/=10;
                    }
                    
                    int dkm=Math.max(baseOrder*base,1);
                    int dy=(int)(dkm*(view.getHeight()-30)/((EpiMapBase)view).getFullBounds().height);
                    int y=dy+30;
                    g2.setColor(Color.BLACK);
                    g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
                    // The loop counter is in kilometres and steps by dkm while it stays below the
                    // full height; each tick is a 20-pixel line at the left edge with its km label
                    // above it.
                    for(int decameterCount=dkm;decameterCount<getFullBounds().getHeight(); decameterCount+=dkm) {
                        if(decameterCount>dd+0.5*dkm) {
                            g2.drawString(decameterCount+"km",2,y-2);
                            g2.drawLine(0,y,20,y);
                        }
                        y+=dy;
                         
                    }
        		}
        	
        	
        	// Restores the stroke saved before the dashed zero line.
        	g2.setStroke(stroke);
        	
	        // Label layers are drawn from the panel top, while cursors start below the 30-pixel
	        // header, matching the marker fractions measured below it.
	        switch(layoutMode) {
	        case ViewLayout.ONE:
	        	((  PlotLayer   )leftPlot).draw(g2,0,0,getWidth(),h);    //draw left on the whole panel
	        	((  PlotLayer )leftCursor).draw(g2,0,30,getWidth(),h);    //draw left on the whole panel
	        	break;
	        case ViewLayout.TWO:    //draw right on the whole panel
	        	((  PlotLayer  )rightPlot).draw(g2,0,0,getWidth(),h);
	        	((  PlotLayer)rightCursor).draw(g2,0,30,getWidth(),h);
	        	break;
	        case ViewLayout.SPLIT:  //draw left and right on half of the panel each
	        	((   PlotLayer )leftPlot).draw(g2,0,0,getWidth()/2,h);
	        	((   PlotLayer)rightPlot).draw(g2,getWidth()/2,30,getWidth()/2,h);
	        	((   PlotLayer )leftCursor).draw(g2,0,0,getWidth()/2,h);
	        	((   PlotLayer)rightCursor).draw(g2,getWidth()/2,30,getWidth()/2,h);
	        	break;
	        }
	        g2.setColor(Color.BLACK);
	        if(layoutMode==ViewLayout.SPLIT) {
	        	g2.drawLine(getWidth()/2,0,getWidth()/2,getHeight());
	        }
	        
	        //Label at bottom-right corner:
	        String depthLabel = ("Cur. depth "+"%.2f".formatted(model.residualGrid.gridOffsetX)+"km");
	        Rectangle2D rect=g2.getFontMetrics().getStringBounds(depthLabel,g2);
	        
	        // Semi-transparent white box (alpha 200) behind the bottom-right depth label, so the
	        // label stays readable over the bands.
	        g2.setColor(new Color(255,255,255,200));
	        g2.fillRect(getWidth()-(int)rect.getWidth(),getHeight()-22,(int)rect.getWidth(),14);
	        g2.setColor(Color.BLACK);
	        g2.drawString(depthLabel, getWidth()-(int)rect.getWidth(), getHeight()-10);
	
        }      	
        
    }
	
    /**
     * Rebuilds the HTML info text from the current layer model, fits the full height to the layers
     * and the depth, reapplies the visible bounds and asks the controller to update the station
     * view. Call it after any change to the layer set or the depth, so the table, markers and
     * depth scale agree.
     */
    public final void updateInfo() {
        String str = "<html>";
        
        LayerModel layerModel=HypoLineController.getInstance().layerModel;
        LayerSet layerSet=layerModel.layerSet;
        
        str+="<strong>Model "+layerModel.getModelIndex()+ ": "+ layerSet.name+"</strong><br> v<sub>P</sub>/v<sub>S</sub>: "+ Formats.format(layerSet.vpVsRatio)+"<br>";
        // Starts at 2.5 and adds each positive thickness: layers of 3 and 4 km over an infinite
        // half-space give 9.5 km.
        double dDepth = baseDepth;
        int i=0;
        
        
        str+="<table>";
        	//table
        		str+="<tr align=\"CENTER\"><th>layer</th><th>thickness</th><th>v<sub>P</sub></th><th>type</th></tr>";
        		str+="<tr align=\"CENTER\"><th></th><th>[km]</th><th>[km/s]</th><th></th></tr>";
        	    
        		while(i<layerSet.layers.size()) {
        			Layer L;
        			if((L=layerSet.layers.get(i)).thickness>0.0) {
        				dDepth+=L.thickness;
        			}
        			// A non-positive thickness shows as inf., and an Unknown wave type leaves its
        			// cell empty.
        			str+=String.format(rowFormat,
        					(i+1),
        					(  L.thickness>0.0 ? String.format("%.2f",L.thickness) : "inf."  ),
        					L.velocity,
        					L.waveType==Layer.WaveType.Unknown ? "" : L.waveType.name()	
        					);
        			i++;
        		}
        	
        str+="</table>";
        
        str+="<br>";
        
        str+="Current depth [km]: "+("%.2f".formatted(model.residualGrid.gridOffsetX))+"<br>";
        str+="Refraction layer: "+refractionLayer ;
        str+="</html>";
        
        infoLabel.setText(str);
        
        
        //fit the full bounds to the layer model and the current depth
        double newBaseDepth = 1.1*model.residualGrid.gridOffsetX+baseDepth;
        
        // Example: depth 10 km with dDepth 9.5 gives max(9.5, 11+2.5) = 13.5 km of full height.
        newBaseDepth=Math.max(dDepth,newBaseDepth);
		this.getFullBounds().height=newBaseDepth;
		// Reapplying the bounds recomputes the markers' y fractions against the new full height.
		this.setVisibleBounds(this.getVisibleBounds()); //to refresh view
		
        model.updateStationView();

    }
    
    /**
     * Integer constants for the drawing layouts; values returns a copy, so callers cannot change
     * the shared array.
     */
    static final class ViewLayout {
    	public static final int ONE=1;
    	public static final int TWO=2;
    	public static final int SPLIT=3;
    	private static final int[] modes={ONE,TWO,SPLIT};
    	
    	public static int[] values() {
    		return modes.clone();
    	}
    }
    

	
	private static final Font font=new Font("Arial",0,12);	

    /**
     * Columns: one-based index, thickness text, velocity to two decimals, wave type name.
     */
    private String rowFormat="<tr align=\"CENTER\"><td>%2d</td><td>%s</td><td>%.2f</td><td>%s</td></tr>";
	
	private final MouseHandler clickListener=new MouseHandler() {

		// A left click sets both markers' y from the click height below the 30-pixel header. It
		// then passes leftMarker.getY() times (full height minus full y) to setSmoothing and
		// refreshes the cursors and the table.
		public final void mousePressed( MouseEvent e) {
			if(e.getButton()==MouseEvent.BUTTON1) {
				Point point=new Point(e.getX(),e.getY()-30);
				leftMarker.setRelativeY(point.y,getHeight()-30);
				rightMarker.setRelativeY(point.y,getHeight()-30);
				model.setSmoothing((float)(leftMarker.getY()*(fullBounds.height-fullBounds.y)));
				refreshView();
				updateInfo();
			}
		}
	};
	private KeyListener keyHandler=new KeyListener(){
		@Override
		public final synchronized void keyPressed(KeyEvent ev) {
			LayerSet set=HypoLineController.getInstance().layerModel.layerSet;
			float curDepthX=model.residualGrid.gridOffsetX;
			
			switch (ev.getKeyCode()) {
			case KeyEvent.VK_PAGE_UP:
				System.out.println(depthStep+" "+set.vpVsRatio);
				if(ev.isShiftDown()) {
					// Shift+PgUp raises vP/vS by 0.05, or by 0.025 while the ratio is 0.49 or
					// less.
					HypoLineController.getInstance().layerModel.layerSet.vpVsRatio+=(set.vpVsRatio>0.49) ? depthStep : 0.5*depthStep;
					HypoLineController.getInstance().layerModel.fireChanged();
				}
				break;
			case KeyEvent.VK_PAGE_DOWN:
				if(ev.isShiftDown()) {
					// The decrease is skipped if a full step would go below zero; at 0.51 or less
					// the step is halved.
					if(HypoLineController.getInstance().layerModel.layerSet.vpVsRatio-depthStep>=0.0) {
						HypoLineController.getInstance().layerModel.layerSet.vpVsRatio-=(set.vpVsRatio<=0.51) ? 0.5*depthStep : depthStep;
						HypoLineController.getInstance().layerModel.fireChanged();
					}
				}
				break;
			case KeyEvent.VK_UP:
				if(ev.isShiftDown()) {
					// Shift+Up adds 0.05 km to the first layer's thickness; the layer model's
					// listeners are notified either way.
					if(HypoLineController.getInstance().layerModel.layerSet.layers.get(0).thickness+depthStep>=0.0) {
						HypoLineController.getInstance().layerModel.layerSet.layers.get(0).thickness+=depthStep;
					}
					HypoLineController.getInstance().layerModel.fireChanged();
				}
				else {
					// Without Shift, the depth steps through PlotMath.adjustByStep, with Ctrl
					// passed as its last flag, and is kept at zero or above.
					float newDepth = PlotMath.adjustByStep(curDepthX,false,ev.isControlDown());
					newDepth = newDepth < 0.0f ? 0.0f : newDepth;
					model.residualGrid.setGridOffset(newDepth);
				}
				break;
			case KeyEvent.VK_DOWN:
				if(ev.isShiftDown()) {
					if(HypoLineController.getInstance().layerModel.layerSet.layers.get(0).thickness-depthStep>=0.0) {
						HypoLineController.getInstance().layerModel.layerSet.layers.get(0).thickness-=depthStep;
					}
					HypoLineController.getInstance().layerModel.fireChanged();
				}
				else {
					float newDepth = PlotMath.adjustByStep(curDepthX,true,ev.isControlDown());
					model.residualGrid.setGridOffset(newDepth);
				}
				break;
			case KeyEvent.VK_LEFT:
				// Ctrl selects the second layer when there are at least two, otherwise the first.
				int I=0;
				if(ev.isControlDown()) {
					if(HypoLineController.getInstance().layerModel.layerSet.layers.size()>1) {
						I=1;
					}
				}
				if(ev.isShiftDown()) {
					if(HypoLineController.getInstance().layerModel.layerSet.layers.get(I).velocity-depthStep>=0) {
						// The velocity drops by 0.05, or by 0.025 at 0.51 or less, and only if a
						// full step stays non-negative.
						HypoLineController.getInstance().layerModel.layerSet.layers.get(I).velocity-=(set.layers.get(I).velocity<=0.51) ? 0.5*depthStep : depthStep;
					}
					HypoLineController.getInstance().layerModel.fireChanged();
				}
				else {
					// Without Shift, the depth moves to the adjacent tick from
					// PlotMath.roundToTick and is kept at zero or above.
					float newOffset = PlotMath.roundToTick(curDepthX,false);
					newOffset = newOffset < 0.0f ? 0.0f : newOffset;
					model.residualGrid.setGridOffset(newOffset);
				}
				break;
			case KeyEvent.VK_RIGHT:
				int i=0;
				if(ev.isControlDown()) {
					if(HypoLineController.getInstance().layerModel.layerSet.layers.size()>1) {
						i=1;
					}
				}
				if(ev.isShiftDown()) {
					HypoLineController.getInstance().layerModel.layerSet.layers.get(i).velocity+=(set.layers.get(0).velocity<0.49) ? 0.5*depthStep : depthStep;
					HypoLineController.getInstance().layerModel.fireChanged();
				}
				else {
					float newOffset = PlotMath.roundToTick(curDepthX,true);
					model.residualGrid.setGridOffset(newOffset);
				}
				break;
			// Digit keys on either keyboard row select layer models 0 to 9.
			case KeyEvent.VK_NUMPAD0:
			case KeyEvent.VK_0:
				HypoLineController.getInstance().layerModel.selectModel(0);
				break;
			case KeyEvent.VK_NUMPAD1:
			case KeyEvent.VK_1:
				HypoLineController.getInstance().layerModel.selectModel(1);
				break;
			case KeyEvent.VK_NUMPAD2:
			case KeyEvent.VK_2:
				HypoLineController.getInstance().layerModel.selectModel(2);
				break;
			case KeyEvent.VK_NUMPAD3:
			case KeyEvent.VK_3:
				HypoLineController.getInstance().layerModel.selectModel(3);
				break;
			case KeyEvent.VK_NUMPAD4:
			case KeyEvent.VK_4:
				HypoLineController.getInstance().layerModel.selectModel(4);
				break;
			case KeyEvent.VK_NUMPAD5:
			case KeyEvent.VK_5:
				HypoLineController.getInstance().layerModel.selectModel(5);
				break;
			case KeyEvent.VK_NUMPAD6:
			case KeyEvent.VK_6:
				HypoLineController.getInstance().layerModel.selectModel(6);
				break;
			case KeyEvent.VK_NUMPAD7:
			case KeyEvent.VK_7:
				HypoLineController.getInstance().layerModel.selectModel(7);
				break;
			case KeyEvent.VK_NUMPAD8:
			case KeyEvent.VK_8:
				HypoLineController.getInstance().layerModel.selectModel(8);
				break;
			case KeyEvent.VK_NUMPAD9:
			case KeyEvent.VK_9:
				HypoLineController.getInstance().layerModel.selectModel(9);
				break;
			case KeyEvent.VK_F1:
				// Alt+F1 shows the master-event legend instead of the layers legend.
				if(ev.isAltDown()) {
					Legend.showLegend(Legend.WindowName.MASTEREVENT);
					break;
				}
				Legend.showLegend(Legend.WindowName.LAYERS);
				break;
			case KeyEvent.VK_F2:
				Legend.showTodoNotice(Legend.WindowName.LAYERS);
				break;
			case KeyEvent.VK_L:
				LayerModelFrame modelFrame;
				(modelFrame=HypoLineController.getInstance().mainWindow.getLayerModelFrame()).setVisible(!modelFrame.isVisible());
				break;
			case KeyEvent.VK_I:
				EpiMapView2 view=EpiMapView2.this;
				JPanel panel = new JPanel(new TableLayout(new double[][]{{-3,10,-1},{-1}}));
				panel.add(new JLabel("New epi depth [km]"),"0,0");
				JSpinner spinner = null;
				(spinner=new JSpinner()).setModel(new SpinnerNumberModel(Double.valueOf(view.model.residualGrid.gridOffsetX),0.0,null,1.0));
				panel.add(spinner,"2,0");
				if(JOptionPane.showConfirmDialog(HypoLineController.getInstance().app.frame,
						panel,"Choose accurate epidepth",-1)==JOptionPane.OK_OPTION) {
					view.model.setSmoothing(((Double)spinner.getValue()).floatValue());
				}

				break;
			case KeyEvent.VK_T:
				 EpiMapView2 view1=EpiMapView2.this;
				 EpiMapView2 view2= view1;
				 // T flips table mode: it clears the children, adds the scroll pane into cell 0,0
				 // when showing, then relays out and repaints.
				 view1.showTable=!view1.showTable;
				 view2.removeAll();
				 if(view2.showTable) {
				 view2.add(view2.scrollPane,"0,0");
				 }
				 view2.revalidate();
				 view2.repaint();
				break;
			default:
				// Returning here skips the redraw and refresh for keys this handler does not use.
				return;
			}
			model.residualGrid.redrawGrid();
			updateInfo();
			refreshView();
		}
		@Override
		public final synchronized void keyReleased(KeyEvent ev) {
			 
		}
		@Override
		public final void keyTyped(KeyEvent ev) {
			 
		}
		
	};

	
}
