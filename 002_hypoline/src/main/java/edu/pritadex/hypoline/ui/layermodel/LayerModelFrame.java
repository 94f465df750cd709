package edu.pritadex.hypoline.ui.layermodel;

import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.hypoline.ui.ManagedWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Top-level window of the layer model editor, holding the station panel,
 * the layer model editor panel and the layer graph.
 */
public class LayerModelFrame extends JFrame implements ManagedWindow
{
  private static final long serialVersionUID = 1L;

  /** Station panel. */
  public  final StationPanel stationPanel;

  /** Layer model editor panel. */
  public  final LayerModelPanel editorPanel;

  /** Layer model graph panel. */
  public  final LayerGraph graphPanel;
  
  /**
	 * Constructor.
	 */
	public LayerModelFrame()
	{
	  super("Layer Model Editor");

    // Hiding rather than disposing keeps the frame and its panels for later reuse.
    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    setMinimumSize(new Dimension(800, 600));
    setPreferredSize(new Dimension(800, 600));

    SwingUtil.register(this, ManagedWindow.class);
    
    this.stationPanel = new StationPanel(this);
    this.editorPanel  = new LayerModelPanel();
    this.graphPanel   = new LayerGraph();

    // this panel is simply to get the border around the graph
    final JPanel tmpPanel = new JPanel();
    tmpPanel.setBorder(BorderFactory.createEtchedBorder());
    tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.LINE_AXIS));
    tmpPanel.add(this.graphPanel);

    final JPanel contentPanel = new JPanel();

    // add panel to content pane
    getContentPane().add(contentPanel);
    
    contentPanel.setLayout(new ThreePaneLayout());
    // The order of these adds matters. ThreePaneLayout places children by index: 0 station panel,
    // 1 editor, 2 graph.
    contentPanel.add(this.stationPanel);
    contentPanel.add(this.editorPanel);
    contentPanel.add(tmpPanel);
    
    pack();
	}
	
  /**
   * Lays out exactly three children by index and ignores names and constraints. Minimum and
   * preferred sizes are fixed.
   */
  final class ThreePaneLayout implements LayoutManager
  {
    private LayerModelFrame frame;

    ThreePaneLayout()
    {
      this.frame = LayerModelFrame.this;
    }

    @Override
    public final void addLayoutComponent(String name, Component component)
    {
    }

    @Override
    public final void removeLayoutComponent(Component component)
    {
    }

    @Override
    public final Dimension preferredLayoutSize(Container parent)
    {
      final Insets insets = parent.getInsets();
      
      final Dimension sizeMinusInsets = new Dimension(0, 0);
      // 600 x 300 less the insets. Insets of 5 on every side give 590 x 290.
      sizeMinusInsets.width   = 600  - (insets.left + insets.right);
      sizeMinusInsets.height  = 300 - (insets.top + insets.bottom);

      return sizeMinusInsets;
    }

    @Override
    public final Dimension minimumLayoutSize(Container parent)
    {
      final Insets insets = parent.getInsets();
      
      final Dimension sizeMinusInsets = new Dimension(0, 0);
      sizeMinusInsets.width   = 600  - (insets.left + insets.right);
      sizeMinusInsets.height  = 300 - (insets.top + insets.bottom);

      return sizeMinusInsets;
    }

    @Override
    public final void layoutContainer(Container parent)
    {
      final int componentCount = parent.getComponentCount();
      
      // work out the component sizes
      final Insets insets = parent.getInsets();

      final int widthMinusInsets  = parent.getSize().width  - (insets.left + insets.right);
      final int heightMinusInsets = parent.getSize().height - (insets.top  + insets.bottom);

      int x       = insets.left;
      int y       = insets.top;
      // The graph width is half the usable height, and the left panes share the remaining width.
      // The station panel gets 2/5 of the height and the editor the rest. Example: 780 x 560 gives
      // graph width 280, left width 500, heights 224 and 336.
      final int w = heightMinusInsets / 2;
      final int h1 = 2 * heightMinusInsets / 5;
      final int h2 = heightMinusInsets - h1;

      // the graph is half the height wide, the two left panes share the remaining width
      final int panelHeight = w;
      final int panelWidth  = widthMinusInsets - w;

      // panel width for first two panels
      final int pw = panelWidth;
      // panel heights of the two panels
      final int ph1 = h1;
      final int ph2 = h2;
      
      Component component;

      for(int i=0; i < componentCount; ++i)
      {
        component = parent.getComponent(i);
        
        switch(i)
        {
          case 0:
            // station panel
            
            x = insets.left;
            y = insets.top;
            
            // we do not want the panes to touch ...
            if(component.isVisible())
            {
              // The 3 px taken off each size leaves a gap between panes. The editor starts 3 px
              // below the station panel's slot.
              component.setBounds(x, y,  pw - 3, ph1 - 3);
            }
            break;

          case 1:
            // layer model editor

            x = insets.left;
            y = insets.top  + ph1 + 3;
        
            // we do not want the panes to touch ...
            if(component.isVisible())
            {
              component.setBounds(x, y,  pw - 3, ph2 - 3);
            }
            break;

          case 2:
            // layer graph
            
            x = insets.left + panelWidth + 3;
            y = insets.top;
            
            // we do not want the panes to touch ...
            if(component.isVisible())
            {
              // The graph uses the full usable height, with no gap subtracted.
              component.setBounds(x, y,  panelHeight - 3, heightMinusInsets);
            }
            break;

          default:
            // A fourth child fails at layout time.
            throw new IllegalStateException("layout manager does only handle 3 components");
        }
      }
    }
  }  
}
