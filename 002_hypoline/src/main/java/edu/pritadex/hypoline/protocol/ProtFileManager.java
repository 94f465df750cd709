/*
 * Keeps a list of protocol entries in one XML file and moves them between that file and the live
 * analysis state held by the controller. saveToProtFile snapshots the current picks, amplitude
 * windows, filter views, array beams, epicenter and velocity model into an entry, which is either
 * new or replaces one near the event window, then sorts the list and rewrites the whole file. The
 * load methods first reread the file, let the user choose an entry, then push its values back into
 * every site and the main window panels and record its id as the current entry. Nearness to the
 * event window means a date between the window start and its end, widened by the tolerance on both
 * sides.
 */
package edu.pritadex.hypoline.protocol;

import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.layer.VelocityModel;
import edu.pritadex.commons.model.tracefiles.converters.ConverterSettings;
import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.Storable;
import edu.pritadex.commons.util.XmlUtil;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.epimap.EpicenterSearch;
import edu.pritadex.hypoline.ui.mainwindow.MainFrame;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import info.clearthought.layout.TableLayout;

/**
 * Class to manage protocol file entries
 */
@XmlRootElement(name = "ProtEntries")
public class ProtFileManager implements Storable
{

	/**
	 * Never read or written by the code shown here.
	 */
	private boolean entriesUpdatedFromDb = false;

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	
	private final File protFile;
	private final String protFileName = "hypoprot.xml";
	/**
	 * The in-memory list that store writes out and load replaces. EntryTable holds this same list
	 * object, so its removals change it directly.
	 */
	private List<ProtEntry> protEntries = new ArrayList<ProtEntry>();
	private final EventWindowModel eventWindowModel = SuiteManager.INSTANCE.getGlobalEventWindowModel();
	/**
	 * Id of the entry most recently loaded; -1 until one is loaded.
	 */
	private int currentEntryId = -1;
	/**
	 * One minute, in milliseconds. With a window starting at 1,000,000 and 300,000 long, entries
	 * dated 940,000 to 1,360,000 count as the same event.
	 */
	private long MILLI_SECONDS_TOLERANCE = 60000; // tolerance when matching entries to the event window
	private Random rand = new Random();

	public ProtFileManager(final File projectDir)
	{
		// The file always sits in the given directory under the fixed name. An empty file is
		// created if none exists; if that fails the error is logged and the object is still built,
		// so a later load simply fails.
		protFile = new File(projectDir.getAbsolutePath() + File.separator + protFileName);
		if (!protFile.exists()) {
			try {
				protFile.createNewFile();
			} catch (IOException e) {
				Log.error(getClass(), "Can not create protocol file: " + protFile.getAbsolutePath(), true);
				e.printStackTrace();
			}
		}
	}
	
	public ProtFileManager(String protFileName)
	{
		// Same as the directory constructor, but uses the given path exactly as the file.
		protFile = new File(protFileName);
		if (!protFile.exists()) {
			try {
				protFile.createNewFile();
			} catch (IOException e) {
				Log.error(getClass(), "Can not create protocol file: " + protFile.getAbsolutePath(), true);
				e.printStackTrace();
			}
		}
	}
	
	public ProtFileManager() {
		// Uses the campaign directory of the suite's knowledgebase.
		this(SuiteManager.INSTANCE.getKnowledgebase().campaignDir);
	}

