/*
 * Keeps a list of protocol entries, each a saved snapshot of one event analysis, in an XML file
 * that JAXB reads and writes. saveToProtFile collects picks, amplitude windows, filter views, beam
 * results, hypocenter and layer model from the shared HypoLineManager state into one entry. It
 * then asks the user whether to create a new entry or replace one near the current event window,
 * and rewrites the whole file. The load methods read the file, let the user choose an entry and
 * push its values back into the sites, epicenter map, magnitude panel and beam views. Both
 * directions use the global event window to decide which entries count as nearby.
 */
package edu.pritadex.hypoline.protocol;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.model.tracefiles.converters.TimeHelper;
import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.JAXBSerializable;
import edu.pritadex.commons.util.JAXBUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.epimap.EpiCenter;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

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

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * JAXB root element: the entry list is written through the annotated getProtEntries as repeated
 * ProtEntry elements, and load reads a fresh instance of this class back from the file.
 */
@XmlRootElement(name = "ProtEntries")
public class ProtFileManager implements JAXBSerializable {


	private boolean entriesUpdatedFromDb = false;

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction; every load and store uses this one path.
	 */
	private final File protFile;

	private final String protFileName = "hypoprot.xml";

	/**
	 * The in-memory entry list. store writes exactly this list and replaces the file's content, so
	 * entries that were never loaded into it are not in the written file.
	 */
	private List<ProtEntry> protEntries = new ArrayList<ProtEntry>();

	/**
	 * Global event window, shared with the rest of the suite. Its start and length select nearby
	 * entries, and loading an entry from a full list moves its start.
	 */
	private final EventWindowModel ewm = SuiteManager.INSTANCE.getGlobalEventWindowModel();

	/**
	 * Id of the entry last restored by a load; stays -1 until a load picks an entry or the setter
	 * is called.
	 */
	private int currentEntryId = -1;

	/**
	 * One minute of slack on each side of the window. Example: with a window start at 10:00:00 and
	 * a length of 300000 ms, entries dated from 09:59:00 to 10:06:00 inclusive match.
	 */
	private long MILLI_SECONDS_TOLERANCE = 1000 * 60;

	/**
	 * Source of ids for newly created entries.
	 */
	private Random rand = new Random();

	/**
	 * @param directory containing a hypoprot.xml file or a directory
	 *        where a new hypoprot.xml is created.
	 */
	public ProtFileManager(File directory) {
		// The path is built by plain concatenation; the directory itself is not created here.
		this.protFile = new File(directory.getAbsolutePath() + File.separator + protFileName);

		// A missing file is created empty. A failure is only logged, and the constructor still
		// completes with protFile set.
		if (!protFile.exists()) {
			try {
				protFile.createNewFile();
			}
			catch (IOException e) {
				LogUtil.error(this.getClass(), "Can not create protocol file: " + protFile.getAbsolutePath(), true);
				e.printStackTrace();
			}
		}
	}

	public ProtFileManager(String protFilename) {
        this.protFile = new File(protFilename);

        if (!protFile.exists()) {
            try {
                protFile.createNewFile();
            } catch (IOException e) {
                LogUtil.error(this.getClass(), "Can not create protocol file: " + protFile.getAbsolutePath(), true);
                e.printStackTrace();
            }
        }
    }

	public ProtFileManager() {
		// With no argument, the file lives in the knowledgebase's temp folder.
		this(SuiteManager.INSTANCE.getKnowledgebase().getTmpFolder());
	}

