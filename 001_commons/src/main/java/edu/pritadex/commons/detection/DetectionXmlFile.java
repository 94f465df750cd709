/*
 * Holds the detections kept in the knowledge folder's detection.xml file and moves them between
 * memory and disk through JAXB. load() reads the file into a fresh instance and takes over its
 * version and list, and store() writes the current object back. A static flag set by load() blocks
 * store() whenever an existing file failed to parse, so a bad file is kept rather than replaced.
 * The path is built from SuiteManager's knowledgebase when an instance is created, so that
 * knowledgebase must already be available by then.
 */
package edu.pritadex.commons.detection;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.JAXBSerializable;
import edu.pritadex.commons.util.JAXBUtil;
import edu.pritadex.commons.util.LogUtil;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.util.ArrayList;

@XmlRootElement(name="detectionXml")
@XmlAccessorType(XmlAccessType.NONE)
/**
 * This class represents the data in the detection.xml file of the commons module.
 */
public class DetectionXmlFile implements JAXBSerializable {

	private static final long serialVersionUID = -4195357604282294894L;
	
	/** Path to file */
	public String DEFAULT_CONFIGFILE = SuiteManager.INSTANCE.getKnowledgebase().getKnowledgeFolder().getAbsolutePath()+File.separator+"detection.xml";

	/**
	 * Used as the version for a new file and kept until a loaded file replaces it.
	 */
	private static String DEFAULT_VERSION = "1.0";
	private String detectionXmlVersion = DEFAULT_VERSION;
	private ArrayList<SonoViewDetection> detections = new ArrayList<SonoViewDetection>();
	/**
	 * Static, so it is shared by every instance: a failed load() on any instance blocks store() on
	 * all of them until a later load() clears it.
	 */
	private static boolean existingFileUnreadable = false;

	@XmlElement
	public String getDetectionXmlVersion() {
		return detectionXmlVersion;
	}

	public void setDetectionXmlVersion(String detectionXmlVersion) {
		this.detectionXmlVersion = detectionXmlVersion;
	}

	@XmlElementWrapper(name="detections")
	@XmlElement(name="detection")
	public ArrayList<SonoViewDetection> getDetections() {
		return detections;
	}

	public void setDetections(ArrayList<SonoViewDetection> detections) {
		this.detections = detections;
	}

	/**
	 * Takes over the other object's list reference rather than copying its entries, so the freshly
	 * read instance and this one share the list afterwards.
	 */
	private final void shallowCopyFrom(DetectionXmlFile other) {
		this.detectionXmlVersion = other.detectionXmlVersion;
		this.detections = other.detections;
	}

	

	/**
	 * Reset first, so a successful read after an earlier failure allows storing again.
	 */
	public void load() {
		existingFileUnreadable = false;
		try {
			shallowCopyFrom(JAXBUtil.readXML(new File(DEFAULT_CONFIGFILE), getClass()));
		} catch (Exception ex) {
			// A missing file is the normal first-run case and leaves the defaults in place; a file
			// that exists but cannot be parsed is treated as fatal.
			if (new File(DEFAULT_CONFIGFILE).exists()) {
				existingFileUnreadable = true;
				LogUtil.fatal(getClass(), "Failed to read existing detection.xml file", ex);
			} else {
				LogUtil.info(getClass(), "Failed to load detection.xml file. Creating new file.", false);
			}
		}
	}

	public void store() {
		try {
			// Overwrites the file unless an existing file could not be read; a failure is logged as fatal and not thrown.
			if (existingFileUnreadable) {
				LogUtil.error(getClass(), "Existing detection.xml file could not be read. Not overwriting it.", true);
				return;
			}
			JAXBUtil.writeXML(this, new File(DEFAULT_CONFIGFILE));
		} catch (Exception ex) {
			LogUtil.fatal(getClass(), "Failed to store detection.xml file", ex);
		}
	}
}
