/*
 * Shows a help legend for one window of the application: the caller passes a WindowName, a switch
 * picks a title and a multi-line text for that window, and the result is shown in a modal, plain
 * JOptionPane dialog. The text goes into a JTextArea so that line breaks and tab-separated
 * key/action columns keep their layout. legendf1 covers almost every window. legendf2 offers a
 * second legend for the layer view only. Both methods are static and keep no state between calls,
 * so every call rebuilds its strings from scratch.
 */
package edu.pritadex.hypoline.ui;

import edu.pritadex.hypoline.HypoLineManager;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class Legend {

	/**
	 * Identifies the window whose legend is asked for; a constant only produces a dialog if the
	 * switch in legendf1 or legendf2 has a case for it, and OVERVIEWSSONO has none in either, so
	 * it never shows anything. A new constant also needs a new case, or its call returns silently.
	 */
	public static enum WindowName {
	    TIMELINE,
	    SNSMAP,
	    OVERVIEWSSONO,
	    SEISMOPLOT,
	    SEISMOPLOTZOOM,
	    ARRAYZOOM,
	    MAGZOOM,
	    FILTER,
	    BEAM,
	    EPIMAP,
	    EPIZOOM,
	    HODOMAP,
	    MAGMAP1,
	    MAGMAP2,
	    LAYERS,
	    MASTEREVENT,
	    CUBELOC,
		STATUS
	}

	/**
	 * Builds the title and body for the given window and shows them in one blocking dialog;
	 * passing null makes the switch on the enum throw a NullPointerException before any text is
	 * built.
	 */
	public static void legendf1(WindowName name) {
		// Both strings start empty and the cases append to them, so each case's text is exactly
		// what it concatenates.
		String title = "";
		String text = "";

		switch (name) {
		case TIMELINE:
			title += "Legend for [Time line]";
			// Keys and actions are separated by tab characters; the JTextArea expands them to its
			// default tab stops, which lines up the second column across rows.
			text += "	LMB,RMB		set Start time of [SeismoPlot]\n" +
					"\nMOUSEWHEEL or ARROW keys <left>/<right> adjust time" +
					"\n <CTRL> + ARROW keys left/right fine tune time\n" +
					"\nresampling is controlled via SonoView\n\n";
			break;
		case STATUS:
			title += "Legend for [Status bar]";
			// The status legend is appended in two statements; the result is the same as one
			// concatenated literal.
			text += "	<c>		 copy information to system clipboard\n";
			text += "	<m>		 display mode: cartesian/degrees\n";
			break;
		case SNSMAP:
			title += "Legend for [Station selection]";
			// Section headings name where the cursor must be, and the indented lines under them
			// give the mouse actions valid there.
			text += "CURSOR over [SNS]:\n"
					+ "	LMB		select single Station\n"
					+ "	RMB		select overview\n\n"
					+ "CURSOR outside any [Station]:\n"
					+ "	LMB,RMB		select overview\n"
					+ "\n\n"
			;
			break;
		case SEISMOPLOT:
			title += "Legend for [SeismoPlot]";
			// Groups mouse, arrow-key and character bindings; the last group lists keys that,
			// according to the text, also change the zoom view.
			text += "CURSOR over [seismogram]   =  set window:\n"
					+ "	LMB		set  Left  bound of [SeismoZoom]\n"
					+ "	RMB		set Right bound of [SeismoZoom]\n"
					+ "	LMB on station code	Select station for station view\n"
					+ "	LMB on date	Show all stations in network view\n"
					+ "\nARROW keys:\n"
					+ "		<left>/<right>		large shift of Start time of [SeismoZoom]\n"
					+ "	<SHIFT> +	<left>/<right>		prot entry shift of Start time of [SeismoZoom]\n"
					+ "	<CTRL>  +	<left>/<right> / <mouse wheel>	small shift of Start time of [SeismoZoom]\n"
					+ "		<up>/<down>		increase/decrease [SeismoZoom]\n"
					+ "\nCHARACTER input:\n"
					+ "	<s>		 toggle Sonogram, Seismogram\n"
					+ "\n.. affecting [SeismoZoom] too:\n"
					+ "	<c>		Common scaling on/off\n"
					+ "\n\n\n"
			;
			break;
		case SEISMOPLOTZOOM:
			title += "Legend for [SeismoZoom] Network Mode, Phase Pick";
			// Legend for network mode of the zoom view: the three cursor positions at the top
			// share the mouse-button meanings listed right below them.
			text += "CURSOR above [seismogram]   =  set ActivePhase:\n"
					+ "CURSOR above [empty left]      =  erase ActivePhase:\n"
					+ "CURSOR above [station code]  =  toggle ActivePhase:\n"
					+ "	LMB		P/Pn onset\n"
					+ "	RMB		S/Sn onset\n"
					+ "CURSOR above [scale]:\n"
					+ "	LMB		increase  Gain\n"
					+ "	RMB		decrease Gain\n"
					+ "\nARROW keys:\n"
					+ "	<up>/<down>	toggle ActivePhase to other trace\n"
					+ "	<left>/<right>	shift ActivePhase in time\n"
					+ "<ctrl> + <left>/<right>		toggle ActivePhase to other phase on same trace\n"
					+ "\nCHARACTER input:\n"
					+ "	<c>		Common scaling on/off\n"
					+ "	<s>		Sonogram overlay on/off\n" + "	<e>		Expand 3-component views\n"
					+ "	<u>		Undo last phase pick\n"
					+ ".. affecting active trace\n"
					+ "	<p>		Polarity flip (marked by *)\n"
					;
			break;
		case ARRAYZOOM:
			title += "Legend for [SeismoZoom] Array Mode, incl. Phase Pick and Beamform";
			// Legend for array mode, which adds beamforming and automatic picking to the
			// phase-pick bindings of network mode.
			text += "CURSOR above [seismogram]   =  set Phase for Beamform:\n"
					+ "CURSOR above [empty left]      =  erase Phase for Beamform:\n"
					+ "CURSOR above [station code]  =  set active phase to:\n"
					+ "	LMB		P/Pn onset\n"
					+ "	RMB		S/Sn onset\n"
					+ "\nCURSOR above [scale text]:\n"
					+ "	LMB		increase Gain\n"
					+ "	RMB		decrease Gain\n"
					+ "\nARROW keys:\n"
					+ "	<up>/<down>	switch active trace\n"
					+ "	<left>/<right>	shift active phase one sample\n"
					+ "     <shift>	left/right		shift active phase one second\n"
					+ "     <ctrl>	left/right		shift toggle phases of active trace\n"
					+ "\nCHARACTER input:\n"
					+ ".. affecting all traces:\n" + "	<b>		Automatic picking based on full waveform cross correlation\n"
					+ "	<alt>+<b>		Automatic picking of P-Phase in stacked trace based on phase shifts\n"
					+ "	<o>		Switch of bottom view: traces, traces+stacked trace, only stacked trace\n"
					+ "	c		Common scaling on/off\n"
					+ "	u		Undo last phase pick\n";
			break;
		case MAGZOOM:
			title += "Legend for [SeismoZoom] Magnitude Mode, incl. Maximum Pick";
			// Legend for magnitude mode, opened by a note that limits maximum picks to horizontal
			// traces.
			text += "NOTE:	Maximum of Wood-Anderson only at Horizontal Traces !\n"
					+ "CURSOR over [seismogram]   =  set Extrema:\n"
					+ "CURSOR over [empty left]      =  erase Extrema:\n"
					+ "	LMB		1. Extrema\n"
					+ "	RMB		2. Extrema\n"
					+ "\nCURSOR over [calib text]:\n"
					+ "	LMB		increase Gain\n"
					+ "	RMB		decrease Gain\n"
					+ "\nARROW keys:\n"
					+ "	<up>/<down>		shift active extrema \n"
					+ "     <ctrl>	left/right	switch active phase\n"
					+ "\nCHARACTER input:\n"
					+ "	a		Automatic selection of maximum continuous peak-to-peak difference \n"
					+ " (total maximum of both horizontal traces is taken)"
					+ ".. affecting all traces:\n";
			break;
		case FILTER:
			title += "Legend for [BandpassFilter]";
			// After the mouse bindings come the single-character presets for pass bands, each
			// listed with its corner frequencies in Hz.
			text += "\nCURSOR outside LMB   =  reset all\n"
					+ "CURSOR over [bar]    =  set trace:\n"
					+ "CURSOR over [faxis]  =  set all:\n"
					+ "	LMB		set lower corner\n"
					+ "	RMB		set upper corner\n"
					+ "\nCHARACTER input:\n"
					+ "	<i>		show input window\n"
					+ "	<t>		Untie filters of all traces in campaign\n"
					+ ".. affecting all traces:\n" + "	<1>		set BP [  1-  2 Hz]\n"
					+ "	<2>		set BP [  2-  4 Hz]\n" + "	<4>		set BP [  4-  6 Hz]\n"
					+ "	<6>		set BP [  6-  8 Hz]\n"
					+ "	<8>		set BP [  8-10 Hz]\n"
					+ "	<a>		set BP [10-12 Hz]\n"
					+ "	<b>		set BP [12-16 Hz]\n"
					+ "	<c>		set BP [16-20 Hz]\n"
					+ "	<d>		set BP [20-24 Hz]\n"
					+ "	<e>		set BP [24-28 Hz]\n"
					+ "	<f>		set BP [28-32 Hz]\n"
					+ "	<x>		set BP [5-20 Hz]\n"
					+ "	<y>		set BP [5-40 Hz]\n"
					+ "	<q>		set HP [1 Hz]\n" + "	<w>		set HP [2 Hz]\n"
					+ "	<h>		set BP [1-10 Hz]\n"
					+ "	<j>		set BP [1-20 Hz]\n"
					+ "	<k>		set BP [1-60 Hz]\n"
					+ "	<l>		set BP [1-80 Hz]\n";
			break;
		case BEAM:
			title += "Legend for [ArrayBeam]";
			// Bindings for the beam window: character keys choose a slowness range, each shown
			// with its interval in s/km.
			text += "LMB   =    set   SimulBeam:\n" + "RMB  =  erase SimulBeam:\n"
					+ "\nCHARACTER input:\n"
					+ ".. selecting slowness range:\n"
					+ "	<v>		vertical	 <0-0.1 s/km>\n"
					+ "	<t>		teleseism	 <0-0.2 s/km>\n"
					+ "	<r>		regional	 <0-0.4 s/km>\n"
					+ "	<l>		local	 <0-0.7 s/km>\n"
					+ "	<n>		near	 <0-1.5 s/km>\n"
					+ "	<a>		acoustic	 <0-4.0 s/km>\n"
					+ "	<s>		shallow	 <0-8.0 s/km>\n" + "\n"
					+ "	<b>		Automatic selection of mean beam solution\n"
					+ "\n" + "	<f>		FK-analysis on/off\n"
					+ "	<c>		Array response function for FK-analysis switch\n"
					+ "\nARROW keys:\n" + "	<up>/<down>		shift SimulBeam\n"
					+ "	<left>/<right>		shift SimulBeam\n"
					+ ".. affecting [SeismoZoom]:\n"
					+ "	<ctrl> + <left>/<right>	shift all <yellow> phases\n";
			break;
		case EPIMAP:
			title += "Legend for [EpiMap]";
			// Legend for the map: mouse actions set the position and size of the zoom window, and
			// character keys toggle overlays.
			text += "CURSOR above [map]  =  adjust [EpiZoom]:\n"
					+ "	drag mouse		move map\n" + "	mouse wheel		zoom map\n"
					+ "	LMB		set upper left corner  =  Position\n"
					+ "	RMB		set lower right corner  =  Size\n"
					+ "\nCURSOR above [scale]:\n"
					+ "	LMB		increase scale\n"
					+ "	RMB		decrease scale\n"
					+ "\nARROW keys:\n"
					+ "	<up>/<down>		shift [EpiZoom]\n"
					+ "	<left>/<right>		shift [EpiZoom]\n"
					+ "	<z>		 Enlarge zoom window\n"
					+ "	<u>		 Shrink zoom window\n"
					+ "	<x>		 Center zoom window at epicenter\n"
					+ "	<h>		 Toggle hypoline view\n"
					+ "	<c>		 Toggle tS-tP circle view\n"
					+ "	<s>		 Toggle beam view\n"
					;
			break;
		case EPIZOOM:
			title += "Legend for [EpiZoom], and Positioning of epicenter";
			// Legend for the zoom map, where the mouse buttons set or remove the epicenter.
			text += "LMB		set epicenter\n"
					+ "RMB		remove epicenter\n"
					+ "\nCHARACTER input:\n"
					+ "	<o>		Print map to PDF in tmp folder\n"
					+ "	<x>		Lat/Lon  or  X/Y rel to CENTER\n"
					+ "	<p>		 Patchmap on/off\n"
					+ "	<f>		Switch fullscreen mode of map (popout map)\n"
					+ "	<h>		 Toggle hypoline view\n"
					+ "	<c>		 Toggle tS-tP circle view\n"
					+ "	<s>		 Toggle beam view\n"
					+ "	<a>		 Show all available epicenters\n"
					+ "	<i>		 Show input panel to set epicenter with lat/lon\n"
					+ "\n";
			break;
		case HODOMAP:
			title += "Legend for [HodoMap]";
			// Each entry starts with a newline, so the dialog shows an empty line above every
			// binding.
			text += "\n  <3>: \t Show interactive 3D view (Mouse drag in interactive view changes view).\n"
					+ "\n  <b>: \t Set azimuth and inclination according to picked hypocenter (if no hypocenter is set yet, use principal components).\n"
					+ "\n  Mousewheel up/down above azimuth/inclination slider: \t "
					+ "Increase/decrease azimuth/inclination value.\n"
					;
			break;
		case MAGMAP1:
			title += "Legend for [MagMap1]";
			// The text states that this view takes no input, so it only describes what is
			// displayed.
			text += "Display of 'original' Ml with distance correction for\n"
					+ "  Southern California (Gutenberg & Richter, 1956)\n"
					+ "\n	No interaction possible !";
			break;
		case MAGMAP2:
			title += "Legend for [MagMap2]";
			// Mouse and arrow actions here change the magnitude shown in the zoom view, not the
			// map itself.
			text += "          Display of Ml with user-defined distance correction\n"
					+ "\nCURSOR above [distance axis]:\n"
					+ ".. affecting [SeismoZoom]:\n"
					+ "	LMB/RMB		set to default magnitude\n"
					+ "CURSOR left of [distance axis]:\n"
					+ ".. affecting [SeismoZoom]:\n"
					+ "	LMB/RMB		delete magnitude\n"
					+ "\nARROW keys:\n"
					+ ".. affecting [SeismoZoom]:\n"
					+ "	<up>/<down>			shift magnitude\n"
					+ "	<left>/<right>			shift distance range\n"
					+ "\nCHARACTER input:\n"
					+ "	<b>			Automatic selection of Magnitude as mean of all solutions\n"
					+ "\nNOTE:	dist < 10 km:  use slant distance (incl. depth)\n"
			;
			break;
		case LAYERS:
			title += "Legend for [DepthProfil], incl. Source Depth, and Travel Path";
			// Legend for the depth profile: arrow keys shift the source depth, and shifted arrow
			// and page keys change the layer model.
			text += "ARROW keys:\n"
					+ "	<up>/<down>		shift Depth by inc\n"
					+ "	<left>/<right>		shift Depth by log inc\n"
					+ "\n     <shift>+<left>/<right>		change velocity of 1. layer\n"
					+ "     <shift>+<up>/<down>		change thickness of 1. layer\n"
					+ "\n     <shift>+<pg_up>/<pg_down>		change global vP/vS ratio\n"
					+ "\nCHARACTER input:\n"
					+ "	<l>		Layer Model Editor\n"
					+ "	<1>..<0>		choose Layer model\n"
					+ "	<i>		Show input window for accurate depth selection\n"
					+ "	<t>		Switch between graphical and text view\n"
					+ "\n\n\n\n\n";
			break;
		case MASTEREVENT:
			title += "Legend for Additional MasterEvent Options";
			// Each binding here needs the alt modifier, and the alt column is separated from the
			// key by a tab.
			text += "\nARROW keys:\n" + "     <alt>	up/down		adjust rel. ampl. scaling\n"
					+ "     <alt>	left/right		adjust rel. time offset\n"
					+ "\nCHARACTER input:\n" + "     <alt>	m		Choose master event from file / disable master event\n"
					+ "     <alt>	w		Write MasterEvent\n" + "     <alt>	p		Polarity flip (marked by *)\n";
			break;

		case CUBELOC:
			// Plain assignment rather than appending; because both strings are still empty at this
			// point, the result is the same.
			title = "Cubeloc module";
			text = "to show only areas of\n"
					+ "CTRL+UP: inc minLum.val\n"
					+ "CTRL+DOWN: dec minLum.val\n"
					+ "\n"
					+ "making circles/beam wider/thinner" + "CTRL+P: inc pUncertainty\n"
					+ "CTRL+SHIFT+P: dec pUncertainty\n" + "CTRL+S: inc sUncertainty\n"
					+ "CTRL+SHIFT+S: dec sUncertainty\n"
					+ "\n"
					+ "CTRL+L: toggle on/off life locate according to minResiduum\n"
					+ "-> when changing p onsets hypocenter will jump to best results for location\n"
					+ "\n"
					+ "CTRL+I: toggle on/off \"illuminate\" = scale acc to min/max values\n"
					+ "-> when many hyperbles are displayed one might only see the intersections of them, if you want to see the hyerbles too, use this option.\n"
					+ "\n"
					+ "CTRL+C: start 3D visualization\n"
					+ "-> cool! :-)\n"
					+ "\n"
					+ "CTRL+J: toggle on/off jackknifing (hyperble/beam/circle)\n"
					+ "CTRL+R: toggle on/off residual gridsearch\n"
					+ "-> realtime gridsearch MUCH faster than realtime jackknifing, as default both are enabled\n"
					+ "- hyperbolas are red- circles green\n"
					+ "- residuum blue\n"
					+ "\n"
					+ "z: zoom in at point of the three cut intersections\n"
					+ "z+SHIFT: zoom out\n"
					+ "\n"
					+ "LEFT/RIGHT: shift y-z vertical cut\n"
					+ "UP/DOWN:        shift x-z vertical cut\n"
					+ "SHIFT+ UP/DOWN:  shift x-y horizontal cut up/down\n"
					+ "\n"
					+ "H: set Hypocenter at intersection of the three cuts\n";

			break;
		// Reached only by constants that have no legend here, which among the current constants is
		// OVERVIEWSSONO; returning skips the dialog entirely.
		default:
			return;
		}
		// Uses the application main frame as parent when the manager singleton exists, so the
		// dialog is placed over it; otherwise null is passed and JOptionPane uses its default
		// frame. The call blocks until the user closes the dialog.
		JOptionPane.showMessageDialog(
				HypoLineManager.INSTANCE != null ? HypoLineManager.INSTANCE.getHlApp()
						.getMainFrame() : null, new JTextArea(text), title,
				JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Second legend per window, selected through the same enum; only LAYERS has an entry, and
	 * every other constant returns without a dialog.
	 */
	public static void legendf2(WindowName name) {
		String title = "";
		String text = "";

		switch (name) {
		case LAYERS:
			title += "TODO";
			text += "TODO";
			break;

		default:
			return;
		}
		// Unlike legendf1, this reads HypoLineManager.INSTANCE without a null check, so it must
		// only be called once the manager exists.
		JOptionPane.showMessageDialog(
				HypoLineManager.INSTANCE.getHlApp().getMainFrame(), new JTextArea(text), title,
				JOptionPane.PLAIN_MESSAGE);
	}

}
