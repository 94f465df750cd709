package edu.pritadex.commons.model.knowledgebase;

import edu.pritadex.commons.util.JAXBSerializable;
import edu.pritadex.commons.util.JAXBUtil;
import edu.pritadex.commons.util.LogUtil;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.File;

/**
 * Abstract class wrapping logic common to the loading of any knowledge (xml) file.
 */
@XmlTransient
abstract class AbstractKnowledge<T extends AbstractKnowledge> implements JAXBSerializable {

	private static final long serialVersionUID = 1L;
	
	protected final File knowledgeFile;
	
	/**
	 * Passed explicitly because the generic type is erased at run time, and JAXB needs the
	 * concrete class to unmarshal.
	 */
	private final Class<T> knowledgeClass;


	protected AbstractKnowledge(Class<T> knowledgeClass, File knowledgeFile) {
		this.knowledgeFile = knowledgeFile; 
		this.knowledgeClass = knowledgeClass;
	}

	/**
	 * Any exception, including a missing or unparsable file, yields false so the caller can create
	 * and store defaults. On success, fields are replaced through setValues.
	 */
	public boolean load() {
		try {
			setValues((T)JAXBUtil.readXML(knowledgeFile, knowledgeClass));
			return true;
		} catch (Exception e) {
			LogUtil.info(getClass(), 
					"<html><center>Created default knowledgebase.<br>" +
					"Either this is the first use of this dataset<br>" +
					"or it failed to load the knowledgebase from file ("+knowledgeFile+").<br>" +
					"Please check if all stations were created correctly in the knowledgebase editor.</center></html>", true);
			return false;
		}
	}
	
	/**
	 * Write failures are logged as fatal and not rethrown, so callers cannot tell whether the file
	 * was written.
	 */
	public void store() {
		try {
			JAXBUtil.writeXML(this, knowledgeFile);
		} catch (Exception e) {
			LogUtil.fatal(getClass(), "Failed to store knowledge to file (" + knowledgeFile + ")", e);
		}
	}
	
	protected abstract String getRelativeFilename();
	
	/**
	 * Set values of the given object to the calling object.
	 */
	public abstract void setValues(T object);
	
	/**
	 * Set values of the given object to the calling object, without respecting references.
	 */
	public abstract void setValuesByValue(T object);
	
	public abstract void createDefault();
}
