/*
 * Builds a two-column form from the campaign knowledge of a KnowledgeContainer, one label and text
 * field per value, then a checkbox across both columns. setModel clears everything and resets the
 * row counter that addField uses to place each new row below the last. Numeric values go through
 * the DoubleConsumer overload, which trims and parses the text before the shared document listener
 * hands it on. The stored editing flag is applied again at the end, so a rebuilt form matches the
 * current mode.
 */
package edu.pritadex.seisserv.swing.knowledgebase;

import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.util.DateTimeUtil;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.util.function.DoubleConsumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Campaign tab: name, time span, reference point, station map and F-K map parameters. Every field
 * writes into the campaign knowledge of the model as soon as its text parses; text that does not
 * parse is shown red and puts the value the field was given back into the model, so Apply stores
 * only what the fields show as valid.
 */
public class JCampaignKnowledgePanel extends JPanel implements KnowledgePanel {

    private static final long serialVersionUID = 1L;

    /** Receives the text of a field; an exception marks the text as invalid. */
    private interface TextSetter {
        void set(String text) throws Exception;
    }

    /**
     * Kept so setModel can apply the last requested mode to freshly built components; it starts
     * false, so a form built before any call is disabled.
     */
    private boolean editingEnabled;

    /**
     * Index of the next TableLayout row: addField inserts at it and then increments it, and the
     * checkbox takes the row after the last field.
     */
    private int row;

    public JCampaignKnowledgePanel() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * Rebuilds all fields for the campaign knowledge of the given model.
     */
    @Override
    public void setModel(KnowledgeContainer model) {
        // The method references below bind to the objects these getters return while the form is
        // built, so each field writes into those objects.
        final CampaignKnowledge campaign = model.getCampaignKnowledge();
        final CampaignKnowledge.MapPoint ref = campaign.getReferencePoint();
        final CampaignKnowledge.StationOffset map = campaign.getStationMap();
        final CampaignKnowledge.FKMap pFK = campaign.getpFKMap();
        final CampaignKnowledge.FKMap sFK = campaign.getsFKMap();

        // Clearing components and replacing the layout lets setModel run again for another model
        // without adding rows to the old ones.
        removeAll();
        // Column 0 holds labels at preferred width and column 1 takes the rest; the row list
        // starts empty and gets one row per field.
        final TableLayout layout = new TableLayout(new double[]{TableLayout.PREFERRED, TableLayout.FILL}, new double[0]);
        layout.setHGap(10);
        layout.setVGap(5);
        setLayout(layout);
        row = 0;

        addField("Campaign name:", campaign.getCampaignName(), campaign::setCampaignName);
        // The field shows the text from getCampaignStart but stores epoch milliseconds, so text
        // that DateTimeUtil.parseDateTime rejects turns the field red.
        addField("Campaign start (UTC):", campaign.getCampaignStart(),
                text -> campaign.setCampaignEpochStart(DateTimeUtil.parseDateTime(text).getTimeInMillis()));
        addField("Campaign end (UTC):", campaign.getCampaignEnd(),
                text -> campaign.setCampaignEpochEnd(DateTimeUtil.parseDateTime(text).getTimeInMillis()));
        addField("Reference point latitude:", ref.getLatitude(), ref::setLatitude);
        addField("Reference point longitude:", ref.getLongitude(), ref::setLongitude);
        addField("Reference point height:", ref.getHeight(), ref::setHeight);
        addField("Station map x-offset:", map.getXOffset(), map::setXOffset);
        addField("Station map y-offset:", map.getYOffset(), map::setYOffset);
        addField("Station map halfsize:", map.getHalfsize(), map::setHalfsize);
        addField("P F-K map length:", pFK.getLength(), pFK::setLength);
        addField("P F-K map shift:", pFK.getShift(), pFK::setShift);
        addField("P F-K map lower frequency:", pFK.getFlow(), pFK::setFlow);
        addField("P F-K map upper frequency:", pFK.getFup(), pFK::setFup);
        addField("S F-K map length:", sFK.getLength(), sFK::setLength);
        addField("S F-K map shift:", sFK.getShift(), sFK::setShift);
        addField("S F-K map lower frequency:", sFK.getFlow(), sFK::setFlow);
        addField("S F-K map upper frequency:", sFK.getFup(), sFK::setFup);

        // A boolean has no invalid text, so the checkbox writes on every item change without the
        // red/revert handling.
        final JCheckBox repeatingValuesNan = new JCheckBox("Load repeating values as NaN", campaign.getRepeatingValuesNan());
        repeatingValuesNan.addItemListener(e -> campaign.setRepeatingValuesNan(repeatingValuesNan.isSelected()));
        layout.insertRow(row, TableLayout.PREFERRED);
        // "0, row, 1, row" spans both columns because the checkbox carries its own text.
        add(repeatingValuesNan, "0, " + row + ", 1, " + row);

        setEditingEnabled(editingEnabled);
        revalidate();
        repaint();
    }

    @Override
    public void setEditingEnabled(boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
        // Labels keep their enabled state so values stay readable; only direct children are
        // visited, which reaches every field because addField adds them straight to this panel.
        for (Component component : getComponents()) {
            if (!(component instanceof JLabel)) {
                component.setEnabled(editingEnabled);
            }
        }
    }

    private void addField(String label, double value, final DoubleConsumer setter) {
        // Example: " 12.5 " trims to "12.5" and passes 12.5; "12,5" throws NumberFormatException,
        // which the listener catches. The starting text is String.valueOf(value), so 0 shows as
        // "0.0".
        addField(label, String.valueOf(value), text -> setter.accept(Double.parseDouble(text.trim())));
    }

    private void addField(String label, String value, final TextSetter setter) {
        final JTextField field = new JTextField(value, 20);
        // The look-and-feel colour, restored once the text parses again after being red.
        final Color foreground = field.getForeground();
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Insertions and removals both go to changedUpdate, so typing, deleting and
                // pasting each re-run the setter.
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                try {
                    // Runs on every edit, so the model holds the current text whenever it parses.
                    setter.set(field.getText());
                    field.setForeground(foreground);
                } catch (Exception ex) {
                    field.setForeground(Color.RED);
                    // The model gets the field's starting value, not the last valid text: typing
                    // "1" then "1x" leaves the starting value in the model, not 1.
                    revert(setter, value);
                }
            }
        });
        ((TableLayout) getLayout()).insertRow(row, TableLayout.PREFERRED);
        add(new JLabel(label), "0, " + row);
        add(field, "1, " + row);
        row++;
    }

    /** Gives the model the value a field was given, which came from the model and so parses. */
    private static void revert(TextSetter setter, String value) {
        try {
            // If the starting value itself is rejected by the setter, the failure leaves the
            // document listener as an IllegalStateException.
            setter.set(value);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
