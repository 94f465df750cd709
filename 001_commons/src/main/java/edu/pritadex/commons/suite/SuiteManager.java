package edu.pritadex.commons.suite;

import edu.pritadex.commons.model.headerfiles.HeaderDatabase;
import edu.pritadex.commons.model.knowledgebase.Knowledgebase;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.util.ErrorConsoleUtil;
import edu.pritadex.commons.util.ProjectDirectories;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The application's central place for all objects, services and functions. Get
 * different components of the system like the current time window parameters
 * (EventWindowModel), the trace access (TraceProvider) or the knowledge base
 * in a central place and avoid static reference chains.
 * <p>
 * The following objects are new for each call of
 * <code>setCurrentData</code>: <li>globalEventWindowModel</li>
 * <li>sonoViewTimeModel</li> <li>traceProvider</li> <li>knowledgebase</li>
 * <li>eventFileManager</li>
 *
 */
public enum SuiteManager {

    // Singleton
    INSTANCE;
    
    /**
     * Computed once when INSTANCE is created. It reads gitinfo.txt from the process's current
     * working directory.
     */
    public final String SUITE_GIT_INFO = SuiteManager.getGitInfo();
    
    /**
     * <p>
     * This field tells the system to activate experimental features that
     * require client-side and local access. It can be used to indicate
     * experimental or under-development features that are available locally,
     * only.
     */
    public static final boolean LOCAL_FEATURES = false;
    /**
     * The objects which listen for changes of the data model.
     */
    private List<ChangeListener> listenerList;
    /**
     * The change event to report events to listeners.
     */
    private ChangeEvent dataChangeEvent;
    /**
     * A global window model that holds start, length and resampling of the
     * current time window (see EventWindowModel).
     *
     * @see EventWindowModel
     */
    private EventWindowModel globalEventWindowModel = null;
    /**
     * A sonoview instance uses this model to remind all window parameters like
     * position in time and status for resampling and auto selection (see
     * BoundedLongRangeModel).
     *
     * @see BoundedLongRangeModel
     */
    private BoundedLongRangeModel sonoViewTimeModel = null;
    /**
     * The interface object for all data-sources needed to collect data for a
     * session.
     */
    private TraceProvider traceProvider = null;
    /**
     * The object that holds all directories of the application and its
     * plug-ins.
     */
    private ProjectDirectories projectDirectories = null;
    /**
     * The access to all static information like parameter files, schedule,
     * propagation, etc. for a campaign or just a file.
     */
    private Knowledgebase knowledgebase = null;
    /**
     * The object that manages all event files in the database.
     */
    private EventFileManager eventFileManager = null;
    /**
     * The console object. Created when it is first needed.
     */
    private ErrorConsoleUtil errorConsoleUtil = null;

    /**
     * Get the global default event window model. This bean holds values like
     * start time and length of the actual time window set by the user.
     *
     * @return The global default event window model.
     */
    public final EventWindowModel getGlobalEventWindowModel() {
        // Null until setCurrentData has run. After that it is never null, because both branches
        // create a new model.
        return globalEventWindowModel;
    }

    /**
     * Get the working folder of the current project directories.
     *
     * @return The working folder.
     */
    public final File getWorkingFolder() {
        // Throws NullPointerException while no project directories are set.
        return projectDirectories.getWorkingDirectory();
    }
    
    public final ProjectDirectories getProjectDirectories() {
        return projectDirectories;
    }

    /**
     * Get the default <code>TraceProvider</code>.
     *
     * @return The used TraceProvider.
     * @see TraceProvider
     */
    public final TraceProvider getTraceProvider() {
        return traceProvider;
    }

    /**
     * Get the default <code>Knowledgebase</code>.
     *
     * @return The used Knowledgebase.
     * @see Knowledgebase
     */
    public final Knowledgebase getKnowledgebase() {
        return knowledgebase;
    }

    /**
     * Get the global EventFileManager where all events for the actual
     * SuiteManager configuration are stored.
     *
     * @return The actual EventFileManager.
     */
    public final EventFileManager getEventFileManager() {
        return eventFileManager;
    }