	/**
	 * Save the current state of the application with all parameters to the protocol file
	 */
	public void saveToProtFile() {
		// The new entry is dated at the window start, not at any pick time.
		ProtEntry pe = new ProtEntry();
		pe.setDate((ewm.getStartEpochTimeMs()));

		// find matching entries in current time window
		Map<Integer, ProtEntry> matching = new HashMap<Integer, ProtEntry>();
		List<Integer> matchIds = new ArrayList<Integer>();
		// Collects entries whose date lies in [start - tolerance, start + length + tolerance],
		// keyed by entry id for the dialog's combo box.
		for (ProtEntry entry : protEntries) {
			if (entry.getDate() >= (ewm.getStartEpochTimeMs() - MILLI_SECONDS_TOLERANCE) &&
			    entry.getDate() <= (ewm.getStartEpochTimeMs() + ewm.getLength() + MILLI_SECONDS_TOLERANCE)) {
				matchIds.add(entry.getEntry());
				matching.put(entry.getEntry(), entry);
			}
		}

		// show dialog
		Object[] options = { "Create new event", "Update existing event", "Cancel" };
		// The dialog returns 0 for create, 1 for update and 2 for cancel. A closed dialog returns
		// JOptionPane.CLOSED_OPTION (-1), which is treated like cancel.
		UpdateOrNew menu = new UpdateOrNew(pe, matchIds, matching);
		// The UpdateOrNew panel is embedded as the dialog message, so its fields exist before the
		// getters below are read.
		int n = JOptionPane.showOptionDialog(HypoLineManager.INSTANCE.getHlApp().getMainFrame(), menu.getView(),
		    "Update existing or create new event", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
		    options, options[0]);
		if (n == 2 || n == JOptionPane.CLOSED_OPTION) {
			return; // pressed cancel
		}
		boolean isUpdate = false;
		ProtEntry selection = menu.getSelectedEntry();
		// Replacement happens only when "Update" was chosen and the combo box had a selection.
		// With no matching entries, getSelectedEntry returns null, so "Update" falls through to
		// creating a new entry.
		if (n == 1 && selection != null) {
			// update
			isUpdate = true;
		}

		pe.setComment(menu.getComment());
		if (isUpdate) {
			// update existing entry
			int i = 0;
			// Removes the old entry and reuses its id, so the id stays stable across updates. The
			// break right after the removal stops the loop before it iterates over the changed
			// list.
			for (ProtEntry entry : protEntries) {
				if (entry.getEntry() == selection.getEntry()) {
					protEntries.remove(i);
					pe.setEntry(selection.getEntry());
					break;
				}
				i++;
			}
		}
		else {
			// New ids are any random int, including negative ones.
			pe.setEntry(rand.nextInt());
		}
		// The entry is added now; the steps below fill this same object, so their data ends up in
		// the stored list.
		protEntries.add(pe);

		// add data from the sites
		for (SiteModel siteModel : HypoLineManager.INSTANCE.getSites()) {
			SiteModel child = siteModel.getChild();

			ProtEntry.Pick pick = new ProtEntry.Pick(child.getId());
			// A pick record is kept if any of the four values is set. All four values are copied
			// anyway, and unset ones stay NaN.
			boolean addedPick = false;
			if (!Double.isNaN(child.getpPick())) {
				addedPick = true;
			}
			if (!Double.isNaN(child.getsPick())) {
				addedPick = true;
			}
			if (!Double.isNaN(child.getpCorr())) {
				addedPick = true;
			}
			if (!Double.isNaN(child.getsCorr())) {
				addedPick = true;
			}
			pick.setP(child.getpPick());
			pick.setPuncert(child.getPUncertainty());
			pick.setS(child.getsPick());
			pick.setSuncert(child.getSUncertainty());
			pick.setpCorr(child.getpCorr());
			pick.setsCorr(child.getsCorr());
			if (addedPick) {
				pe.getPicks().add(pick);
			}

			// An amplitude window is stored only when both of its ends are set.
			if (!Double.isNaN(child.getMagnitude1Pick()) && !Double.isNaN(child.getMagnitude2Pick())) {
				ProtEntry.Ampl ampl = new ProtEntry.Ampl(child.getId());
				ampl.setStart(child.getMagnitude1Pick());
				ampl.setEnd(child.getMagnitude2Pick());
				ampl.setDiplacement(child.getMagnitudeAmpMy());
				pe.getAmpls().add(ampl);
			}

			// Filter bounds are stored for every site, with no condition.
			ProtEntry.View view = new ProtEntry.View(child.getId());
			view.setFl(child.getFl());
			view.setFu(child.getFu());
			pe.getViews().add(view);

			// Beam results are stored only for the site whose id equals its group's center id, and
			// only when P or S has both an angle and an apparent velocity.
			if (child.getId().equals(child.getSns().getCenter().getId())) {
				if ((!Double.isNaN(child.getpBeamAngle()) && !Double.isNaN(child.getpBeamAppVelocity())) ||
				    (!Double.isNaN(child.getsBeamAngle()) && !Double.isNaN(child.getsBeamAppVelocity()))) {
					ProtEntry.Array array = new ProtEntry.Array(child.getId());
					array.setpBeamDegree(child.getpBeamAngle());
					array.setpBeamCertainty(child.getpBeamCertainty());
					array.setsBeamDegree(child.getsBeamAngle());
					array.setpBeamAppVelocity(child.getpBeamAppVelocity());
					array.setsBeamAppVelocity(child.getsBeamAppVelocity());
					array.setsBeamCertainty(child.getsBeamCertainty());
					pe.getArrays().add(array);
				}
			}
		}

		// Hypocenter
		EpiCenter epiCenter = HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter();
		// A hypocenter is written only when the epicenter is set or its depth is positive;
		// otherwise the entry keeps ProtEntry's default HypoX.
		if (epiCenter.isEpiCenterSet() || epiCenter.getEpi_z() > 0)
		{
			ProtEntry.HypoX hx = new ProtEntry.HypoX();
			hx.setLon(epiCenter.getLon());
			hx.setLat(epiCenter.getLat());
			hx.setX(epiCenter.getX());
			hx.setY(epiCenter.getY());
			// Depth is stored relative to the depth view's maxZ, and the load methods add maxZ
			// back. Example: epi_z 12 and maxZ 20 store -8; loading gives -8 + 20 = 12.
			hx.setDepth(epiCenter.getEpi_z() - (float) HypoLineManager.INSTANCE.getEpiMapDb().getEpiDepth().getMaxZ());
			hx.setMagnitude(HypoLineManager.INSTANCE.getMagnitudePanel().getMl());
			hx.settSource(epiCenter.getOnsetTime());
			pe.setHypoX(hx);
		}

		// Model
		ProtEntry.Model modelEntry = new ProtEntry.Model();
		// Stores the model name plus the Vp of the first two layers. With fewer layers, the
		// missing Vp values are left unset.
		LayerModel model = HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel();
		modelEntry.setLayerModel(model.getName());
		if (model.getLayers().size() > 0) {
			modelEntry.setVp1((float) ((Layer) model.getLayers().get(0)).getVp());
		}
		if (model.getLayers().size() > 1) {
			modelEntry.setVp2((float) ((Layer) model.getLayers().get(1)).getVp());
		}
		pe.setModel(modelEntry);

		// Sorted by ProtEntry's natural order before writing, the same order setProtEntries
		// applies after a load.
		Collections.sort(protEntries);

		store();
	}

