/*
 * Resolves the knowledge and temporary folders under the project working directory, creating them
 * or pulling them from a read-only dataset when needed. It then loads the campaign, stations and
 * layer knowledge from the knowledge folder. Any set that fails to load is replaced by defaults,
 * which are stored straight away so the next start finds them on disk. All of this runs in the
 * constructor because the fields are final; the campaign and stations files are written together
 * through store().
 */
package edu.pritadex.commons.model.knowledgebase;

import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.ProjectDirectories;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Knowledgebase {

	/**
	 * An existing lowercase folder wins over the capitalized one; any newly created or copied
	 * folder gets the lowercase name.
	 */
	private static final String KNOWLEDGE_FOLDER_NAME = "knowbase";
	private static final String KNOWLEDGE_FOLDER_NAME_ALT = "Knowbase";
	private static final String TMP_FOLDER_NAME = "tmp";
	private static final String TMP_FOLDER_NAME_ALT = "Tmp";
	
	private final File knowledgeFolder;
	private final File tmpFolder;
	
	private final StationsKnowledge stationsKnowledge;
	private final CampaignKnowledge campaignKnowledge;
	private final LayerKnowledge layerKnowledge;
	
	/**
	 * Constructor ensuring that each knowledgebase object is based upon a valid directory/file hierarchy.
	 */
	public Knowledgebase (ProjectDirectories directories) {
		
		File knowledgeFolderNew = new File(directories.getWorkingDirectory(), KNOWLEDGE_FOLDER_NAME);
		File knowledgeFolderOld = new File(directories.getWorkingDirectory(), KNOWLEDGE_FOLDER_NAME_ALT);
		File tmpFolderNew = new File(directories.getWorkingDirectory(), TMP_FOLDER_NAME);
		File tmpFolderOld = new File(directories.getWorkingDirectory(), TMP_FOLDER_NAME_ALT);

		// Data folder hierarchy.
		if (knowledgeFolderNew.exists()) {
			// Checked before the capitalized name, so if both folders exist the lowercase one is
			// used.
			knowledgeFolder = new File(directories.getWorkingDirectory(), KNOWLEDGE_FOLDER_NAME);
		} else if (knowledgeFolderOld.exists()) {
			knowledgeFolder = new File(directories.getWorkingDirectory(), KNOWLEDGE_FOLDER_NAME_ALT);
		} else if ((directories.getMode() == ProjectDirectories.ProjectMode.RO) && tryPullingKnowbaseFromReadOnlyDataset(directories)) {
			knowledgeFolder = new File(directories.getWorkingDirectory(), KNOWLEDGE_FOLDER_NAME);
		} else {
			knowledgeFolder = new File(directories.getWorkingDirectory(), KNOWLEDGE_FOLDER_NAME);
			// Created empty so the knowledge files written just below have a folder to go into.
			knowledgeFolder.mkdir();
		}
		if (tmpFolderNew.exists()) {
			tmpFolder = new File(directories.getWorkingDirectory(), TMP_FOLDER_NAME);
		} else if (tmpFolderOld.exists()) {
			tmpFolder = new File(directories.getWorkingDirectory(), TMP_FOLDER_NAME_ALT);
		} else {
			tmpFolder = new File(directories.getWorkingDirectory(), TMP_FOLDER_NAME);
			tmpFolder.mkdir();
		}
		
		// XML
		CampaignKnowledge proto = new CampaignKnowledge();
		// getRelativeFilename is an instance method, so a throwaway instance is created just to
		// read the file name.
		String relFilename = proto.getRelativeFilename();
		File campaignKnowledgeFile = new File(getKnowledgeFolder().getAbsolutePath(), relFilename);
		campaignKnowledge = new CampaignKnowledge(campaignKnowledgeFile);
		// load() returns false on any read failure, including a missing file on first use.
		// Defaults are then computed from the trace metadata and written out.
		if (!campaignKnowledge.load()) {
			campaignKnowledge.createDefault();
			campaignKnowledge.store();
		}
		
		File stationsKnowledgeFile = new File(getKnowledgeFolder(), new StationsKnowledge().getRelativeFilename());
		stationsKnowledge = new StationsKnowledge(stationsKnowledgeFile);

		if (!stationsKnowledge.load()) {
			stationsKnowledge.createDefault();
			stationsKnowledge.store();
		}
		
		layerKnowledge = new LayerKnowledge(getKnowledgeFolder());
		// The layer subfolder is created before loading so that a default store has a place to
		// write the CSV files.
		if (!layerKnowledge.getPath().exists()) layerKnowledge.getPath().mkdir();
		if (!layerKnowledge.load()) {
			layerKnowledge.createDefault();
			// Passing true makes store rewrite every model that already has a file, not only the
			// modified ones.
			layerKnowledge.store(true);
		}
		
	}

	/**
	 * Looks if there is a knowbase folder in the read only dataset and copies it into the working directory.
	 * @param directories the project directories
	 * @return true if the knowbase folder was copied
	 */
	private static boolean tryPullingKnowbaseFromReadOnlyDataset(ProjectDirectories directories) {
		File knowbaseFiles = null;
		
		File roDatasetHeaderFolder = directories.getHeaderDirectory();
		String[] matchedFiles = roDatasetHeaderFolder.list();
		for (String name : matchedFiles) {
			// Match ignores case, so a Knowbase folder in the header directory is also found; the
			// first match in listing order wins.
			if (name.toLowerCase().equals(KNOWLEDGE_FOLDER_NAME.toLowerCase())) {
				knowbaseFiles = new File(roDatasetHeaderFolder, name);
				break;
			}
		}
		
		if (knowbaseFiles != null) {
			File sourceDirRO = new File(knowbaseFiles.getAbsolutePath());
			File targetWorkspaceDir = new File(directories.getWorkingDirectory(), KNOWLEDGE_FOLDER_NAME);
			try {
				// Copies the folder contents recursively into the working directory; on an I/O
				// error a warning is logged and the caller falls back to creating an empty folder.
				FileUtils.copyDirectory(sourceDirRO, targetWorkspaceDir);
				return true;
			} catch (IOException e) {
				LogUtil.warn(Knowledgebase.class, "Could not pull " + sourceDirRO.getName() + " from " + directories.getHeaderDirectory().getAbsolutePath());
				return false;
			}
			
		} else {
			return false;
		}
	}
	
	public CampaignKnowledge getCampaignKnowledge() {
		return campaignKnowledge;
	}

	public StationsKnowledge getStationsKnowledge() {
		return stationsKnowledge;
	}
	
 
	
	/**
	 * @return the layerKnowledge
	 */
	public LayerKnowledge getLayerKnowledge() {
		return layerKnowledge;
	}

	/**
	 * Wrapping store method for campaign and stations knowledge.
	 */
	public void store() {
		// Layer models are not written here; they are saved through LayerKnowledge.store.
		campaignKnowledge.store();
		stationsKnowledge.store();
	}

	public File getKnowledgeFolder() {
		return knowledgeFolder;
	}

	public File getTmpFolder() {
		return tmpFolder;
	}
}
