/*
 * Shows every detection entry from the suite's event file manager in a sortable table, with a
 * double-click or a button to jump the main frame to the selected one and a CSV export.
 * updateModel rebuilds the column list for the short or full mode, wraps the sorted detections in
 * a table model and reapplies column widths. The column list is stored in a field that the table
 * model, the export and the width logic all read, so it must be replaced before a new model is
 * installed. Cell text comes from each column's display function, and the renderer adds
 * per-detection colours and highlights the current pattern.
 */
package edu.pritadex.sonoview.swing;

import edu.pritadex.commons.detection.AbstractDetection;
import edu.pritadex.commons.detection.SonoViewDetection;
import edu.pritadex.commons.detection.interfaces.HasOrigin;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.PlatformUtil;
import edu.pritadex.sonoview.SonoViewManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A list of all detection entries. Allows to jump to the currently selected
 * entry.
 *
 */
public class EventList extends JFrame
{

    JTable table;
    JScrollPane scrollPane;

    /**
     * Pixel width shared by the two date-time columns.
     */
    private static final int DATELEN = 140;
    private static final String TITLE = "Event List";
    private static final String CSV_SEPARATOR = ",";

    /**
     * Chooses between the 5-column short list and the 11-column full list; read by updateModel and
     * changed only through the radio buttons.
     */
    private boolean showFullList = false;

    /**
     * Column definitions for the current mode; replaced on every updateModel, and read live by the
     * table model, export and width code.
     */
    private ArrayList<ColumnSettings> columns;

