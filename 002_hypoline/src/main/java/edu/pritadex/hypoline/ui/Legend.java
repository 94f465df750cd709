/*
 * Shows modal help dialogs that list the mouse and keyboard actions of each HypoLine view. A
 * caller passes a WindowName, and showLegend picks a title and body for it. Most bodies are a
 * two-column HTML table of key and action rows, while a few are preformatted plain text. The body
 * goes through DialogText.create into a JOptionPane, which the controller's frame owns when a
 * controller instance exists. showTodoNotice uses the same switch on WindowName but only shows a
 * placeholder for LAYERS. Both methods are static and keep no state between calls.
 */
package edu.pritadex.hypoline.ui;

import edu.pritadex.commons.util.DialogText;
import edu.pritadex.hypoline.HypoLineController;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Holds only static entry points and the nested WindowName enum, so callers never need an
 * instance; final prevents subclasses from adding per-window behaviour outside the switch below.
 */
public final class Legend {

    /**
     * Builds the title and body for one window, then blocks the caller until the user dismisses
     * the modal dialog. A constant with no case (currently OVERVIEWSSONO) returns without showing
     * anything, and a null name throws NullPointerException when the switch reads it.
     */
    public static void showLegend(final WindowName name) {
        // Prefix joined to the front of every title except the SEISMOPLOTZOOM one, which is
        // written as a single literal; changing this value retitles all the other legend dialogs
        // at once.
        String basicTitle = "";
        String title;
        String text;
        // Opening markup shared by every table-style body. The identical literal is tested after
        // the switch to decide whether closing tags are needed, so the two must be changed
        // together or the table is left unclosed.
        String basicHead = "<html><table width='500px' cellspacing='1px'>";

        // title and text start unassigned; each case that ends in break assigns both, and the
        // default returns, so Java's definite-assignment check accepts their use after the switch.
        // A new case that forgets either one will not compile.
        switch (name) {
            case TIMELINE:
                title = basicTitle + "Actions for [Time line]";
                // Every action row uses one template: formatted fills the first %s with the key in
                // a right-aligned bold cell padded by two spaces, and the second %s with the
                // action in a plain cell. For example ("LMB/RMB", "set start time of
                // [SeismoPlot]") yields a row with LMB/RMB on the left and the description on the
                // right.
                text = basicHead +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB/RMB", "set start time of [SeismoPlot]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Mousewheel/Arrow Key 🠐🠒", "adjust time") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Ctrl + Arrow Key 🠐🠒", "fine adjust time");
                break;

            // Status bar legend with two single-letter keys; plain rows only, no section headings.
            case STATUS:
                title = basicTitle + "Actions for [Status bar]";
                text = basicHead +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("c", "copy information to system clipboard") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("m", "display mode: cartesian/degrees");
                break;

            // Station selection legend; the left and right mouse buttons choose between a single
            // station and the overview.
            case SNSMAP:
                title = basicTitle + "Actions for [Station selection]";
                text = basicHead +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB", "select station") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB", "select overview");
                break;


