/*
 * Builds a URLClassLoader that searches the library directory itself, then each regular file in it
 * ending in .jar or .zip, in any letter case. Subdirectories are not scanned, and the parent
 * loader is searched first.
 */
package edu.pritadex.loader;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader for JAR-Libraries.
 * 
 */
final class LibraryClassLoader extends URLClassLoader {

	LibraryClassLoader(ClassLoader parent, File libDir) throws MalformedURLException {
		
		super(new URL[]{
			libDir.toURI().toURL()
		}, parent);
		
		final File[] jarFiles = libDir.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File directory, String filename) {
				boolean isJar = false;
				String normalFileName = filename.toLowerCase();
				if (normalFileName.endsWith(".jar")) {
					isJar = true;
				} else if (normalFileName.endsWith(".zip")) {
					isJar = true;
				}
				return isJar;
			}
		});
		
		// listFiles returns null when libDir is not a readable directory; only the directory URL
		// is kept then.
		if(jarFiles==null){
			return;
		}
		
		for(File jar : jarFiles){
			if(jar.isFile()){
				addURL(jar.toURI().toURL());
			}
		}
		
	}
	
}