	public void saveToProtFile()
	{
		// The entry is dated at the event window start, not at any pick time.
		ProtEntry newEntry = new ProtEntry();
		newEntry.setDate(eventWindowModel.start);
		Map<Integer, ProtEntry> existingEntriesM = new HashMap<Integer, ProtEntry>();
		List<Integer> existingEntries = new ArrayList<Integer>();
		// Collects the entries that fall within the widened window as candidates the user can
		// choose to update.
		for (ProtEntry dbEntry : protEntries) {
			if (dbEntry.getDate() >= eventWindowModel.start - MILLI_SECONDS_TOLERANCE && 
				dbEntry.getDate() <= eventWindowModel.start + eventWindowModel.length + MILLI_SECONDS_TOLERANCE) { // probably the same event
				existingEntries.add(dbEntry.getEntry());
				existingEntriesM.put(dbEntry.getEntry(), dbEntry);
			}
		}
		Object[] options = {"Create new event","Update existing event","Cancel"}; 
		ProtocolForm form = new ProtocolForm(newEntry, existingEntries, existingEntriesM);		
		MainFrame mf = HypoLineController.getInstance().app.mainFrame;
		JPanel panel = new JPanel(new TableLayout(new double[][]
                            {{10, -3, 10, -1, 10},
									{10, -3, 10, -3, 10, -3, 10, -3, 10, -3, 10}}));
		panel.add(new JLabel("Existing:"), "1, 1");
		if (form.ids.size() > 0) {
			form.selector = new JComboBox<Object>(form.ids.toArray());
			form.selector.setRenderer(form.new ProtocolCellRenderer());
			form.selector.addActionListener(new FillFieldsListener(form));
			panel.add(form.selector, "3, 1");
		} else {
			panel.add(new JLabel("none in current time window"), "3, 1");
		}
		form.dateLabel = new JLabel("");
		panel.add(form.dateLabel, "1, 5");
		form.commentLabel = new JLabel("");
		panel.add(form.commentLabel, "3, 5");

		panel.add(new JLabel("EventName:"), "1, 7");
		form.nameField = new JTextField();
		panel.add(form.nameField, "3, 7");

		panel.add(new JLabel("Comments:"), "1, 9");
		form.commentField = new JTextField();
		panel.add(form.commentField, "3, 9");
		form.fillFields();
		int result = JOptionPane.showOptionDialog(mf, panel,
				"Update existing or create new event", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[0]);
		// Button index 2 is Cancel. Closing the dialog also aborts, and in both cases nothing is
		// changed or written.
		if (result == 2 || result == JOptionPane.CLOSED_OPTION) { // Cancel
			return;
		}
		ProtEntry existingEntry = form.getSelectedEntry();
		// Updating needs both the "Update existing event" button (index 1) and a selected
		// candidate; otherwise a new entry is created even if candidates exist.
		boolean useExisting = result == 1 && existingEntry != null;
		newEntry.setComment(form.commentField.getText());
		// Replacing keeps the old id: the old entry is dropped from the list and its id moves to
		// the new entry, so the file never holds both.
		if (useExisting) { // update existing entry
			int rm = 0;
			for (ProtEntry pe : protEntries) {
				if (pe.getEntry() == existingEntry.getEntry()) {
					protEntries.remove(rm); // k√∂nnte man besser machen... 
					newEntry.setEntry(existingEntry.getEntry());
					break;
				}
				rm++;
			}
		} else { // new entry
			// New ids are random ints and are not checked against existing ids.
			newEntry.setEntry(rand.nextInt());
		}
		protEntries.add(newEntry);
		// Each site's child model supplies the values saved for that site.
		for (SiteModel s : HypoLineController.getInstance().sites) {
			SiteModel site = s.getChild();
			ProtEntry.Pick p = new ProtEntry.Pick(site.getId());
			boolean found = false;
			// A pick is stored only if at least one of the P, S, P-correction or S-correction
			// values is set; unset values stay NaN in the saved pick.
			if (!Double.isNaN(site.getpPick())) found = true;
			if (!Double.isNaN(site.getsPick())) found = true;
			if (!Double.isNaN(site.getpCorr())) found = true;
			if (!Double.isNaN(site.getsCorr())) found = true;
			p.setP(site.getpPick());
			p.setPuncert(site.getPUncertainty());
			p.setS(site.getsPick());
			p.setSuncert(site.getSUncertainty());
			p.setpCorr(site.getpCorr());
			p.setsCorr(site.getsCorr());
			if (found) newEntry.getPicks().add(p);
			
			
			// An amplitude is stored only when both window bounds are set.
			if (!Double.isNaN(site.getMagnitude1Pick()) && !Double.isNaN(site.getMagnitude2Pick())) { // write only if not null width
				ProtEntry.Ampl ampl = new ProtEntry.Ampl(site.getId());
				ampl.setStart(site.getMagnitude1Pick());
				ampl.setEnd(site.getMagnitude2Pick());
				ampl.setDiplacement(site.getMagnitudeAmpMy());
				newEntry.getAmpls().add(ampl);
			}
			
			// Filter bounds are stored for every site, set or not.
			ProtEntry.View view = new ProtEntry.View(site.getId());
			view.setFl(site.getFl());
			view.setFu(site.getFu());
			newEntry.getViews().add(view);
			
			
			// Array beams are stored only for the site that is the center of its array, and only
			// when the angle and apparent velocity of at least one phase are both set.
			if (site.getId().equals(site.getSns().getCenter().getId())) { // is center
				if (
					(!Double.isNaN(site.getpBeamAngle()) && !Double.isNaN(site.getpBeamAppVelocity())) ||
					(!Double.isNaN(site.getsBeamAngle()) && !Double.isNaN(site.getsBeamAppVelocity()))
				) {
					ProtEntry.Array array = new ProtEntry.Array(site.getId());
					array.setpBeamDegree(site.getpBeamAngle());
					array.setpBeamCertainty(site.getpBeamCertainty());
					array.setsBeamDegree(site.getsBeamAngle());
					array.setpBeamAppVelocity(site.getpBeamAppVelocity());
					array.setsBeamAppVelocity(site.getsBeamAppVelocity());
					array.setsBeamCertainty(site.getsBeamCertainty());
					newEntry.getArrays().add(array);
				}
			}
		}
		
		EpicenterSearch es = HypoLineController.getInstance().mainWindow.beamPanel.epicenterSearch;
		// A location is stored when an epicenter exists or the grid offset is positive; otherwise
		// the entry keeps whatever HypoX ProtEntry provides by default.
		if (es.hasEpicenter() || es.gridOffsetX > 0) {
			ProtEntry.HypoX hypox = new ProtEntry.HypoX();
			hypox.setLon(es.pointY);
			hypox.setLat(es.pointX);
			hypox.setX(es.epicenterX);
			hypox.setY(es.epicenterY);
			// Depth is saved as grid offset minus the spinner value, and loading adds the spinner
			// value back: an offset of 12 with a spinner of 2 is stored as 10 and restored as 12
			// if the spinner is still 2.
			hypox.setDepth(es.gridOffsetX - (float) HypoLineController.getInstance().mainWindow.beamPanel.depthSpinner.value);
			hypox.setMagnitude(HypoLineController.getInstance().mainWindow.stationViewZoom.magnitude);
			hypox.settSource(es.getOriginShift());
			newEntry.setHypoX(hypox);
		}
		
		ProtEntry.Model locModel = new ProtEntry.Model();
		VelocityModel model = HypoLineController.getInstance().layerModel.current;
		locModel.setLayerModel(model.modelName);
		// Only the first two layer velocities are kept; a model with fewer layers leaves those
		// fields unset.
		if (model.layers.size() > 0) locModel.setVp1((float) model.layers.get(0).vp);
		if (model.layers.size() > 1) locModel.setVp2((float) model.layers.get(1).vp);
		newEntry.setModel(locModel);
		
		// The list is kept in ProtEntry's natural order before the whole list is written back.
		Collections.sort(protEntries);
		store();
	}