    /**
     * Set the data that should be active next. If the given directories are
     * <code>null</code> all data-related objects are reset.
     *
     * @param dirs The project directories to use.
     * @param database The database that holds the traces.
     */
    public final void setCurrentData(ProjectDirectories dirs, HeaderDatabase database) {
        // Listeners registered before this call are kept, so they receive the event fired at the end.
        if (this.listenerList == null) {
            this.listenerList = new ArrayList<ChangeListener>();
        }
        if (dirs != null) {
            this.dataChangeEvent = new ChangeEvent(this);
            this.globalEventWindowModel = new EventWindowModel();
            this.sonoViewTimeModel = new DefaultBoundedLongRangeModel();
            this.projectDirectories = dirs;
            this.traceProvider = new DefaultTraceProvider(database);
            // Must come before the EventFileManager, whose constructor reads the knowledge folder
            // through INSTANCE.getKnowledgebase().
            this.knowledgebase = new Knowledgebase(dirs);
            this.eventFileManager = new EventFileManager();
            
        } else {
            // Create place holders for data change event notification
            this.globalEventWindowModel = new EventWindowModel();
            this.sonoViewTimeModel = new DefaultBoundedLongRangeModel();
            // Reset all data-related objects
            this.dataChangeEvent = new ChangeEvent(this);
            this.projectDirectories = null;
            this.traceProvider = null;
            this.knowledgebase = null;
            this.eventFileManager = null;
        }
        this.fireDataChangeEvent();
    }

    /**
     * Notify listeners about the data change with the dataEvent.
     *
     */
    public void fireDataChangeEvent() {
        // Listeners must not add or remove listeners while being notified; the ArrayList iterator
        // would throw ConcurrentModificationException. All listeners get the same event object.
        for (ChangeListener l : this.listenerList) {
            l.stateChanged(this.dataChangeEvent);
        }
    }

    /**
     * Add a listener for the data change events.
     *
     * @param listener A <code>ChangeListener</code> object.
     */
    public void addDataChangeListener(ChangeListener listener) {
        // Requires setCurrentData to have run; before that listenerList is null.
        this.listenerList.add(listener);
    }

    /**
     * Remove a listener from the notification list for data changes events.
     *
     * @param listener A ChangeListener object.
     */
    public void removeDataChangeListener(ChangeListener listener) {
        this.listenerList.remove(listener);
    }

    /**
     * Get the global ErrorConsoleUtil of the SuiteManager.
     *
     * @return The errorConsoleUtil.
     */
    public ErrorConsoleUtil getErrorConsoleUtil() {
        if (errorConsoleUtil == null) {
            errorConsoleUtil = new ErrorConsoleUtil();
        }
        return errorConsoleUtil;
    }

    /**
     * Get the SonoView time bounded long range model of the SuiteManager.
     *
     * @return The global sonoViewTimeModel.
     */
    public BoundedLongRangeModel getSonoViewTimeModel() {
        return sonoViewTimeModel;
    }

    /**
     * Update the sonoViewTimeModel: The model could be changed by a SonoView
     * component. This could be a re-setting of the model from a history element
     * in selction history, for example.
     *
     * @param model The model to reset this global field with.
     */
    public void setSonoViewTimeModel(BoundedLongRangeModel model) {
        // No event is fired, so holders of the previous model keep using it.
        this.sonoViewTimeModel = model;
    }
    
    /**
     * A tiny helper that tries to read the current GIT commit id (the last
     * line) from the file 'gitinfo.txt' in the current working directory. If
     * the file can't be found a special string is returned.
     *
     * @return Last line of the file 'gitinfo.txt'
     */
    private static String getGitInfo() {
        // Stays empty when the file is empty or a read error occurs after opening.
        String info = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader("gitinfo.txt"));
            try {
                String line;
                // Only the last line is kept.
                while ((line = reader.readLine()) != null) {
                    info = line;
                }
            } finally {
                reader.close();
            }
        } catch (FileNotFoundException e) {
            // Returned when the file is absent.
            info = "DEBUGGING";
        } catch (IOException ex) {
        }
        return info;
    }
}
