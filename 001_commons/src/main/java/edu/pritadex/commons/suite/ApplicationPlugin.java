package edu.pritadex.commons.suite;

/**
 * A plugin for the application.
 */
public interface ApplicationPlugin {

    /**
     * Return the name of the plugin. The name is seen from the user and should
     * therefor be localized.
     *
     * @return Name of the plugin
     */
    String getName();

    /**
     * Execute everything the plugin wants to do on the startup of the
     * application here...
     */
    void initialize();

    /**
     * Execute everything the plugin wants to do on the shutdown of the
     * application here...
     */
    void shutdown();

    /**
     * Return true if the plugin is running i.e. hasn't been shutted down by the
     * application or by itself.
     *
     * @return True if the plugin is running; otherwise false.
     */
    boolean isRunning();
}
