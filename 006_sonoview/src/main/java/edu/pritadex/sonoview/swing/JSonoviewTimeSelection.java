/*
 * A horizontal navigation strip for the sonogram: a date label on the left, a time-range slider in
 * the middle and four paging buttons on the right. The slider and date label follow the axis
 * model, and the row dimension model sets the widths of the date panel and slider. The buttons
 * forward to the main frame's one-line and one-page actions. The two setter overrides push a new
 * model to the children and then run the matching refresh.
 */
package edu.pritadex.sonoview.swing;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.range.JTimeRangeSelection;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.sonoview.SonoViewManager;
import edu.pritadex.sonoview.swing.largesonogram.RowDimensonModel;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class JSonoviewTimeSelection extends AbstractCommonComponent {

	private static final long serialVersionUID = -3575710214924609399L;
	
	// screen components
    private final JLabel dateLabel = new JLabel(DateTimeUtil.formatDateISO(0L));
    private final JPanel datePanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JTimeRangeSelection timeRangeSelection = new JTimeRangeSelection();
    private JButton buttonLeft;
    private JButton buttonRight;
    private JButton buttonFrameLeft;
    private JButton buttonFrameRight;

    
    
    
    public JSonoviewTimeSelection() {
    	
    	initComponent();
    }
    
	private void initComponent() {
        buttonLeft = new JButton("<");
        buttonLeft.setMargin(new Insets(2, 5, 2, 5));
        // Non-focusable, so clicking a button does not take keyboard focus from other components.
        buttonLeft.setFocusable(false);
        buttonLeft.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				onButtonLeftPressed();
			}
		});
        
        buttonRight = new JButton(">");
        buttonRight.setMargin(new Insets(2, 5, 2, 5));
        buttonRight.setFocusable(false);
        buttonRight.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				onButtonRightPressed();
			}
		});
        
        buttonFrameLeft = new JButton("<<");
        buttonFrameLeft.setMargin(new Insets(2, 5, 2, 5));
        buttonFrameLeft.setFocusable(false);
        buttonFrameLeft.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				onButtonFrameLeftPressed();
			}
		});
        
        buttonFrameRight = new JButton(">>");
        buttonFrameRight.setMargin(new Insets(2, 5, 2, 5));
        buttonFrameRight.setFocusable(false);
        buttonFrameRight.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				onButtonFrameRightPressed();
			}
		});
        
        // buttons
        buttonPanel.setLayout(new GridLayout(1, 5, 0, 0));
        buttonPanel.add(buttonFrameLeft);
        buttonPanel.add(buttonLeft);
        buttonPanel.add(buttonRight);
        buttonPanel.add(buttonFrameRight);
        
       // labels
        datePanel.setLayout(new GridBagLayout());
        datePanel.setBorder(SonoViewBorderFactory.getSonoViewBorder());
        datePanel.add(dateLabel);
        
        // slider
        timeRangeSelection.setBorder(SonoViewBorderFactory.getSonoViewBorder());
        
        
        // Layout
		final Dimension dimension = new Dimension(500, 35);
        
        setMinimumSize(dimension);
        setPreferredSize(dimension);
        final SpringLayout layout = new SpringLayout();
        this.setLayout(layout);
                
        // datePanel
        layout.putConstraint(SpringLayout.NORTH, datePanel, 0, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.SOUTH, datePanel, 0, SpringLayout.SOUTH, this);
        layout.putConstraint(SpringLayout.WEST, datePanel, 0, SpringLayout.WEST, this);
        this.add(datePanel);
        
        
        // buttonPanel
        layout.putConstraint(SpringLayout.NORTH, buttonPanel, 0, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.SOUTH, buttonPanel, 0, SpringLayout.SOUTH, this);
        layout.putConstraint(SpringLayout.EAST, buttonPanel, 0, SpringLayout.EAST, this);
        this.add(buttonPanel);
        
        
        // slider
        layout.putConstraint(SpringLayout.NORTH, timeRangeSelection, 0, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.SOUTH, timeRangeSelection, 0, SpringLayout.SOUTH, this);
        layout.putConstraint(SpringLayout.WEST, timeRangeSelection, 0, SpringLayout.EAST, datePanel);
        layout.putConstraint(SpringLayout.EAST, timeRangeSelection, 0, SpringLayout.WEST, buttonPanel);
        this.add(timeRangeSelection);
       
        
        // set properties
        setAxisModel(getAxisModel());
        setRowDimension(getRowDimension());
        
        
	}
	
	@Override
    public void setAxisModel(final BoundedLongRangeModel model) {
        super.setAxisModel(model);
        // The slider shares the same model object, so its range follows the axis model.
        timeRangeSelection.setModel(model);
        onAxisModelChanged();
    }
	
	@Override
    public void setRowDimension(final RowDimensonModel model) {
        super.setRowDimension(model);
        onRowDimensionChanged();
    }
	
	// Events
	protected void onButtonLeftPressed(){
		SonoViewManager.getInstance().getMainFrame().oneLineUpActionPerformed();
	}
	
	protected void onButtonRightPressed(){
		SonoViewManager.getInstance().getMainFrame().oneLineDownActionPerformed();
	}
	
	protected void onButtonFrameLeftPressed(){
		SonoViewManager.getInstance().getMainFrame().onePageUpActionPerformed();
	}
	
	protected void onButtonFrameRightPressed(){
		SonoViewManager.getInstance().getMainFrame().onePageDownActionPerformed();
	}
	
	protected void onButtonUpdatingPressed() {
		SuiteManager.INSTANCE.getGlobalEventWindowModel().setUpdating(true);
	}
	
	// Property changes
	@Override
	protected void onAxisModelChanged() {
		// Runs on every axis change, including the one during construction.
		upgradeBackground();
        dateLabel.setText(DateTimeUtil.formatDateISO(getAxisModel().getValue()));
	}

	@Override
	protected void onRowDimensionChanged() {    
        // Keeps each child's current preferred height but fixes its width to the model: the axis
        // column width for the date panel and the sonogram width for the slider. Setting minimum,
        // preferred and maximum together stops layouts from resizing them.
        final Dimension axisDimension = new Dimension(
        		getRowDimension().getAxisComponentWidth(), datePanel.getPreferredSize().height);
        datePanel.setMinimumSize(axisDimension);
        datePanel.setPreferredSize(axisDimension);
        datePanel.setMaximumSize(axisDimension);

        final Dimension sonogramDimension = new Dimension(
        		getRowDimension().getSonogramComponentWidth(), timeRangeSelection.getPreferredSize().height);
        timeRangeSelection.setMinimumSize(sonogramDimension);
        timeRangeSelection.setPreferredSize(sonogramDimension);
        timeRangeSelection.setMaximumSize(sonogramDimension);
		
	}
	
	@Override
	protected void onSelectionModelChanged() {	}
	
	// private GUI Methods
	private void upgradeBackground() {
		// When no manager instance exists, the marker setting is left unchanged rather than read.
		if(SonoViewManager.getInstance() != null)
			timeRangeSelection.setShowEventMarkers(SonoViewManager.getInstance().getSettingsManager().getUserConfiguration().isShowTimeLineMarkers());
	}
}