	/**
	 * Load the state stored in the protocol file that corresponds to the current time window (Campaign window).
	 */
	public void loadFromProtFile() {
		// Uses the time window rather than listing every entry.
		loadFromProtFile(false);
	}

	/**
	 * Load the state stored in the protocol file that corresponds to the current time window (Campaign window).
	 *
	 * @param showAllEvents ignore time window if true
	 */
	@Deprecated
	public void loadFromProtFile(boolean showAllEvents) {
		// Replaces the in-memory list with the file's content. If the read fails, the previous
		// list is used.
		load(); // load the events from hypoprot.xml

		SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();

		Map<String, ProtEntry> matching = new HashMap<String, ProtEntry>();
		List<String> matchIds = new ArrayList<String>();
		List<ProtEntry> matchEntries = new ArrayList<ProtEntry>();

		// Same window test as in saveToProtFile, but keyed by the ProtToString label so the combo
		// box shows date and comment.
		for (ProtEntry entry : protEntries) {
			if (entry.getDate() >= (ewm.getStartEpochTimeMs() - MILLI_SECONDS_TOLERANCE) &&
			    entry.getDate() <= (ewm.getStartEpochTimeMs() + ewm.getLength() + MILLI_SECONDS_TOLERANCE)) {
				matchEntries.add(entry);
				String epString = ProtToString(entry);
				matchIds.add(epString);
				matching.put(epString, entry);
			}

		}
		ProtEntry selection = null;
		// More than one match: the user chooses. Exactly one: it is taken without a dialog. No
		// match, or showAllEvents: every entry is offered.
		if (matchEntries.size() > 1 && !showAllEvents) {
			JComboBox entryList =
				new JComboBox(matchIds.toArray(new String[matchIds.size()]));
			JComponent[] inputs = new JComponent[] { new JLabel("Existing events:"),
			                                         entryList };
			int result =
				JOptionPane.showConfirmDialog(HypoLineManager.INSTANCE.getHlApp().getMainFrame(), inputs,
				    "Load event", JOptionPane.OK_CANCEL_OPTION,
				    JOptionPane.INFORMATION_MESSAGE);

			if (result == JOptionPane.OK_OPTION) {
				String selectedEntry = (String) entryList.getSelectedItem();
				selection = matching.get(selectedEntry);
			}
		}
		else if (matchEntries.size() == 1 && !showAllEvents) {

			selection = matchEntries.get(0);
		}
		else {
			// no result, show all entries
			Map<String, ProtEntry> all = new HashMap<String, ProtEntry>();
			List<String> allIds = new ArrayList<String>();
			for (ProtEntry entry : protEntries) {
				String date = ProtToString(entry);
				all.put(date, entry);
				allIds.add(date);
			}
			JComboBox entryList =
				new JComboBox(allIds.toArray(new String[allIds.size()]));
			JComponent[] inputs = new JComponent[] {
			                                        new JLabel("No events found, showing all:"),
			                                        entryList };
			int result =
				JOptionPane.showConfirmDialog(HypoLineManager.INSTANCE.getHlApp().getMainFrame(), inputs,
				    "Load event", JOptionPane.OK_CANCEL_OPTION,
				    JOptionPane.INFORMATION_MESSAGE);

			if (result == JOptionPane.OK_OPTION) {
				String selectedEntry = (String) entryList.getSelectedItem();
				selection = all.get(selectedEntry);
				// set time to time of this event campaign
				if (selection != null) {
					// Choosing from the full list moves the window start to the entry's date, so
					// the traces follow the restored event.
					ewm.setStartEpochTimeMs(selection.getDate());
				}
			}
		}

		if (selection != null) {

			// Records the restored id. The HypoLineManager reset then runs before any stored value
			// is written back.
			currentEntryId = selection.getEntry();

			// update with ProtEntries from this campaign

			HypoLineManager.INSTANCE.resetAll();

			// Hypocenter
			ProtEntry.HypoX hx = selection.getHypoX();
			// The epicenter position is restored only when both latitude and longitude are
			// numbers.
			if (!Double.isNaN(hx.getLat()) && !Double.isNaN(hx.getLon())) {
				HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter().setLatLon(hx.getLat(), hx.getLon(), true);
				HypoLineManager.INSTANCE.getEpiMapDb().updateEpiCenter();
			}

			// For each site, every list in the entry is scanned and matched by site id: picks by
			// getSiteId, amplitudes and views by getTrace, beam results by getId.
			for (SiteModel siteModel : HypoLineManager.INSTANCE.getSites()) {
				SiteModel child = siteModel.getChild();
				for (ProtEntry.Pick pEntry : selection.getPicks()) {
					String siteId = child.getId();
					if (siteId.equals(pEntry.getSiteId())) {
						child.setpPick(pEntry.getP());
						child.setPUncertainty(pEntry.getPuncert());
						child.setsPick(pEntry.getS());
						child.setSUncertainty(pEntry.getSuncert());
						child.setpCorr(pEntry.getpCorr());
						child.setsCorr(pEntry.getsCorr());
					}
				}

				for (ProtEntry.Ampl aEntry : selection.getAmpls()) {
					String siteId = child.getId();
					if (siteId.equals(aEntry.getTrace())) {
						child.setMagnitude1Pick(aEntry.getStart());
						child.setMagnitude2Pick(aEntry.getEnd());
						child.setMagnitudeAmpMy(aEntry.getDiplacement());
					}
				}

				for (ProtEntry.Array arrayEntry : selection.getArrays()) {
					String siteId = child.getId();
					if (siteId.equals(arrayEntry.getId())) {
						child.setpBeamAngle(arrayEntry.getpBeamDegree());

						child.setpBeamAppVelocity(arrayEntry.getpBeamAppVelocity());
						child.setpBeamCertainty(arrayEntry.getpBeamCertainty());
						child.setsBeamAngle(arrayEntry.getsBeamDegree());
						child.setsBeamAppVelocity(arrayEntry.getsBeamAppVelocity());
						child.setsBeamCertainty(arrayEntry.getsBeamCertainty());
						// The beam views reload their solution from the site model after each
						// matched beam entry.
						HypoLineManager.INSTANCE.getpBeamView().updateBeamSolutionFromModel();
						HypoLineManager.INSTANCE.getsBeamView().updateBeamSolutionFromModel();
					}
				}

				for (ProtEntry.View vEntry : selection.getViews()) {
					String siteId = child.getId();
					if (siteId.equals(vEntry.getTrace())) {
						child.setFlFu(vEntry.getFl(), vEntry.getFu());
					}
				}
				// Repaints each site once all of its values are set.
				child.updateRepaint();

			}

			// Model
			ProtEntry.Model modelEntry = selection.getModel();
			// The layer model is restored by name only; the stored Vp values are not applied.
			HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(modelEntry.getLayerModel());

			HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter().setOnsetTime(hx.gettSource());

			// Reverses the save-time offset by adding maxZ back. A NaN depth instead calls the
			// no-argument updateDepth.
			if (!Float.isNaN(hx.getDepth())) {
				HypoLineManager.INSTANCE.getEpiMapDb().updateDepth(
				    hx.getDepth() + (float) HypoLineManager.INSTANCE.getEpiMapDb().getEpiDepth().getMaxZ());
				HypoLineManager.INSTANCE.getEpiMapDb().getEpiDepth().repaintArea();
			}
			else {
				HypoLineManager.INSTANCE.getEpiMapDb().updateDepth();
			}
			// Magnitude and beam views are refreshed last, after sites and epicenter hold the
			// restored values.
			HypoLineManager.INSTANCE.getMagnitudePanel().setMl(hx.getMagnitude());
			HypoLineManager.INSTANCE.getMagnitudePanel().update();
			HypoLineManager.INSTANCE.getpBeamView().update();
			HypoLineManager.INSTANCE.getsBeamView().update();
		}

	}

