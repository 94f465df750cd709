/*
 * Edits one Site object in place and records which SNS site type the user picks for it. The
 * constructor stores its references, builds the Swing controls, then copies the site's current
 * values into them. From then on, each control's listener writes its value straight back into the
 * same Site, so there is no separate save step. Two buttons derive the site's x/y offsets and
 * write them to the site, then refresh the form: one works from a latitude/longitude relative to
 * the campaign reference point, the other from a backazimuth and distance around a base point. The
 * chosen site type is only kept in a field and read back through getSelectedSiteType.
 */
package edu.pritadex.seisserv.swing.knowledgebase;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.util.CoordinateUtil;
import edu.pritadex.seisserv.SeisServ;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class JSNSSitePanel extends javax.swing.JPanel {
    
	private static final long serialVersionUID = 1L;

	/**
	 * Runs as a field initializer, before the constructor body, so the trace list is already
	 * loaded when initComponents builds the three trace-id combo boxes from it. The list is
	 * fetched once per panel.
	 */
	private final String[] traceIds = SeisServ.getApplication().getModel().listTraces();
    
    /**
     * Choices for the position combo box. The constructor falls back to element 0 when no initial
     * type is given, so the array must not be empty.
     */
    private final SNS.SNSSiteType[] siteTypes;
    
    /**
     * Current choice from the position combo box. It is seeded in the constructor and overwritten
     * by each item event of that combo. This class never pushes it into the site or the SNS.
     */
    private SNS.SNSSiteType selectedSiteType;
    
    /**
     * The site being edited. Every listener mutates it directly, so changes are visible to other
     * holders of the same object as soon as they happen.
     */
    private final Site site;

    /**
     * Used only for the campaign reference point in the lat/lon conversion.
     */
    private final KnowledgeContainer knowledge;
    
    /**
     * Used only to prefill x0 and y0 from its center site in the backazimuth conversion.
     */
    private final SNS sns;
    
    public JSNSSitePanel(SNS.SNSSiteType initialSiteType, Site site, SNS.SNSSiteType[] siteTypes, KnowledgeContainer knowledge, SNS sns) {            
        this.siteTypes = siteTypes; 
        this.site = site;
        // A null initial type selects the first offered type; with types {A, B} and null, the
        // panel starts on A.
        this.selectedSiteType = (initialSiteType == null) ? siteTypes[0] : initialSiteType;
        this.knowledge = knowledge;
        this.sns = sns;
        // Order matters here. The fields must be assigned first because initComponents builds the
        // position combo from siteTypes, and the controls must exist before updateFormValues fills
        // them.
        initComponents();
        updateFormValues();
    }

    /**
     * Copies the site's values and the selected type into the controls. A setter that changes a
     * control's value fires that control's listener, which writes the same value back into the
     * site.
     */
    private void updateFormValues() {
        this.snsPosComboBox.setSelectedItem(selectedSiteType);
        this.siteIdTextField.setText(site.getId());
        this.traceZIdComboBox.setSelectedItem(site.getTraceZ());
        this.traceEWIdComboBox.setSelectedItem(site.getTraceEW());
        this.traceNSIdComboBox.setSelectedItem(site.getTraceNS());
        // Offsets are shown with the km pattern set in initComponents, so 1.5 appears as "1.50
        // km".
        this.ftfXOffset.setValue(site.getXOffsetKm());
        this.ftfYOffset.setValue(site.getYOffsetKm());
        this.ftfZOffset.setValue(site.getZOffsetKm());
        // Static and clock use the "# ms" pattern with no fraction digits, so 12 shows as "12 ms".
        this.ftfStatic.setValue(site.getStaticMs());
        this.ftfClock.setValue(site.getClockMs());
        this.traceActiveComboBox.setSelectedItem(site.getTraceActive());
    }
    
    public SNS.SNSSiteType getSelectedSiteType() {
        return selectedSiteType;
    }

    /**
     * Builds two titled sub-panels and a button row, wires each control to its handler, and lays
     * everything out with GroupLayout. The "SNS" box sits on top, the site properties box below,
     * and the two position buttons are right-aligned at the bottom. Controls needed later are
     * stored in fields; labels and sub-panels are locals because nothing reads them afterwards.
     */
    private void initComponents() {
        JPanel sitePropertiesPanel = new JPanel();
        JLabel jLabel6 = new JLabel();
        JLabel jLabel8 = new JLabel();
        traceZIdComboBox = new JComboBox<>();
        ftfStatic = new JFormattedTextField();
        JLabel jLabel9 = new JLabel();
        ftfClock = new JFormattedTextField();
        JLabel jLabel11 = new JLabel();
        traceEWIdComboBox = new JComboBox<>();
        JLabel jLabel12 = new JLabel();
        traceNSIdComboBox = new JComboBox<>();
        JLabel jLabel1 = new JLabel();
        ftfXOffset = new JFormattedTextField();
        ftfYOffset = new JFormattedTextField();
        JLabel jLabel2 = new JLabel();
        ftfZOffset = new JFormattedTextField();
        JLabel jLabel16 = new JLabel();
        JLabel jLabel5 = new JLabel();
        siteIdTextField = new JTextField();
        JLabel jLabel39 = new JLabel();
        traceActiveComboBox = new JComboBox<>();
        JPanel sitePositionInSNS = new JPanel();
        JLabel jLabel3 = new JLabel();
        snsPosComboBox = new JComboBox<>();
        posAsBaziButton = new JButton();
        posAsLatLonButton = new JButton();

        sitePropertiesPanel.setBorder(BorderFactory.createTitledBorder("Site Properties"));

        jLabel6.setText("Static::");

        jLabel8.setText("TraceZ Id:");

        // Editable, so a trace id outside the loaded list can be typed in and kept.
        traceZIdComboBox.setEditable(true);
        // Each trace combo gets its own model over the shared array, so the three selections stay
        // independent.
        traceZIdComboBox.setModel(new DefaultComboBoxModel<>(this.traceIds));
        // The handler ignores whether the event is a selection or a deselection and reads the
        // combo's current selection, so both notifications of one change write the same id.
        traceZIdComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                traceZIdComboBoxItemStateChanged(event);
            }
        });

        // The pattern has a literal " ms" suffix, and typed text must keep that suffix to parse.
        // Text that fails to parse reverts to the last valid value when focus leaves, so no value
        // event reaches the site.
        this.ftfStatic.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("# ms"))));
        this.ftfStatic.setHorizontalAlignment(SwingConstants.TRAILING);
        // JFormattedTextField fires property changes for several properties. The handler reacts
        // only to "value", which changes when an edit is committed or setValue is called.
        this.ftfStatic.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                ftfStaticPropertyChange(event);
            }
        });

        jLabel9.setText("Clock:");

        this.ftfClock.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("# ms"))));
        this.ftfClock.setHorizontalAlignment(SwingConstants.TRAILING);
        this.ftfClock.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                ftfClockPropertyChange(event);
            }
        });

        jLabel11.setText("TraceEW Id:");

        traceEWIdComboBox.setEditable(true);
        traceEWIdComboBox.setModel(new DefaultComboBoxModel<>(traceIds));
        traceEWIdComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                traceEWIdComboBoxItemStateChanged(event);
            }
        });

        jLabel12.setText("TraceNS Id:");

        traceNSIdComboBox.setEditable(true);
        traceNSIdComboBox.setModel(new DefaultComboBoxModel<>(this.traceIds));
        traceNSIdComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                traceNSIdComboBoxItemStateChanged(event);
            }
        });

        jLabel1.setText("x-Offset:");

        // Shows at least two and at most five fraction digits, rounded; for example, 0.1234567
        // shows as "0.12346 km" and 2 as "2.00 km".
        this.ftfXOffset.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00### km"))));
        this.ftfXOffset.setHorizontalAlignment(SwingConstants.TRAILING);
        this.ftfXOffset.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                ftfXOffsetPropertyChange(event);
            }
        });

        this.ftfYOffset.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00### km"))));
        this.ftfYOffset.setHorizontalAlignment(SwingConstants.TRAILING);
        this.ftfYOffset.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                ftfYOffsetPropertyChange(event);
            }
        });

        jLabel2.setText("y-Offset:");

        this.ftfZOffset.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00### km"))));
        this.ftfZOffset.setHorizontalAlignment(SwingConstants.TRAILING);
        this.ftfZOffset.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                ftfZOffsetPropertyChange(event);
            }
        });

        jLabel16.setText("z-Offset:");

        jLabel5.setText("Site Id:");

        // The id is written only when the text field loses focus, not on each keystroke. A typed
        // id is therefore not in the site until focus moves elsewhere.
        this.siteIdTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                siteIdTextFieldFocusLost(event);
            }
        });

        jLabel39.setText("Active:");

        // Non-editable combo listing every TraceActive constant, so only those values can reach
        // the site.
        this.traceActiveComboBox.setModel(new DefaultComboBoxModel<>(Site.TraceActive.values()));
        this.traceActiveComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                traceActiveComboBoxItemStateChanged(event);
            }
        });

        // Two columns: all labels in the first, and the inputs in the second after a fixed
        // 44-pixel gap. The inputs stretch horizontally with the panel.
        GroupLayout sitePropertiesPanelLayout = new GroupLayout(sitePropertiesPanel);
        sitePropertiesPanel.setLayout(sitePropertiesPanelLayout);
        sitePropertiesPanelLayout.setHorizontalGroup(
            sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sitePropertiesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel9)
                    .addComponent(jLabel8)
                    .addComponent(jLabel11)
                    .addComponent(jLabel12)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel16)
                    .addComponent(jLabel6)
                    .addComponent(jLabel5)
                    .addComponent(jLabel39))
                .addGap(44, 44, 44)
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.siteIdTextField, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
                    .addComponent(this.ftfClock, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
                    .addComponent(this.ftfStatic, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
                    .addComponent(this.ftfZOffset, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
                    .addComponent(this.ftfYOffset, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
                    .addComponent(this.ftfXOffset, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
                    .addComponent(traceNSIdComboBox, GroupLayout.Alignment.TRAILING, 0, 501, Short.MAX_VALUE)
                    .addComponent(traceEWIdComboBox, GroupLayout.Alignment.TRAILING, 0, 472, Short.MAX_VALUE)
                    .addComponent(traceZIdComboBox, 0, 472, Short.MAX_VALUE)
                    .addComponent(traceActiveComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // One baseline-aligned row per label/input pair, ordered Site Id, traces Z/EW/NS, offsets
        // x/y/z, static, clock, and Active. The gap before the Active row can stretch.
        sitePropertiesPanelLayout.setVerticalGroup(
            sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sitePropertiesPanelLayout.createSequentialGroup()
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(this.siteIdTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(traceZIdComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(traceEWIdComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(traceNSIdComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel12))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.ftfXOffset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.ftfYOffset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addGap(8, 8, 8)
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.ftfZOffset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel16))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.ftfStatic, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.ftfClock, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9))
                .addPreferredGap(ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
                .addGroup(sitePropertiesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel39)
                    .addComponent(traceActiveComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        sitePositionInSNS.setBorder(BorderFactory.createTitledBorder("SNS"));

        jLabel3.setText("Position in SNS:");

        // The selection starts on the first type until updateFormValues selects the constructor's
        // choice.
        this.snsPosComboBox.setModel(new DefaultComboBoxModel<>(siteTypes));
        // Item events only update the selectedSiteType field.
        this.snsPosComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                snsPosComboBoxItemStateChanged(event);
            }
        });

        // Label and combo share one row, and the combo takes the remaining width.
        GroupLayout sitePositionInSNSLayout = new GroupLayout(sitePositionInSNS);
        sitePositionInSNS.setLayout(sitePositionInSNSLayout);
        sitePositionInSNSLayout.setHorizontalGroup(
            sitePositionInSNSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sitePositionInSNSLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(this.snsPosComboBox, 0, 471, Short.MAX_VALUE)
                .addContainerGap())
        );
        sitePositionInSNSLayout.setVerticalGroup(
            sitePositionInSNSLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sitePositionInSNSLayout.createSequentialGroup()
                .addGroup(sitePositionInSNSLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(this.snsPosComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The handler prompts for backazimuth, distance and a base point before changing the site.
        this.posAsBaziButton.setText("Set positon as Backazimuth");
        this.posAsBaziButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                posAsBaziButtonActionPerformed(event);
            }
        });

        // The handler prompts for latitude and longitude, and converts them relative to the
        // campaign reference point.
        this.posAsLatLonButton.setText("Set positon as Lat/Lon (inaccurate)");
        this.posAsLatLonButton.setToolTipText("<html>Setting the coordinates of a station in WGS84 (lat/lon)<br>coordinates can lead to inaccurate locations.<br><html>");
        this.posAsLatLonButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                posAsLatLonButtonActionPerformed(event);
            }
        });

        // Both boxes span the full width. The buttons sit right-aligned after a gap of at least
        // 231 pixels, and the SNS box is held at 54 pixels high.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(sitePositionInSNS, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(sitePropertiesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(231, Short.MAX_VALUE)
                .addComponent(this.posAsLatLonButton)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.posAsBaziButton))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(sitePositionInSNS, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(sitePropertiesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.posAsBaziButton)
                    .addComponent(this.posAsLatLonButton))
            )
        );
    }

    /**
     * The combo only holds TraceActive constants, so the cast matches its contents.
     */
    private void traceActiveComboBoxItemStateChanged(ItemEvent event) {
        site.setTraceActive((Site.TraceActive) traceActiveComboBox.getSelectedItem());
    }

    /**
     * Only the field changes; callers read the result through getSelectedSiteType.
     */
    private void snsPosComboBoxItemStateChanged(ItemEvent event) {
        selectedSiteType = (SNS.SNSSiteType) snsPosComboBox.getSelectedItem();
    }

    /**
     * Because the combo is editable, a typed id that is not in the trace list is stored as typed.
     */
    private void traceZIdComboBoxItemStateChanged(ItemEvent event) {
        site.setTraceZ((String) traceZIdComboBox.getSelectedItem());
    }

    private void traceEWIdComboBoxItemStateChanged(ItemEvent event) {
        site.setTraceEW((String) traceEWIdComboBox.getSelectedItem());
    }

    private void traceNSIdComboBoxItemStateChanged(ItemEvent event) {
        site.setTraceNS((String) traceNSIdComboBox.getSelectedItem());
    }

    /**
     * Whatever Number the field holds is turned into text and reparsed; a committed 1.5 becomes
     * "1.5" and then the double 1.5 km.
     */
    private void ftfXOffsetPropertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("value")) {
            site.setXOffsetKm(Double.valueOf(ftfXOffset.getValue().toString()));
        }
    }

    private void ftfYOffsetPropertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("value")) {
            site.setYOffsetKm(Double.valueOf(ftfYOffset.getValue().toString()));
        }
    }

    private void ftfZOffsetPropertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("value")) {
            site.setZOffsetKm(Double.valueOf(ftfZOffset.getValue().toString()));
        }
    }

    /**
     * The value goes through text into a long, so a committed 12 becomes "12" and then 12 ms.
     */
    private void ftfStaticPropertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("value")) {
            site.setStaticMs(Long.valueOf(ftfStatic.getValue().toString()));
        }
    }

    private void ftfClockPropertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("value")) {
            site.setClockMs(Long.valueOf(ftfClock.getValue().toString()));
        }
    }

    /**
     * Copies the raw text of the field into the site on each focus loss.
     */
    private void siteIdTextFieldFocusLost(FocusEvent event) {
        site.setId(siteIdTextField.getText());
    }

    /**
     * Asks for latitude, then longitude; cancelling either prompt returns before anything is
     * changed. The point is converted to x/y offsets relative to the campaign reference point, and
     * the z offset is left as it was. updateFormValues then shows the new offsets.
     */
    private void posAsLatLonButtonActionPerformed(ActionEvent event) {
        Double lat = null;
        Double lon = null;
        
        // Both prompts start at 0.0, not at the site's current position.
        lat = getDoubleFromUser("Insert Latitude", "Please insert the Latitude value [decimal]:", 0.0);
        if (lat == null) {
            return;
        }
        lon = getDoubleFromUser("Insert Longitude", "Please insert the Longitude value [decimal]:", 0.0);
        if (lon == null) {
            return;
        }
        
        // The reference point is read from the campaign knowledge each time the button is used, so
        // a changed reference point affects later conversions.
        CoordinateUtil.RelativeResult res = CoordinateUtil.convertAbsoluteToRelative(
                knowledge.getCampaignKnowledge().getReferencePoint().getLatitude(), 
                knowledge.getCampaignKnowledge().getReferencePoint().getLongitude(), 
                lat, 
                lon);
        site.setXOffsetKm(res.xOffset);
        site.setYOffsetKm(res.yOffset);
        updateFormValues();
    }

    /**
     * Collects backazimuth, distance and a base point x0/y0, returning without changes if any of
     * the four prompts is cancelled. CoordinateUtil computes the offsets from these, and they are
     * written to the site before the form is refreshed; z is left untouched.
     */
    private void posAsBaziButtonActionPerformed(ActionEvent event) {
        Double bazi = null;
        Double dist = null;
        Double x0 = null;
        Double y0 = null;
        
        bazi = getDoubleFromUser("Insert Backazimuth", "Please insert the Backazimuth value [degree]:", 0.0);
        if (bazi == null) {
            return;
        }
        // Entered in metres, unlike the km offsets; 250 entered here becomes 0.25 in the
        // conversion call.
        dist = getDoubleFromUser("Insert Distance", "Please insert the Distance value [m]:", 0.0);
        if (dist == null) {
            return;
        }
        // Prefilled with the SNS center site's offsets when the SNS has a center, otherwise 0. The
        // user can override either value.
        x0 = getDoubleFromUser("Insert x0", "Please insert the x offset value [km]:", (sns.getCenter() != null) ? sns.getCenter().getXOffsetKm() : 0d);
        if (x0 == null) {
            return;
        }
        y0 = getDoubleFromUser("Insert y0", "Please insert the y offset value [km]:", (sns.getCenter() != null) ? sns.getCenter().getYOffsetKm() : 0d);
        if (y0 == null) {
            return;
        }
        
        // distance is entered in m, the conversion expects km
        CoordinateUtil.RelativeResult res = CoordinateUtil.convertBackazimuthToRelative(bazi, dist / 1000, x0, y0);
        site.setXOffsetKm(res.xOffset);
        site.setYOffsetKm(res.yOffset);
        updateFormValues();
    }

    /**
     * Shows a text input dialog prefilled with the default, so 0.0 appears as "0.0". Returns the
     * parsed number, or null when the dialog is cancelled or closed, which every caller treats as
     * an abort.
     */
    private Double getDoubleFromUser(String title, String msg, double defaultValue) {
        Double ret = null;
        
        // asks again until a number is entered or the dialog is cancelled
        while (true) {
            // With no selection values, the dialog uses a free-text field, so the result is a
            // String or null.
            String input = (String) JOptionPane.showInputDialog(this, msg, title, JOptionPane.PLAIN_MESSAGE, null, null, Double.valueOf(defaultValue));
            if (input == null) {
                // cancelled
                break;
            }
            try {
                // Double.parseDouble ignores surrounding whitespace. Text such as "abc" throws,
                // and the dialog reopens with no error shown, so the user can only leave by
                // entering a number or cancelling.
                ret = Double.parseDouble(input);
                break;
            } catch (NumberFormatException ex) {
                continue;
            }
        }
        
        return ret;
    }
    
    /**
     * Controls are kept as fields because updateFormValues and the handlers read them after
     * initComponents.
     */
    private JButton posAsBaziButton;
    private JButton posAsLatLonButton;
    private JFormattedTextField ftfClock;
    private JFormattedTextField ftfStatic;
    private JFormattedTextField ftfXOffset;
    private JFormattedTextField ftfYOffset;
    private JFormattedTextField ftfZOffset;
    private JTextField siteIdTextField;
    private JComboBox<SNS.SNSSiteType> snsPosComboBox;
    private JComboBox<Site.TraceActive> traceActiveComboBox;
    private JComboBox<String> traceEWIdComboBox;
    private JComboBox<String> traceNSIdComboBox;
    private JComboBox<String> traceZIdComboBox;
}