	public void loadFromProtFile()
	{
		// Interactive variant: shows a choice dialog only when more than one entry matches the
		// window, or when none does.
		loadFromProtFile(false);
	}

	@Deprecated
	public void loadFromProtFile(boolean silent)
	{
		// Rereads the file first, so entries saved by others or deleted elsewhere are seen; if
		// reading fails the in-memory list stays as it was.
		load();
		CampaignKnowledge kb = SuiteManager.INSTANCE.getKnowledgebase().campaignKnowledge;
		ProtEntry loadEntry = null;
		Map<String, ProtEntry> entryNames = new HashMap<String, ProtEntry>();
		List<String> dbNames = new ArrayList<String>();
		List<ProtEntry> dbEntries = new ArrayList<ProtEntry>();
		for (ProtEntry dbEntry : protEntries) {
			if (dbEntry.getDate() >= eventWindowModel.start - MILLI_SECONDS_TOLERANCE && 
				dbEntry.getDate() <= eventWindowModel.start + eventWindowModel.length + MILLI_SECONDS_TOLERANCE) { // probably the same event
				dbEntries.add(dbEntry);
				// Entries are keyed by date plus comment, so two entries with the same text
				// collapse to the later one in the map.
				String name = ProtToString(dbEntry);
				dbNames.add(name);
				entryNames.put(name, dbEntry);
			}
		}
		if (dbEntries.size() > 1 && !silent) {
			JComboBox msgCombo = new JComboBox(dbNames.toArray(new String[dbNames.size()]));
			JComponent[] inputs = new JComponent[] { new JLabel("Existing events:"), msgCombo };
			int ans = JOptionPane.showConfirmDialog(HypoLineController.getInstance().app.mainFrame, inputs, "Load event", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			// Result 0 is OK; any other answer leaves loadEntry null and nothing is applied.
			if (ans == 0) loadEntry = entryNames.get(msgCombo.getSelectedItem());
		} else if (dbEntries.size() == 1 && !silent) {
			loadEntry = dbEntries.get(0);
		} else { // show all entries if no entry in timewindow exists
			Map<String, ProtEntry> entryNamesAll = new HashMap<String, ProtEntry>();
			List<String> dbNamesAll = new ArrayList<String>();
			for (ProtEntry dbEntry : protEntries) {
				String name = ProtToString(dbEntry);
				entryNamesAll.put(name, dbEntry);
				dbNamesAll.add(name);
			}
			JComboBox msgCombo = new JComboBox(dbNamesAll.toArray(new String[dbNamesAll.size()]));
			JComponent[] inputs = new JComponent[] { new JLabel("No events found, showing all:"), msgCombo };
			int ans = JOptionPane.showConfirmDialog(HypoLineController.getInstance().app.mainFrame, inputs, "Load event", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (ans == 0) {
				loadEntry = entryNamesAll.get(msgCombo.getSelectedItem());
				if (loadEntry != null) eventWindowModel.setStart(loadEntry.getDate());
			}
		}
		// From here on, the chosen entry's values overwrite the state of each site and of the main
		// window.
		if (loadEntry != null) {
			currentEntryId = loadEntry.getEntry();
			// Sites are refreshed before the saved values are written into them.
			HypoLineController.getInstance().refreshSites();
			ProtEntry.HypoX hypox = loadEntry.getHypoX();
			// The map location is updated only when both latitude and longitude are set.
			if (!Double.isNaN(hypox.getLat()) && !Double.isNaN(hypox.getLon())) {
				HypoLineController.getInstance().mainWindow.beamPanel.epicenterSearch.updateLocation(hypox.getLat(), hypox.getLon(), true);
				HypoLineController.getInstance().mainWindow.beamPanel.refresh();
			}
			for (SiteModel sm : HypoLineController.getInstance().sites) {
				SiteModel site = sm.getChild();
				// Every list is matched to the site by id. A site with no match keeps its current
				// values, so stale picks are not cleared.
				for (ProtEntry.Pick pick : loadEntry.getPicks()) {
					if (site.getId().equals(pick.getSiteId())) {
						site.setpPick(pick.getP());
						site.setPUncertainty(pick.getPuncert());
						site.setsPick(pick.getS());
						site.setSUncertainty(pick.getSuncert());
						site.setpCorr(pick.getpCorr());
						site.setsCorr(pick.getsCorr());
					}
				}
				for (ProtEntry.Ampl ampl : loadEntry.getAmpls()) {
					if (site.getId().equals(ampl.getTrace())) {
						site.setMagnitude1Pick(ampl.getStart());
						site.setMagnitude2Pick(ampl.getEnd());
						site.setMagnitudeAmpMy(ampl.getDiplacement());
					}
				}
				for (ProtEntry.Array array : loadEntry.getArrays()) {
					if (site.getId().equals(array.getId())) {
						site.setpBeamAngle(array.getpBeamDegree());
						site.setpBeamAppVelocity(array.getpBeamAppVelocity());
						site.setpBeamCertainty(array.getpBeamCertainty());
						site.setsBeamAngle(array.getsBeamDegree());
						site.setsBeamAppVelocity(array.getsBeamAppVelocity());
						site.setsBeamCertainty(array.getsBeamCertainty());
						// Array views refresh once per matching beam entry, not only once at the
						// end.
						HypoLineController.getInstance().mainWindow.arraySelection.refresh();
						HypoLineController.getInstance().mainWindow.stationView.refresh();
					}
				}
				for (ProtEntry.View view : loadEntry.getViews()) {
					if (site.getId().equals(view.getTrace())) {
						site.setFlFu(view.getFl(), view.getFu());
					}
				}
				site.updateRepaint();
			} // each site
			ProtEntry.Model model = loadEntry.getModel();
			HypoLineController.getInstance().layerModel.setLayerModel(model.getLayerModel());
			HypoLineController.getInstance().mainWindow.beamPanel.epicenterSearch.originShift = hypox.gettSource();
			// A NaN depth clears the depth field instead of setting it.
			if (!Float.isNaN(hypox.getDepth())) {
				HypoLineController.getInstance().mainWindow.beamPanel.setDepth(hypox.getDepth() + (float) HypoLineController.getInstance().mainWindow.beamPanel.depthSpinner.value);
				HypoLineController.getInstance().mainWindow.beamPanel.depthSpinner.commit();
			} else {
				HypoLineController.getInstance().mainWindow.beamPanel.clearDepth();
			}
			HypoLineController.getInstance().mainWindow.stationViewZoom.setMagnitude(hypox.getMagnitude());
			HypoLineController.getInstance().mainWindow.stationViewZoom.refresh();
			HypoLineController.getInstance().mainWindow.arraySelection.redraw();
			HypoLineController.getInstance().mainWindow.stationView.redraw();
		} // entry selected
	}
	
	public void loadFromProtFileAdvanced() {
		// Table-based variant: lists all entries in the file, allows deletion, and moves the event
		// window to the chosen entry's date.
		load();
		CampaignKnowledge kb = SuiteManager.INSTANCE.getKnowledgebase().campaignKnowledge;
		ProtEntry loadEntry = null;
		EntryTable entryTable = new EntryTable(this);
		MainFrame mf = HypoLineController.getInstance().app.mainFrame;
		// Final alias that the delete listener captures.
		final EntryTable entryTableCopy = entryTable;
		JPanel panel = new JPanel();
		panel.setLayout(new TableLayout(new double [][]
											{{2, -1, 2},
											 {2, -1, 2, 30, 2}}));
		entryTableCopy.table  = new JTable();
		entryTableCopy.fillTable();
		// The summed column widths, plus 30 for the border and scroll bar, set the panel's
		// preferred width.
		int width = EntryTable.fitColumnWidths(entryTableCopy.table);
		panel.add(new JScrollPane(entryTableCopy.table), "1, 1");
		JButton delete = new JButton("Delete entry from database");
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProtEntry currSelected = entryTableCopy.getChosenEntry();
				if (currSelected != null) {
					// Deletion removes the entry from the manager's own list, rewrites the file at
					// once and rebuilds the rows so the row-to-id arrays stay aligned. It is not
					// undone by choosing Cancel.
					entryTableCopy.entries.remove(currSelected);
					entryTableCopy.manager.store();
					entryTableCopy.fillTable();
				}
			}
		});
		JPanel deletePanel = new JPanel();
		deletePanel.setLayout(new BoxLayout(deletePanel, BoxLayout.X_AXIS));
		deletePanel.add(delete);
		panel.add(deletePanel, "1, 3");
		panel.setPreferredSize(new Dimension(width + 30, 600));
		int res = JOptionPane.showConfirmDialog(
			mf, 
			panel,
			"Load event", // title
			JOptionPane.OK_CANCEL_OPTION, 
			JOptionPane.PLAIN_MESSAGE
		);
		if (res == JOptionPane.OK_OPTION) {
			// OK with no selected row gives null, and the method returns without changes.
			loadEntry = entryTable.getChosenEntry();
		}
		if (loadEntry == null) return;
		// The window always moves to the entry's date, so the loaded picks line up with the traces
		// shown.
		eventWindowModel.setStart(loadEntry.getDate());

