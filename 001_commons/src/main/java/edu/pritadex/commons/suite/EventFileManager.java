package edu.pritadex.commons.suite;

import edu.pritadex.commons.detection.AbstractDetection;
import edu.pritadex.commons.detection.BulletinDetection;
import edu.pritadex.commons.detection.DetectionXmlFile;
import edu.pritadex.commons.detection.SonoViewDetection;
import edu.pritadex.commons.detection.SonoViewPick;
import edu.pritadex.commons.detection.TimestringDetection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class handles the access to the pick/detection files of the suite
 * session.
 *
 *
 */
public class EventFileManager {

    /**
     * A fuzzy value (currently not used).
     */
    private static final int FUZZY_VALUE = 5;
    /**
     * The Detection(Pick)s in the global xml file.
     */
    private List<SonoViewDetection> detections;
    /**
     * The events in the global "bulletin" directory.
     */
    private List<AbstractDetection> bulletinEvents;
    
    /**
     * Subfolder of the knowledge folder that is scanned for bulletin files.
     */
    static final String BULLETINS_DIR = "bulletins";

    /**
     * Create a new instance and read the detections and bulletin events.
     *
     */
    public EventFileManager(String dir) {
        // Both readers locate their files through SuiteManager.INSTANCE, whose knowledgebase must
        // already be set.
        this.detections = readDetectionXml();
        this.bulletinEvents = readBulletinDir();
    }

    public EventFileManager() {
        // setCurrentData creates the knowledgebase before constructing this manager, so this
        // lookup succeeds there.
        this(SuiteManager.INSTANCE.getKnowledgebase().getKnowledgeFolder().getAbsolutePath());
    }

    /**
     * Read the global xml file with picks/detections for this session.
     *
     * @return The list of detections in the xml file
     */
    private List<SonoViewDetection> readDetectionXml() {
        // Any failure while loading yields an empty list, so construction does not fail on a
        // missing or unreadable file.
        ArrayList<SonoViewDetection> list;
        try {
            DetectionXmlFile file = new DetectionXmlFile();
            file.load();
            list = file.getDetections();
        } catch (Exception e) {
            list = new ArrayList<SonoViewDetection>();
        }
        // The list is kept in SonoViewDetection's natural order.
        Collections.sort(list);
        return list;
    }

    /**
     * Write the global xml file with picks/detections for this session.
     *
     */
    public void writeDetectionXml() {
        DetectionXmlFile file = new DetectionXmlFile();
        // This cast holds because readDetectionXml always returns an ArrayList. detections must
        // stay one.
        file.setDetections((ArrayList) detections);
        file.store();
    }

    /**
     * Read events from all files in the "bulletin" directory (and ignore the
     * invalid formats)
     *
     * @return The list of events in the bulletin-files.
     */
    private List<AbstractDetection> readBulletinDir() {
        ArrayList<AbstractDetection> list = new ArrayList<AbstractDetection>();
        String subdirname = SuiteManager.INSTANCE.getKnowledgebase().getKnowledgeFolder().getAbsolutePath() + File.separator + BULLETINS_DIR;
        // listFiles returns null for a missing directory, which leaves the list empty.
        File[] files = new File(subdirname).listFiles();
        if (files != null) {
            ArrayList temp;
            for (File file : files) {
                // Any name ending in "fdsn", in any case and with or without a dot, is read as
                // FDSN. Every other file is read as a timestring bulletin, and a null result is
                // skipped.
                if (file.getName().toLowerCase().endsWith("fdsn")) {
                    temp = BulletinDetection.readFromFdsnFile(file);
                } else {
                    temp = TimestringDetection.readFromFile(file);
                }
                if (temp != null) {
                    list.addAll(temp);
                }
            }
        }
        return list;
    }

    /**
     * Remove an entry from the global bulletin and update the xml file. This
     * works only with global events and does nothing for events read from
     * bulletin files.
     *
     * @param d The detection to remove.
     */
    public void removeDetection(AbstractDetection d) {
        // Only detections from the xml file can be removed. Bulletin events stay as they are.
        if (detections.contains(d)) {
            detections.remove(d);
            // The boolean pair carries no data; it only marks a change of the event markers.
            SuiteManager.INSTANCE.getGlobalEventWindowModel().firePropertyChange("eventMarkers", true, false);
        }
        // The file is rewritten even when d was not found.
        writeDetectionXml();
    }

