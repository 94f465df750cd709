/*
 * Connects HypoLine to the suite's plugin interface: initialize creates the application, shutdown
 * exits it and drops the reference, and isRunning reports false whenever no application is held.
 */
package edu.pritadex.hypoline;

import edu.pritadex.commons.suite.ApplicationPlugin;

public class HypolinePlugin implements ApplicationPlugin
{
    private HypoLineApplication app = null;

    public String getName()
    {
        return "HypoLine";
    }

    public void initialize()
    {
        app = new HypoLineApplication();
    }

    public void shutdown()
    {
        if( app != null )
        {
            app.exit();
        }
        app = null;
    }

    public boolean isRunning()
    {
        if( app == null )
        {
            return false;
        }
        else
        {
            return app.isRunning();
        }
    }
}