		currentEntryId = loadEntry.getEntry();
		HypoLineController.getInstance().refreshSites();
		ProtEntry.HypoX hypox = loadEntry.getHypoX();
		if (!Double.isNaN(hypox.getLat()) && !Double.isNaN(hypox.getLon())) {
			HypoLineController.getInstance().mainWindow.beamPanel.epicenterSearch.updateLocation(hypox.getLat(), hypox.getLon(), true);
			HypoLineController.getInstance().mainWindow.beamPanel.refresh();
		}
		for (SiteModel sm : HypoLineController.getInstance().sites) {
			SiteModel site = sm.getChild();
			for (ProtEntry.Pick pick : loadEntry.getPicks()) {
				if (site.getId().equals(pick.getSiteId())) {
					site.setpPick(pick.getP());
					site.setPUncertainty(pick.getPuncert());
					site.setsPick(pick.getS());
					site.setSUncertainty(pick.getSuncert());
					site.setpCorr(pick.getpCorr());
					site.setsCorr(pick.getsCorr());
				}
			}
			for (ProtEntry.Ampl ampl : loadEntry.getAmpls()) {
				if (site.getId().equals(ampl.getTrace())) {
					site.setMagnitude1Pick(ampl.getStart());
					site.setMagnitude2Pick(ampl.getEnd());
					site.setMagnitudeAmpMy(ampl.getDiplacement());
				}
			}
			for (ProtEntry.Array array : loadEntry.getArrays()) {
				if (site.getId().equals(array.getId())) {
					site.setpBeamAngle(array.getpBeamDegree());
					site.setpBeamAppVelocity(array.getpBeamAppVelocity());
					site.setpBeamCertainty(array.getpBeamCertainty());
					site.setsBeamAngle(array.getsBeamDegree());
					site.setsBeamAppVelocity(array.getsBeamAppVelocity());
					site.setsBeamCertainty(array.getsBeamCertainty());
					HypoLineController.getInstance().mainWindow.arraySelection.refresh();
					HypoLineController.getInstance().mainWindow.stationView.refresh();
				}
			}
			for (ProtEntry.View view : loadEntry.getViews()) {
				if (site.getId().equals(view.getTrace())) {
					site.setFlFu(view.getFl(), view.getFu());
				}
			}
			site.updateRepaint();
		} // each site
		ProtEntry.Model model = loadEntry.getModel();
		HypoLineController.getInstance().layerModel.setLayerModel(model.getLayerModel());
		HypoLineController.getInstance().mainWindow.beamPanel.epicenterSearch.originShift = hypox.gettSource();
		if (!Float.isNaN(hypox.getDepth())) {
			HypoLineController.getInstance().mainWindow.beamPanel.setDepth(hypox.getDepth() + (float) HypoLineController.getInstance().mainWindow.beamPanel.depthSpinner.value);
			HypoLineController.getInstance().mainWindow.beamPanel.depthSpinner.commit();
		} else {
			HypoLineController.getInstance().mainWindow.beamPanel.clearDepth();
		}
		HypoLineController.getInstance().mainWindow.stationViewZoom.setMagnitude(hypox.getMagnitude());
		HypoLineController.getInstance().mainWindow.stationViewZoom.refresh();
		HypoLineController.getInstance().mainWindow.arraySelection.redraw();
		HypoLineController.getInstance().mainWindow.stationView.redraw();
	}

	@XmlElement(name = "ProtEntry", required = true)
	public List<ProtEntry> getProtEntries()
	{
		return protEntries;
	}

	/**
	 * Sorts the given list in place, in ProtEntry's natural order, and keeps that list object
	 * itself.
	 */
	public void setProtEntries(List<ProtEntry> protEntries)
	{
		this.protEntries = protEntries;
		// sort by date
		Collections.sort(this.protEntries);
	}

	/**
	 * Copies only the entry list; the file and the current entry id stay unchanged.
	 */
	public void setValues(ProtFileManager newProtFileManager)
	{
		setProtEntries(newProtFileManager.getProtEntries());
	}

	/**
	 * Load from XML file
	 * 
	 * @return true if the file was loaded
	 */
	public boolean load()
	{
		try {
			// Reads a whole ProtFileManager from the XML file and takes over its entries. Any
			// failure, including an empty file, is logged as a warning and returns false.
			setValues((ProtFileManager) XmlUtil.read(protFile, getClass()));
			return true;
		} catch (Exception e) {
			Log.warn(getClass(), e.getMessage());
		}
		return false;
	}

	/**
	 * Save to XML file
	 */
	public void store()
	{
		try {
			// Writes the whole entry list, replacing the file's contents. A failure is logged and
			// not rethrown, so callers can't tell it happened.
			XmlUtil.write(this, protFile);
		} catch (Exception e) {
			Log.exception(getClass(), "Failed to store prot entries to file ("
					+ protFile + ")", e);
		}
	}
	
	public File getProtFile()
	{
		return protFile;
	}
	
	public void readHypo34ProtFile() {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("", Locale.ENGLISH);
		dateFormatter.setTimeZone(ConverterSettings.TIME_ZONE);
	}
	
	public int getCurrentEntryId()
	{
		return currentEntryId;
	}
	
	public void setCurrentEntryId(int id)
	{
		currentEntryId = id;
	}
	
	public static String ProtToString(ProtEntry dbEntry) {
		// A null comment shows as "null", by Java string concatenation.
		return edu.pritadex.commons.util.DateUtil.formatDate(dbEntry.getDate()) + " " + dbEntry.getComment();
	}
}