            // SeismoPlot legend groups mouse and arrow actions first, then display toggles. The
            // "<tr>&nbsp;</tr>" row has no cell and only serves as a visual gap between the two
            // groups.
            case SEISMOPLOT:
                title = basicTitle + "Actions for [SeismoPlot]";
                // The rows for clicks on the station code and on the date describe where a left
                // click lands, not which button is used.
                text = basicHead +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB", "Set left  bound of [SeismoZoom]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB", "Set right  bound of [SeismoZoom]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB on station code", "Select station for station view") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB on date", "Show all stations in network view") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠑🠓 ", "increase decrease length of [SeismoZoom]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠐🠒 ", "shift start time of [SeismoZoom]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Shift + Arrow Key 🠐🠒", "jump to next event solution") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("s", "toggle Sonogram, Seismogram, Overlay") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("c", "Common scaling on/off");
                break;

            // Unlike the other cases this title is one literal and does not include basicTitle, so
            // a change to that prefix leaves this title as it is.
            case SEISMOPLOTZOOM:
                title = "Actions for [SeismoZoom] Network Mode, Phase Pick";
                // Section headings span both columns via colspan='2', centred and one font size
                // larger. The "<tr>&nbsp;</tr>" rows before them leave a blank gap between groups.
                text = basicHead +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("P and S picks:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB", "set P/Pn onset") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB", "set S onset") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB/RMB on station name", "set active P/S pick") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB on mark above station name", "delete pick") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠑🠓", "Set previous/next traces pick active") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠐🠒", "shift active pick in time") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("u", "undo last pick") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Display settings:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB/RMB on scale label", "increase/decrease gain") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("c", "Toggle common scaling") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("s", "Toggle sonogram display") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("h", "Overlay horizontal traces on vertical trace") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("e", "Toggle P/S picking on small array outer stations") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("p", "polatrity flip") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("v", "toggle high visibility mode");
                break;

            // Array mode keeps the same mouse and arrow layout as network picking but relabels the
            // picks as correlation picks Pcorr and Scorr, and adds b and Alt + b for automated
            // picking.
            case ARRAYZOOM:
                title = basicTitle + "Actions for [SeismoZoom] Array Mode, incl. Phase Pick and Beamform";
                text = basicHead +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Pcorr and Scorr correlation picks:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB", "set correlation pick Pcorr") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB", "set correlation pick Scorr") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB/RMB on station name", "set active Pcorr/Scorr pick") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB on mark above station name", "delete pick") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠑🠓", "Set previous/next traces pick active") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠐🠒", "shift active pick in time") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("b", "Automated pick of Pc based on full waveform cross correlation") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Alt + b", "Adjust P onset to maximum of stacked trace") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Display settings:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB/RMB on scale label", "increase/decrease gain") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("c", "Toggle common scaling") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("s", "Toggle sonogram view") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("o", "Toggle trace bundle, stack and combined view");
                break;

            // Magnitude zoom legend; the final heading row carries its own bold markup inside the
            // heading's bold, so the warning shows as a centred bold line across both columns
            // below a blank gap.
            case MAGZOOM:
                title = basicTitle + "Actions for [SeismoZoom] Magnitude Mode, incl. Maximum Pick";
                text = basicHead +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Amplitude Picks:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB/RMB", "Pick 1st/2nd amplitude extremum") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB on mark above station name", "delete extremum") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("a", "automatic selection of maximum continuous peak-to-peak difference <br> (total maximum of both horizontal traces is taken)") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("<b>Pick maximum of Wood-Anderson only on horizontal traces!</b>");
                break;


            // The filter legend is the longest body; a heading and a spacer split controls from
            // presets, and further spacer rows group the preset keys by kind: two band-passes, two
            // high-passes, four wide band-passes starting at 1 Hz, then narrow adjacent bands.
            case FILTER:
                title = basicTitle + "Actions for for [BandpassFilter]";
                // Preset rows only document key bindings; the corner frequencies shown are plain
                // text and are not read by any code here.
                text = basicHead +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Controls:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB/RMB on bars", "set low/high corner frequency") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB/RMB on empty space", "remove filter") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("t", "Untie/tie filters for all traces") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("i", "show input window") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Presets:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("x", "BP [5-20 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("y", "BP [5-40 Hz]") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("q", "HP [1 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("w", "HP [2 Hz]") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("h", "BP [1-10 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("j", "BP [1-20 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("k", "BP [1-60 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("l", "BP [1-80 Hz]") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("1", "BP [1-2 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("2", "BP [2-4 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("4", "BP [4-6 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("6", "BP [6-8 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("8", "BP [8-10 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("a", "BP [10-12 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("b", "BP [12-16 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("c", "BP [16-20 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("d", "BP [20-24 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("e", "BP [24-28 Hz]") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("f", "BP [28-32 Hz]");
                break;

            // Beam legend in three sections: slowness/beam editing, slowness grid ranges chosen by
            // single letters (upper limits from 0.1 to 8.0 s/km), and mode toggles for FK analysis
            // and the array response function.
            case BEAM:
                title = basicTitle + "Actions for [ArrayBeam]";
                text = basicHead +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Slowness/Beam:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB", "set slowness/beam") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB", "delete slowness/beam") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key  🠑🠓🠐🠒", "fine tune beam") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("b", "set beam to mean of estimates") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Slowness grid:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("v", "vertical 0-0.1 s/km") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("t", "teleseismic 0-0.2 s/km") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("r", "regional 0-0.4 s/km") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("l", "local 0-0.7 s/km") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("n", "near 0-1.5 s/km") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("a", "acoustic 0-4.0 s/km") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("s", "shallow 0-8.0 s/km") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Modes:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("f", "toggle FK-analysis") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("c", "toggle array response function");
                break;

            // EpiMap legend separates map navigation from EpiZoom window control with a spacer
            // row. The LMB and RMB rows here set the zoom window corners, while the earlier rows
            // cover dragging and scaling.
            case EPIMAP:
                title = basicTitle + "Actions for [EpiMap]";
                text = basicHead +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Map/Zoom controls:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB drag", "move map") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Mouse wheel", "increase/decrease scale") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB/RMB on scale", "increase/decrease scale") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("m", "toggle basemap") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB", "set Northwest of EpiZoom") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB", "set Southeast of EpiZoom") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠑🠓🠐🠒", "shift EpiZoom window") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("x", "center EpiZoom around epicenter") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("z", "Enlarge zoom window") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("u", "Shrink zoom window") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Toggle constraints:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("h", "hide/show hypolines") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("c", "hide/show tS-tP circles") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("s", "hide/show slowness/beams");
                break;

            // EpiZoom legend has four headed sections: epicenter editing, constraint visibility
            // toggles, map options and export. Ctrl with the vertical arrows changes depth, and
            // Ctrl with the horizontal arrows changes origin time offset.
            case EPIZOOM:
                title = basicTitle + "Actions for [EpiZoom]";
                text = basicHead +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Epicenter:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB", "set epicenter, determine origin time from active phase") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("RMB", "remove epicenter") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠑🠓🠐🠒", "move epicenter") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Ctrl + Arrow Key 🠑 🠓 ", "change depth") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Ctrl + Arrow Key 🠐🠒", "change origin time offset") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("i", "Set epicenter by Latitude/Longitude") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Toggle constraints:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("h", "hide/show hypolines") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("c", "hide/show tS-tP circles") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("s", "hide/show slowness/beams") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Map options:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("f", "pop out map in separate window") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("m", "toggle basemap from tiles") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("p", "toggle Patchmap") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("a", "show all epicenters") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Export options:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("o", "write map to .png file");
                break;

            // Magnitude plot legend; vertical arrows move the magnitude value, and horizontal
            // arrows move the distance range.
            case MAGMAP2:
                title = basicTitle + "Actions for [MagnitudePlot]";
                text = basicHead +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Magnitude:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("LMB/RMB", "Set / delete &lt;local Magnitude Ml") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("b", "Automatic selection of Magnitude as mean of all solutions") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠑🠓", "shift Magnitude") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠐🠒", "shift distance range");
                break;

            // Depth profile legend in two headed parts. The unheaded group after the last spacer
            // lists Shift and PgUp/PgDown bindings that edit the first layer and the global vP/vS
            // ratio.
            case LAYERS:
                title = basicTitle + "Actions for [DepthProfil], incl. Source Depth, and Travel Path";
                text = basicHead +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Hypocenter:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠑🠓", "shift depth (linear)") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Ctrl + Arrow Key 🠑🠓", "fine shift depth (linear)") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Arrow Key 🠐🠒", "shift depth (logarithmic)") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("i", "set specific depth") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("s", "synchronize simulated onsets to new depth") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td colspan='2' align='center'><font size='+1'><b>%s</b></font></td></tr>".formatted("Layer Model:") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Number Keys 1-0", "select layer model") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("m", "show layer model editor") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("t", "toggle text/graphical view") +
                        "<tr>&nbsp;</tr>" +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Shift + Arrow Key 🠑🠓", "change thickness of first layer") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Shift + Arrow Key 🠐🠒", "change vP of first layer") +
                        "<tr><td align='right'><b>%s&nbsp&nbsp</b></td><td>%s</td></tr>".formatted("Shift + PgUp/PgDown", "change global vP/vS ratio");
                break;


            // MasterEvent uses a plain text block instead of an HTML table. The \t escapes become
            // tab characters, and the body starts with an empty line because the block's first
            // content line is blank.
            case MASTEREVENT:
                title = basicTitle + "Legend for Additional MasterEvent Options";
                // Because this body does not start with basicHead, the check after the switch adds
                // no closing tags, and DialogText.create receives the text exactly as written.
                text = """

                        ARROW keys:
                             <alt>\tup/down\t\tadjust rel. ampl. scaling
                             <alt>\tleft/right\t\tadjust rel. time offset

                        CHARACTER input:
                             <alt>\tm\t\tChoose master event from file / disable master event
                             <alt>\tw\t\tWrite MasterEvent
                             <alt>\tp\t\tPolarity flip (marked by *)
                        """;
                break;

            // CubeLoc also uses a plain text block, so it is shown without table markup. Java
            // strips the indentation common to the block's lines, keeping the relative layout of
            // key and explanation lines.
            case CUBELOC:
                title = basicTitle + "Cubeloc module";
                text = """
                        to show only areas of
                        CTRL+UP: inc minLum.val
                        CTRL+DOWN: dec minLum.val

                        making circles/beam wider/thinner\
                        CTRL+P: inc pUncertainty
                        CTRL+SHIFT+P: dec pUncertainty
                        CTRL+S: inc sUncertainty
                        CTRL+SHIFT+S: dec sUncertainty

                        CTRL+L: toggle on/off life locate according to minResiduum
                        -> when changing p onsets hypocenter will jump to best results for location

                        CTRL+I: toggle on/off "illuminate" = scale acc to min/max values
                        -> when many hyperbles are displayed one might only see the intersections of them, if you want to see the hyerbles too, use this option.

                        CTRL+C: start 3D visualization
                        -> cool! :-)

                        CTRL+J: toggle on/off jackknifing (hyperble/beam/circle)
                        CTRL+R: toggle on/off residual gridsearch
                        -> realtime gridsearch MUCH faster than realtime jackknifing, as default both are enabled
                        - hyperbolas are red- circles green
                        - residuum blue

                        z: zoom in at point of the three cut intersections
                        z+SHIFT: zoom out

                        LEFT/RIGHT: shift y-z vertical cut
                        UP/DOWN:        shift x-z vertical cut
                        SHIFT+ UP/DOWN:  shift x-y horizontal cut up/down

                        H: set Hypocenter at intersection of the three cuts
                        """;
                break;

            // Reached only by enum constants without a legend (OVERVIEWSSONO); returning here also
            // keeps title and text from being used while unassigned.
            default:
                return;
        }

        // Only table bodies start with this prefix, so only they get the closing table and html
        // tags. Text-block bodies pass through unchanged, and a body that starts with basicHead is
        // closed exactly once.
        if (text.startsWith("<html><table width='500px' cellspacing='1px'>")) {
            text = text + "</table></html>";
        }
        // The controller may not exist yet, for example when a legend is opened before the
        // application finishes starting; the next line therefore checks for null instead of
        // dereferencing it directly.
        HypoLineController hlctrl = HypoLineController.getInstance();
        // With a controller, the dialog is owned by the application frame and centred over it;
        // with null, JOptionPane falls back to its shared default frame. PLAIN_MESSAGE together
        // with a null icon shows the dialog without any icon.
        JOptionPane.showMessageDialog(hlctrl != null ? hlctrl.application.frame : null,
                DialogText.create(text), title, JOptionPane.PLAIN_MESSAGE, null);
    }

    /**
     * Placeholder dialog for windows whose help is not yet written; only LAYERS shows anything,
     * and every other value returns silently.
     */
    public static void showTodoNotice(WindowName name) {
        String basicTitle = "";
        // Both prefixes are joined in front of the literals below, so the title and message shown
        // are just those literals.
        String text = "";
        String title;
        String message;
        // Same dispatch shape as showLegend; adding a window here means adding a case that builds
        // and shows its own dialog.
        switch (name) {
            case LAYERS:
                title = basicTitle + "TODO";
                message = text + "TODO";
                // The message is wrapped in a JTextArea, which JOptionPane places as a component
                // rather than rendering as a label, and the dialog is owned by the controller's
                // application frame.
                JOptionPane.showMessageDialog(HypoLineController.getInstance().application.frame, new JTextArea(message), title, JOptionPane.PLAIN_MESSAGE);
                break;
            default:
                return;
        }
    }

    /**
     * Names each view whose legend can be requested. Every constant except OVERVIEWSSONO has a
     * case in showLegend, and only LAYERS has one in showTodoNotice. A new constant shows no
     * dialog until a matching case is added, because both switches return in default.
     */
    public enum WindowName {
        TIMELINE,
        SNSMAP,
        /**
         * Has no case in showLegend or showTodoNotice, so requesting its legend opens nothing.
         */
        OVERVIEWSSONO,
        SEISMOPLOT,
        SEISMOPLOTZOOM,
        ARRAYZOOM,
        MAGZOOM,
        FILTER,
        BEAM,
        EPIMAP,
        EPIZOOM,
        MAGMAP2,
        LAYERS,
        MASTEREVENT,
        CUBELOC,
        /**
         * STATUS is last in the enum although its legend case comes second in showLegend; the case
         * order in the switch has no effect on which text is shown.
         */
        STATUS;
    }
}