	/**
	 * Load a state stored in the protocol file, selected in the advanced event list.
	 */

	public void loadFromProtFileAdvanced() {

		// Loads first, so the ProtEntryList built from this manager lists the file's current
		// entries.
		load(); // load the events from hypoprot.xml

		SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();

		ProtEntry selection = null;

		ProtEntryList entry = new ProtEntryList(this);

		int result =
				JOptionPane.showConfirmDialog(HypoLineManager.INSTANCE.getHlApp().getMainFrame(), entry.getView(),
						"Load event", JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			// Here a chosen entry always moves the window start to its date, unlike the
			// window-matching path.
			selection = entry.getEntry();
			// set time to time of this event campaign
			if (selection != null)
				ewm.setStartEpochTimeMs(selection.getDate());
		}

		if (selection != null) {

			// From here on, the restore steps match loadFromProtFile; a change to one should be
			// made in both.
			currentEntryId = selection.getEntry();

			// update with ProtEntries from this campaign

			HypoLineManager.INSTANCE.resetAll();

			// Hypocenter
			ProtEntry.HypoX hx = selection.getHypoX();
			if (!Double.isNaN(hx.getLat()) && !Double.isNaN(hx.getLon())) {
				HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter().setLatLon(hx.getLat(), hx.getLon(), true);
				HypoLineManager.INSTANCE.getEpiMapDb().updateEpiCenter();
			}

			for (SiteModel siteModel : HypoLineManager.INSTANCE.getSites()) {
				SiteModel child = siteModel.getChild();
				for (ProtEntry.Pick pEntry : selection.getPicks()) {
					String siteId = child.getId();
					if (siteId.equals(pEntry.getSiteId())) {
						child.setpPick(pEntry.getP());
						child.setPUncertainty(pEntry.getPuncert());
						child.setsPick(pEntry.getS());
						child.setSUncertainty(pEntry.getSuncert());
						child.setpCorr(pEntry.getpCorr());
						child.setsCorr(pEntry.getsCorr());
					}
				}

				for (ProtEntry.Ampl aEntry : selection.getAmpls()) {
					String siteId = child.getId();
					if (siteId.equals(aEntry.getTrace())) {
						child.setMagnitude1Pick(aEntry.getStart());
						child.setMagnitude2Pick(aEntry.getEnd());
						child.setMagnitudeAmpMy(aEntry.getDiplacement());
					}
				}

				for (ProtEntry.Array arrayEntry : selection.getArrays()) {
					String siteId = child.getId();
					if (siteId.equals(arrayEntry.getId())) {
						child.setpBeamAngle(arrayEntry.getpBeamDegree());

						child.setpBeamAppVelocity(arrayEntry.getpBeamAppVelocity());
						child.setpBeamCertainty(arrayEntry.getpBeamCertainty());
						child.setsBeamAngle(arrayEntry.getsBeamDegree());
						child.setsBeamAppVelocity(arrayEntry.getsBeamAppVelocity());
						child.setsBeamCertainty(arrayEntry.getsBeamCertainty());
						HypoLineManager.INSTANCE.getpBeamView().updateBeamSolutionFromModel();
						HypoLineManager.INSTANCE.getsBeamView().updateBeamSolutionFromModel();
					}
				}

				for (ProtEntry.View vEntry : selection.getViews()) {
					String siteId = child.getId();
					if (siteId.equals(vEntry.getTrace())) {
						child.setFlFu(vEntry.getFl(), vEntry.getFu());
					}
				}
				child.updateRepaint();

			}

			// Model
			ProtEntry.Model modelEntry = selection.getModel();
			HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(modelEntry.getLayerModel());

			HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter().setOnsetTime(hx.gettSource());

			if (!Float.isNaN(hx.getDepth())) {
				HypoLineManager.INSTANCE.getEpiMapDb().updateDepth(
						hx.getDepth() + (float) HypoLineManager.INSTANCE.getEpiMapDb().getEpiDepth().getMaxZ());
				HypoLineManager.INSTANCE.getEpiMapDb().getEpiDepth().repaintArea();
			}
			else {
				HypoLineManager.INSTANCE.getEpiMapDb().updateDepth();
			}
			HypoLineManager.INSTANCE.getMagnitudePanel().setMl(hx.getMagnitude());
			HypoLineManager.INSTANCE.getMagnitudePanel().update();
			HypoLineManager.INSTANCE.getpBeamView().update();
			HypoLineManager.INSTANCE.getsBeamView().update();
		}
	}


