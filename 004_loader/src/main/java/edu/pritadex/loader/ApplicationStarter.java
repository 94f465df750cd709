/*
 * Reads a properties file from the current directory for a library directory and a main class
 * name. It then builds a class loader over the jars in that directory and calls the named class's
 * public static main by reflection, passing the original arguments. The constructor must run
 * first: it ends the process with status 1 when either key is missing or the file cannot be read.
 * Any failure inside start() is printed, not rethrown.
 */
package edu.pritadex.loader;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.InvalidKeyException;
import java.util.Properties;

/**
 * Application starter for JAR-Libraries.
 * 
 */
final class ApplicationStarter {
	
	private static final String DEFAULT_PROPERTIES_FILE		= "./loader.properties";
	private static final String PROPERTIE_KEY_LIBDIR		= "LIBDIR";
	private static final String PROPERTIE_KEY_MAINCLASS		= "MAINCLASS";
	
	private final String _libDir;
	private final String _mainClass;
	private final String _workingDirectory;

	
	public static void main(String[] args) {
		new ApplicationStarter().start(args);
	}
	
	
	public ApplicationStarter() {
		
		final Properties properties = new Properties();
		
		// Read before the properties file; when set, start() loads from its lib subdirectory
		// instead of LIBDIR, although LIBDIR must still be present.
		_workingDirectory = System.getProperty("appdir");
		
		try (FileReader reader = new FileReader(DEFAULT_PROPERTIES_FILE)) {
			properties.load(reader);
		} catch (Exception exception) {
			exception.printStackTrace();							// properties file not exists or not readable
		}
		
		// The null default lets a missing key be detected below; a failed load leaves both values
		// null.
		_libDir = properties.getProperty(PROPERTIE_KEY_LIBDIR, null);
		_mainClass = properties.getProperty(PROPERTIE_KEY_MAINCLASS, null);
		
		if ((_libDir == null) || (_mainClass == null)) {
			new InvalidKeyException("Invalid configuration file content").printStackTrace();
			System.exit(1);
		}
	}
	
	
	private void start(String[] args){
		try{

			final ClassLoader parentClassLoader = findParentClassLoader();
			
			final ClassLoader libraryClassLoader;
			
			if (_workingDirectory == null) {
				libraryClassLoader = new LibraryClassLoader(parentClassLoader, new File(_libDir));
			} else {
				libraryClassLoader = new LibraryClassLoader(parentClassLoader, new File(new File(_workingDirectory), "lib"));
			}

			// Lookups made through the thread's context class loader then resolve against the
			// library jars.
			Thread.currentThread().setContextClassLoader(libraryClassLoader);
			
			// loadClass reports a missing class by throwing ClassNotFoundException, which the
			// catch at the end prints.
			final Class mainClass = libraryClassLoader.loadClass(_mainClass);
			
			if (mainClass == null) {
				throw new NoClassDefFoundError(String.format("class %s not found", _mainClass));
			}

			final Method mainMethod = mainClass.getMethod(
					"main", new Class[] { String[].class }
			);
			
			if (mainMethod == null) {
				throw new NoSuchMethodException(String.format("no public static final void main() method in class %s not found", _mainClass));
			}

			// Static is required because invoke below passes null as the target object.
			if (!(Modifier.isPublic(mainMethod.getModifiers()) &&
				Modifier.isStatic(mainMethod.getModifiers())))
			{
				throw new NoSuchMethodException(String.format("no public static final void main() method in class %s not found", _mainClass));
			}

			mainMethod.invoke(null, new Object[] { args });			// pass the args array as the single main() argument
			
		}catch(Exception exception){
			exception.printStackTrace();
		}
	}
	
	
	/**
	 * Falls back from the thread context loader to the loader of this class, then to the system
	 * loader.
	 */
	private ClassLoader findParentClassLoader() {
		
		ClassLoader classLoader = null;
		
		classLoader = Thread.currentThread().getContextClassLoader();
		
		if (classLoader == null) {
			
			classLoader = getClass().getClassLoader();
			
			if (classLoader == null) {
				classLoader = ClassLoader.getSystemClassLoader();
			}
		
		}
		
		return classLoader;
	}
	

}