    /**
     * Get an event by its time. If the events time is within the given time,
     * return this event.
     *
     * @param ms The given epoch time in milliseconds.
     * @return The marker at the time ms (<code>null</code> if there is none)
     */
    public AbstractDetection getDetectionAt(long ms) {
        AbstractDetection evt = null;
        // There is no early exit, so with overlapping entries the last match wins. Xml detections
        // follow bulletin events and therefore take precedence. Both ends are inclusive.
        for (AbstractDetection n : getAllDetectionEntries()) {
            long start = n.getStartTimeMs();
            long last = n.getEndTimeMs();
            if (ms >= start && ms <= last) {
                evt = n;
            }
        }
        return evt;
    }

    /**
     * Get all events by the time. If the events index time lies within the
     * given time with respect to a fuzzy range derived from the global sample
     * rate, return this event.
     *
     * @param ms The given time
     * @return The list of events to this time (or an empty list)
     */
    public List<AbstractDetection> getAllDetectionsAt(long ms) {
        // The tolerance in ms is 1.28e6 divided by the global sample rate, so 100 Hz gives 12800
        // ms. It is compared strictly against the index time.
        long fuzzy = (long) (1.28E06F / SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate());
        List<AbstractDetection> list = new ArrayList<AbstractDetection>();
        for (AbstractDetection s : getAllDetectionEntries()) {
            if (Math.abs(s.getIndexTimeMs() - ms) < fuzzy) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Check if a name is contained in the given list of names.
     *
     * @param trailerNames The names to search.
     * @param internalName The name to look for.
     * @return true for found, false otherweise.
     */
    public static boolean checkForArrayId(String[] trailerNames, String internalName) {
        for (int i = 0; i < trailerNames.length; i++) {
            // internalName must be non-null. Null array elements are tolerated.
            if (internalName.equals(trailerNames[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get a list of all known events in the system read from the bulletin files,
     * and the events created with the button (say: from the detection.xml
     * file).
     *
     * @return The list of all events by type <code>AbstractDetection</code>
     */
    public List<AbstractDetection> getAllDetectionEntries() {
        // A new list on every call, with bulletin events first. Changing it does not affect the
        // stored lists.
        ArrayList<AbstractDetection> list = new ArrayList<AbstractDetection>();
        list.addAll(bulletinEvents);
        list.addAll(detections);
        return list;
    }

    /**
     * Get the list of all detections of type SonoViewDetection
     *
     * @return the list of all SonoViewDetections in the file.
     */
    public List<SonoViewDetection> getSonoViewDetections() {
        // Returns the live list. Changes made through it are stored by writeDetectionXml.
        return detections;
    }

    /**
     * Get the list of all detections that overlap the given time window.
     *
     * @param start The start of the window in seconds.
     * @param last The end of the window in seconds.
     * @return the detections overlapping the window.
     */
    public List<AbstractDetection> getAllDetectionsInTimeWindow(double start, double last) {
        List<AbstractDetection> list = new ArrayList<AbstractDetection>();
        for (AbstractDetection det : getAllDetectionEntries()) {
            boolean valid = true;
            // The window is in seconds and detection times are in ms. A detection is kept when its
            // index time is not after last and its end is not before start, so entries touching
            // the edges count.
            double startOfDet = det.getIndexTimeMs(),
                    endOfDet = det.getEndTimeMs();
            if (startOfDet > (last * 1000)) {
                valid = false;
            }
            if (endOfDet < (start * 1000)) {
                valid = false;
            }
            if (valid) {
                list.add(det);
            }
        }
        return list;
    }

    /**
     * @param dets The detections to search.
     * @param name The trace name to look for.
     * @param t1 The start of the window in seconds.
     * @param t2 The end of the window in seconds.
     * @return all detection that are found with a given name within a given
     * window.
     */
    public List<SonoViewDetection> getPatternDates(List<SonoViewDetection> dets, String name, double t1, double t2) {
        List<SonoViewDetection> matches = new ArrayList<SonoViewDetection>();
        for (SonoViewDetection det : dets) {
            SonoViewPick s = det.getPick();
            // Unlike getAllDetectionsInTimeWindow, this uses the start time with strict
            // comparisons. It also needs a pick that lists name among its trace IDs.
            if (s != null && det.getEndTimeMs() > (t1 * 1000) && det.getStartTimeMs() < (t2 * 1000) && checkForArrayId(s.getTraceIDs(), name)) {
                matches.add(det);
            }
        }
        return matches;
    }
}