	/**
	 * Returns the live list, not a copy; JAXB serializes it through this getter.
	 */
	@XmlElement(name = "ProtEntry", required = true)
	public List<ProtEntry> getProtEntries() {
		return protEntries;
	}

	/**
	 * Keeps the given list reference and sorts it in place.
	 */
	public void setProtEntries(List<ProtEntry> protEntries) {
		this.protEntries = protEntries;
		Collections.sort(this.protEntries);
	}


	/**
	 * Only the entry list is taken from the other instance.
	 */
	public void setValues(ProtFileManager values) {
		setProtEntries(values.getProtEntries());
	}

	public boolean load() {

		boolean loadSuccess = false;
		try {
			// Reads a separate instance from the file and copies its entries into this one.
			ProtFileManager protFileManager = (ProtFileManager) JAXBUtil.readXML(protFile, this.getClass());
			setValues(protFileManager);
			loadSuccess = true;
		}
		catch (Exception e) {
			// Any exception is logged at info level only; the list stays unchanged and false is
			// returned.
			LogUtil.info(this.getClass(), e.getMessage());

		}
		return loadSuccess;
	}

	public void store() {

		try {
			// Writes this whole instance. A failure is logged as fatal and not rethrown, so
			// callers cannot tell that the write failed.
			JAXBUtil.writeXML(this, protFile);
		}

		catch (Exception e) {
			LogUtil.fatal(this.getClass(), "Failed to store prot entries to file (" + protFile + ")", e);
		}

	}


	public File getProtFile() {
		return protFile;
	}


	public void readHypo34ProtFile() {
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.ENGLISH);
		sdf.setTimeZone(TimeHelper.TIMEZONE_UTC);

	}

	public int getCurrentEntryId() {
		return currentEntryId;
	}

	public void setCurrentEntryId(int currentEntryId) {
		this.currentEntryId = currentEntryId;
	}

	/**
	 * Label of the form "<ISO date> <comment>". It serves as display text and as map key in the
	 * load dialogs and in UpdateOrNew's renderer. A null comment appears as the text "null".
	 */
	public static String ProtToString(ProtEntry entry)
    {
        String ret;
        ret = DateTimeUtil.formatDateTimeISO(entry.getDate()) + " " + entry.getComment();

        return ret;
    }
}
