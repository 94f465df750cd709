/*
 * Replaces the loaded headers: removes each header a fresh HeaderDatabase lists, then adds the
 * given file to a new database and sets it, with its ProjectDirectories, as SuiteManager's current
 * data.
 */
package edu.pritadex.commons.util;

import edu.pritadex.commons.model.headerfiles.HeaderDatabase;
import edu.pritadex.commons.suite.SuiteManager;

import java.io.File;

public class LoadHeaderUtil {
	
	
	
	public static HeaderDatabase loadHeader(File headerFile){
		HeaderDatabase toDelHeaderDatabase  = new HeaderDatabase();
		File[] delHeaderfiles = toDelHeaderDatabase.listHeaders();
		for(File delHeaderfile: delHeaderfiles){
			toDelHeaderDatabase.removeHeader(delHeaderfile);
		}
		
		HeaderDatabase headerDatabase = new HeaderDatabase();
		headerDatabase.addHeader(headerFile);
		ProjectDirectories pd = new ProjectDirectories(headerFile);
		// The returned database is the same instance handed to SuiteManager here.
		SuiteManager.INSTANCE.setCurrentData(pd, headerDatabase);

		return headerDatabase;
		
	}

}
