/*
 * Fills a protocol name field and a comment field for a chosen protocol entry. The combo box holds
 * entry ids, and entriesById turns an id into its ProtEntry, both for reading the selection and
 * for drawing each item through ProtocolCellRenderer. nameField and commentField are
 * package-visible and must be assigned before fillFields runs, while selector may stay null.
 */
package edu.pritadex.hypoline.protocol;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public final class ProtocolForm {

  public ProtocolForm(ProtEntry entry, List<Integer> ids, Map<Integer, ProtEntry> entriesById) {
    this.entriesById = entriesById;
    this.ids = ids;
    this.entry = entry;
  }

  private ProtEntry entry;
  List<Integer> ids;
  Map<Integer, ProtEntry> entriesById;
  JComboBox selector = null;

  JLabel dateLabel;
  JLabel commentLabel;
  JTextField nameField;
  JTextField commentField;

  /**
   * Returns null both when no selector is assigned and when the selected id has no entry in
   * entriesById.
   */
  public final ProtEntry getSelectedEntry() {
    if (selector == null)
      return null;
    return (ProtEntry) entriesById.get(selector.getSelectedItem());
  }

  final void fillFields() {

    String protocolName = "";
    String comment = "";

    ProtEntry selectedEntry = getSelectedEntry();
    // With no selection the comment field is cleared to an empty string.
    if (selectedEntry != null) {
      comment = selectedEntry.getComment();
    }
    if (protocolName.equals("")) {
      // The name is EV followed by twelve digits: year, month, day, hour and minute in the default
      // time zone. The time comes from the entry given to the constructor, not from the selected
      // one.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
      protocolName = "EV" + sdf.format(Long.valueOf(this.entry.getDate()));
    }

    nameField.setText(protocolName);
    commentField.setText(comment);
  }

  final class ProtocolCellRenderer implements ListCellRenderer {
    private DefaultListCellRenderer defaultRenderer;
    private ProtocolForm owner;

    ProtocolCellRenderer() {
      owner = ProtocolForm.this;
      defaultRenderer = new DefaultListCellRenderer();
    }

    @Override
    public final Component getListCellRendererComponent(JList list,
        Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Each combo item is an id, so the text is looked up through the outer form's map and handed
      // to the default renderer, which still supplies the selection colours.
      String text = ProtFileManager.ProtToString((ProtEntry) this.owner.entriesById.get(value));
      JLabel renderer = (JLabel) this.defaultRenderer.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      return renderer;
    }
  }
}