    public EventList()
    {
        super(TITLE);
        // Closing only hides the frame, so it can be shown again with its table and mode intact.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        table = new JTable();
        // Called before the scroll pane exists, so its own updateColumnWidths call returns early;
        // widths are applied at the end of this method.
        updateModel();
        table.setDefaultRenderer(Object.class, new EventListCellRenderer());
        table.setFocusable(false);
        // The minimum frame width is 32 plus the short-list column widths, always from the short
        // list: 32 + 14 + 140 + 70 + 160 + 250 = 666 pixels.
        int minwidth = 32;
        for (ColumnSettings setting : loadColumnSettings(false))
            minwidth += setting.getWidth();
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only a left double-click jumps; it passes whatever getSelectedEvent returns,
                // which is null when no row is selected.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
                    SonoViewManager.getInstance().getMainFrame()
                            .jumpToEvent(getSelectedEvent());
            }
        });
        table.doLayout();
        // With auto-resize off, the preferred widths set in updateColumnWidths stay as set, and a
        // horizontal scrollbar appears when they exceed the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // important!
        setMinimumSize(new Dimension(minwidth, 400));
        scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Each viewport resize recomputes the last column so it fills the remaining width.
        scrollPane.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                updateColumnWidths();
            }
        });
        add(scrollPane);

        JPanel fotool = new JPanel();
        fotool.setLayout(new BoxLayout(fotool, BoxLayout.X_AXIS));
        // The group makes the two mode buttons mutually exclusive.
        ButtonGroup bg = new ButtonGroup();

        JRadioButton full = new JRadioButton("Full list");
        full.setFocusable(false);
        full.addActionListener(getFullListAction(true));
        full.setSelected(showFullList);
        fotool.add(full);
        bg.add(full);
        JRadioButton short1 = new JRadioButton("Short list");
        short1.setFocusable(false);
        short1.addActionListener(getFullListAction(false));
        short1.setSelected(!showFullList);
        fotool.add(short1);
        bg.add(short1);
        fotool.add(Box.createHorizontalGlue());

        JButton export = new JButton("Export as csv ...");
        export.setFocusable(false);
        export.addActionListener(getExportAction());
        fotool.add(export);

        JButton jump = new JButton("Jump to event");
        jump.setFocusable(false);
        jump.addActionListener(getJumpAction());
        fotool.add(jump);

        add(fotool);

        // Widths can only be computed after pack, when the scroll pane exists and its viewport has
        // a size.
        pack();
        updateColumnWidths();
    }

    private ArrayList<ColumnSettings> loadColumnSettings(boolean full)
    {
        ArrayList<ColumnSettings> setlist = new ArrayList<ColumnSettings>();
        setlist.add(new ColumnSettings(">", 14)
        {
            @Override
            public String getDisplayString(AbstractDetection model)
            {
                // Identity comparison: only the very object held as the current pattern gets the
                // marker.
                if (model == SonoViewManager.getInstance().getCurrentPattern())
                    return ">";
                return "";
            }
        });
        setlist.add(new ColumnSettings("Onset", DATELEN)
        {
            @Override
            public String getDisplayString(AbstractDetection model)
            {
                return DateTimeUtil.formatDateTimeISO(model.getIndexTimeMs());
            }
        });
        setlist.add(new ColumnSettings("@Station", 70)
        {
            @Override
            public String getDisplayString(AbstractDetection model)
            {
                if (model instanceof SonoViewDetection)
                {

                    // Any exception while reading the first trace ID of the pick, such as no pick
                    // or an empty ID array, gives an empty cell.
                    try
                    {
                        return model.getPick().getTraceIDs()[0];
                    }
                    catch (Exception e)
                    {
                        return "";
                    }
                }
                // Detections that are not SonoViewDetection but carry an origin show their nearest
                // station instead.
                if (model instanceof HasOrigin)
                {
                    return ((HasOrigin) model).getNearestStation();
                }
                return "";
            }
        });
        if (full)
        {
            setlist.add(new ColumnSettings("user", 80)
            {
                @Override
                public String getDisplayString(AbstractDetection model)
                {
                    // Rows that are not SonoViewDetection are labelled "bulletin" here and in the
                    // Class column.
                    if (model instanceof SonoViewDetection)
                        return ((SonoViewDetection) model).getUserID();
                    return "bulletin";
                }
            });
        }
        setlist.add(new ColumnSettings("Class", 160)
        {
            @Override
            public String getDisplayString(AbstractDetection model)
            {
                if (model instanceof SonoViewDetection)
                    return ((SonoViewDetection) model).getEventClass().NAME;
                return "bulletin";
            }
        });
        if (full)
        {
            setlist.add(new ColumnSettings("SourceTime", DATELEN)
            {
                @Override
                public String getDisplayString(AbstractDetection model)
                {
                    if (model instanceof HasOrigin)
                    {
                        return DateTimeUtil.formatDateTimeISO(((HasOrigin) model).getSourceTimeMs());
                    }
                    return "";
                }
            });
            setlist.add(new ColumnSettings("Lat.", 60)
            {
                @Override
                public String getDisplayString(AbstractDetection model)
                {
                    if (model instanceof HasOrigin)
                    {
                        // Three decimals, so 12.34567 shows as "12.346".
                        return String.format("%.3f", ((HasOrigin) model).getLatitude());
                    }
                    return "";
                }
            });
            setlist.add(new ColumnSettings("Lon.", 60)
            {
                @Override
                public String getDisplayString(AbstractDetection model)
                {
                    if (model instanceof HasOrigin)
                    {
                        return String.format("%.3f", ((HasOrigin) model).getLongitude());
                    }
                    return "";
                }
            });
            setlist.add(new ColumnSettings("Depth [km]", 40)
            {
                @Override
                public String getDisplayString(AbstractDetection model)
                {
                    if (model instanceof HasOrigin)
                    {
                        return String.format("%.1f", ((HasOrigin) model).getDepthKm());
                    }
                    return "";
                }
            });
            setlist.add(new ColumnSettings("Mag.", 40)
            {
                @Override
                public String getDisplayString(AbstractDetection model)
                {
                    if (model instanceof HasOrigin)
                    {
                        return String.format("%.1f", ((HasOrigin) model).getMagnitude());
                    }
                    return "";
                }
            });
        }
        setlist.add(new ColumnSettings("Comment", 250)
        {
            @Override
            public String getDisplayString(AbstractDetection model)
            {
                return model.getComment();
            }
        });
        return setlist;
    }

    /**
     * Base for one table column: a fixed header and minimum width, plus the per-row text produced
     * by each anonymous subclass.
     */
    private abstract class ColumnSettings
    {
        private final int width;
        private final String title;

        public ColumnSettings(String title, int width)
        {
            this.title = title;
            this.width = width;
        }

        public int getWidth()
        {
            return width;
        }

        public String getTitle()
        {
            return title;
        }

        public abstract String getDisplayString(AbstractDetection model);
    }

    private ActionListener getFullListAction(final boolean full)
    {
        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Rebuilds only when the mode actually changes, so clicking the already selected
                // button does nothing.
                if (EventList.this.showFullList != full)
                {
                    EventList.this.showFullList = full;
                    updateModel();
                }
            }
        };
    }

    private ActionListener getExportAction()
    {
        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser fc = new JFileChooser();
                fc.setDialogType(JFileChooser.SAVE_DIALOG);
                fc.setDialogTitle("Export to csv");
                // Proposes "detection.csv" in the parent folder of the knowledge folder.
                fc.setSelectedFile(new File(SuiteManager.INSTANCE.getKnowledgebase().getKnowledgeFolder().getParentFile() + PlatformUtil.getSeparator() + "detection.csv"));
                if (fc.showSaveDialog(EventList.this) == JFileChooser.APPROVE_OPTION)
                {
                    // Any failure while writing is logged with the exception text instead of
                    // propagating out of the listener.
                    try
                    {
                        writeListToFile(fc.getSelectedFile());
                        LogUtil.info(EventList.this.getClass(), "Exported event list to " + fc.getSelectedFile(), true);
                    }
                    catch (Exception e1)
                    {
                        LogUtil.error(EventList.this.getClass(), e1.toString(), true);
                    }
                }
            }
        };
    }

    private ActionListener getJumpAction()
    {
        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                SonoViewManager.getInstance().getMainFrame()
                        .jumpToEvent(getSelectedEvent());
            }
        };
    }

    public AbstractDetection getSelectedEvent()
    {
        // A negative selected row means nothing is selected, and callers then get null.
        if (table.getSelectedRow() < 0)
            return null;
        // The row sorter can reorder rows, so the view index is mapped to the model index before
        // the lookup.
        int selindex = table.convertRowIndexToModel(table.getSelectedRow());
        return ((EventTableModel) table.getModel()).getDetectionFromRow(selindex);
    }

    private class EventTableModel extends AbstractTableModel
    {

        /**
         * Row order of the model, sorted by natural ordering in updateModel.
         */
        final ArrayList<AbstractDetection> allEvents;

        protected EventTableModel(ArrayList<AbstractDetection> allEvents)
        {
            this.allEvents = allEvents;
        }

        @Override
        public int getRowCount()
        {
            return allEvents.size();
        }

        @Override
        public int getColumnCount()
        {
            // Reads the outer columns field, so counts and headers follow the latest
            // loadColumnSettings call.
            return columns.size();
        }

        @Override
        public String getColumnName(int column)
        {
            return columns.get(column).getTitle();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Text is computed on every call rather than cached, so a repaint reflects a changed
            // current pattern.
            return columns.get(columnIndex).getDisplayString(allEvents.get(rowIndex));
        }

        public AbstractDetection getDetectionFromRow(int row)
        {
            return allEvents.get(row);
        }
    }

    private void writeListToFile(File csvFile) throws IOException
    {
        FileWriter writer = new FileWriter(csvFile);
        try
        {
        writer.write("#");
        int colIndex = 0;
        for (ColumnSettings cs : columns)
        {
            if (colIndex > 0)//first column not included in csv
            {
                writer.write(cs.getTitle().replaceAll(CSV_SEPARATOR, ""));
                if (colIndex != columns.size() - 1)
                {
                    writer.write(CSV_SEPARATOR);
                }
            }
            colIndex++;
        }
        writer.write(PlatformUtil.getNewLine());
        // getRowCount counts view rows, so the file follows the sort order currently shown.
        for (int rowIndex = 0; rowIndex < table.getRowCount(); rowIndex++)
        {
            int row = table.convertRowIndexToModel(rowIndex);
            AbstractDetection detection = ((EventTableModel) table.getModel()).getDetectionFromRow(row);
            colIndex = 0;
            for (ColumnSettings cs : columns)
            {
                if (colIndex > 0)//first column not included in csv
                {
                    writer.write(cs.getDisplayString(detection).replaceAll(CSV_SEPARATOR, ""));
                    if (colIndex != columns.size() - 1)
                    {
                        writer.write(CSV_SEPARATOR);
                    }
                }
                colIndex++;
            }
            writer.write(PlatformUtil.getNewLine());
        }
        }
        finally
        {
            // The writer is closed whether or not writing succeeded.
            writer.close();
        }
    }

    private class EventListCellRenderer extends DefaultTableCellRenderer
    {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The superclass call sets the text and default look; the colours and font below then
            // override it.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            int modIndex = table.convertRowIndexToModel(row);
            EventTableModel model = (EventTableModel) table.getModel();
            AbstractDetection detection = model.getDetectionFromRow(modIndex);
            SuiteTheme theme = ThemeManager.getInstance().getTheme();
            // Column 0 serves as a colour swatch in the detection's own colour; all other cells
            // use the theme's plot background.
            if (column == 0)
            {
                setBackground(detection.getColor());
            }
            else
            {
                setBackground(theme.getPlotBackgroundColor());
            }
            // The current pattern's row gets bold text in the theme's red, except in the swatch
            // column.
            if (detection == SonoViewManager.getInstance().getCurrentPattern()
                    && column != 0)
            {
                setForeground(theme.getHypolineRed());
                setFont(getFont().deriveFont(Font.BOLD));
            }
            else
            {
                setForeground(theme.getPlotForegroundColor());
                // The renderer component is reused for every cell, so colour and font are reset
                // explicitly for ordinary rows.
                setFont(getFont().deriveFont(Font.PLAIN));
            }
            return this;
        }

    }

    public void updateModel()
    {
        // Columns are replaced first so the new model reports the matching column count and
        // headers.
        columns = loadColumnSettings(showFullList);
        List<AbstractDetection> allEvents = SuiteManager.INSTANCE.getEventFileManager().getAllDetectionEntries();
        ArrayList<AbstractDetection> events;
        // An ArrayList result is sorted in place as returned; any other list is copied first so it
        // can be sorted.
        if (allEvents instanceof ArrayList)
        {
            events = (ArrayList<AbstractDetection>) allEvents;
        }
        else
        {
            events = new ArrayList<AbstractDetection>(allEvents);
        }
        Collections.sort(events);
        EventTableModel model = new EventTableModel(events);
        // A new model recreates the table columns with default widths, which is why widths are
        // reapplied right after.
        table.setModel(model);
        table.setAutoCreateRowSorter(true);
        updateColumnWidths();
    }

    /**
     * Gives every column its configured width as minimum and preferred width, and stretches the
     * last one to fill what the viewport leaves over. With the short list and an 800-pixel
     * viewport, 800 − 14 − 140 − 70 − 160 = 416, so Comment gets max(250, 416) = 416. At 500
     * pixels it keeps 250, and the horizontal scrollbar appears.
     */
    private void updateColumnWidths()
    {
        // Returns early when called during construction, before the table or scroll pane exists.
        if (table == null || scrollPane == null)
        {
            return;
        }
        final int ncol = table.getColumnModel().getColumnCount();
        int remainingWidth = scrollPane.getViewport().getWidth();
        for (int i = 0; i < ncol; ++i)
        {
            TableColumn tc = table.getColumnModel().getColumn(i);
            int columnWidth = columns.get(i).getWidth();
            tc.setMinWidth(columnWidth);
            if (i != ncol - 1)
            {
                tc.setPreferredWidth(columnWidth);
            }
            else
            {
                tc.setPreferredWidth(Math.max(columnWidth ,remainingWidth));
            }
            remainingWidth = remainingWidth - columnWidth;
        }
    }
}
