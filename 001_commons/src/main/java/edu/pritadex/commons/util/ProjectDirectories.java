/*
 * Works out where a project's files live from the directory of its header file. The constructor
 * canonicalizes that directory and decides between DEFAULT and read-only mode. In DEFAULT mode the
 * working directory is the header directory itself. In RO mode it is a folder under the user
 * configuration path, named after the header directory plus a short path hash. An Exports folder
 * goes inside the working directory, and all three directories pass through
 * PlatformUtil.initializeDirectory before the getters hand them out.
 */
package edu.pritadex.commons.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

public class ProjectDirectories {

    private static final String HASH_ALGORITHM = "SHA-256";
    /**
     * Number of leading hex characters of the hash, or trailing characters of the fallback, kept
     * in the RO directory name.
     */
    private static final int HASH_CUTOFF = 12;
    private static final String USER_RO_DIRECTORY_NAME = "ro_projects";
    private static final String EXPORTS_DIRECTORY_NAME = "Exports";

    private final ProjectMode mode;
    private final File headerDirectory;
    private final File workingDirectory;
    private final File exportsDirectory;

    public ProjectDirectories(File pHeaderFile) {

        headerDirectory = PlatformUtil.getSafeCanonicalPath(pHeaderFile.getParentFile());
        mode = chooseModeForHeader(headerDirectory);

        switch (mode) {
            case DEFAULT:
                workingDirectory = headerDirectory;
                break;
            case RO:
                workingDirectory = new File(PlatformUtil.getUserConfPath()
                        + PlatformUtil.getSeparator()
                        + USER_RO_DIRECTORY_NAME
                        + PlatformUtil.getSeparator()
                        + determineProjectDirnameRO(headerDirectory));
                break;
            // The default branch lets the compiler see the final workingDirectory assigned on
            // every path.
            default:
                workingDirectory = headerDirectory;
                break;
        }

        exportsDirectory = new File(workingDirectory, EXPORTS_DIRECTORY_NAME);

        PlatformUtil.initializeDirectory(headerDirectory);
        PlatformUtil.initializeDirectory(workingDirectory);
        PlatformUtil.initializeDirectory(exportsDirectory);
    }

    private static ProjectMode chooseModeForHeader(File pHeaderDirectory) {

        // A file named DEBUG_FORCE_RO in the header directory selects RO before any location
        // check.
        if (Files.exists(Paths.get(pHeaderDirectory.getAbsolutePath(), "DEBUG_FORCE_RO"))) {
            LogUtil.warn(ProjectDirectories.class, "DEBUG_FORCE_RO exists in header directory. Force read only mode!");
            return ProjectMode.RO;
        }

        // check if project is part of the application directory
        File rootRO = PlatformUtil.getApplicationDir();
        File current = PlatformUtil.getSafeCanonicalPath(pHeaderDirectory);
        String rootROpath = rootRO.getAbsolutePath();
        // Walks up the parents until one's absolute path equals the application directory;
        // reaching null means the project lies outside it and stays DEFAULT.
        while ((current != null) && (!rootROpath.contentEquals(current.getAbsolutePath()))) {
            current = current.getParentFile();
        }
        if (current != null) {
            return ProjectMode.RO;
        }

        return ProjectMode.DEFAULT;
    }

    private static String determineProjectDirnameRO(File pRootDirectory) {

        // Runs of non-alphanumeric characters become '&' before hashing, so /a-b and /a_b hash
        // alike; the result looks like proj.<12 hex chars>.
        String filepathOrig = pRootDirectory.getAbsolutePath()
                .replaceAll("[^a-zA-Z0-9]+", "&");
        String filepathHashed = "";

        try {
            MessageDigest sha256 = MessageDigest.getInstance(HASH_ALGORITHM);
            byte[] hash = sha256.digest(filepathOrig.getBytes(StandardCharsets.UTF_8));

            for (byte b : hash) {
                filepathHashed += String.format("%02x", b);
            }

            filepathHashed = filepathHashed.substring(0, HASH_CUTOFF);

        } catch (Exception e) {
            // When the digest fails, the name falls back to the path with such runs replaced by
            // '_', keeping only its last 12 characters.
            filepathHashed = pRootDirectory.getAbsolutePath()
                    .replaceAll("[^a-zA-Z0-9]+", "_");
            if (filepathHashed.length() > HASH_CUTOFF) {
                filepathHashed = filepathHashed.substring(filepathHashed.length() - HASH_CUTOFF);
            }
        }
        return pRootDirectory.getName() + "." + filepathHashed;
    }

    public File getHeaderDirectory() {
        return headerDirectory;
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public File getExportsDirectory() {
        return exportsDirectory;
    }

    public ProjectMode getMode() {
        return mode;
    }

    public File getDocumentationFile() {
        File headerDir = getHeaderDirectory();
        File[] listFiles = headerDir.listFiles();
        for (File file : listFiles) {
            // Returns the first entry, in listFiles order, whose lowercase name contains doc and
            // ends in .pdf (for example UserDoc.PDF), or null if none matches.
            if (file.getName().toLowerCase().matches(".*doc.*\\.pdf")) {
                return file;
            }
        }
        return null;
    }

    public static enum ProjectMode {
        DEFAULT,
        /**
         *
         * read-only: do not write to original directory
         */
        RO;
    }

}
