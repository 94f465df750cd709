/*
 * Converts a folder of SEG2 files into one text header file holding a line per selected trace.
 * convert clears its lists and checks that the folder exists and the output file does not. It then
 * gathers the readable files, reads each one's metadata, orders the files by acquisition start,
 * and appends each file's lines in that order. _srcValidFiles and _srcMetaData are filled
 * together, so one index names the same file in both. _sortedIds holds those indexes in time
 * order. A failure on one file is logged and that file is skipped; the run continues.
 */
package edu.pritadex.commons.model.tracefiles.converters.seg2;

import edu.pritadex.commons.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;

public class Seg2ToCSS {

    private ArrayList<File> _srcFiles = new ArrayList<File>();
    private ArrayList<File> _srcValidFiles = new ArrayList<File>();
    private ArrayList<Seg2MetaModel> _srcMetaData = new ArrayList<Seg2MetaModel>();
    private ArrayList<Integer> _sortedIds = new ArrayList<Integer>();
    /**
     * Entries match traces by position and are split on a hyphen by Seg2MetaModel.getSHTPart.
     */
    private String[] channels; //Modul, Serialnumber
    private File header;
    private float calper;
    private float calibm;
    private int lsbFactor;

    public Seg2ToCSS() {

    }

    /**
     * The parameters go into fields because generateHeader reads them for every file. The lists
     * are cleared so that a second call on the same instance starts empty.
     */
    public void convert(File tracefileFolder, File wfdiscFile, float period, float calibration, int bitmuted, String[] deviceList, boolean recursive) {

        this.header = wfdiscFile;
        this.channels = deviceList;
        this.calper = period;
        this.calibm = calibration;
        this.lsbFactor = bitmuted;
        _srcFiles.clear();
        _srcValidFiles.clear();
        _srcMetaData.clear();
        _sortedIds.clear();

        if (!tracefileFolder.exists() || !tracefileFolder.isDirectory()) {
            LogUtil.error(getClass(), "Directory (" + tracefileFolder.getAbsolutePath() + ") does not exist or is no directory.", true);
            return;
        }

        // Output is only ever appended, so refusing an existing file keeps lines from an earlier
        // run out of this one.
        if (wfdiscFile.exists()) {
            LogUtil.error(getClass(), "Headerfile (" + wfdiscFile.getAbsolutePath() + ") already exists.", true);

            return;
        }
//        Step 2
//        Search tracefiles in folder
        LogUtil.info(getClass(), "Step 2: Collecting input files:");

        // Null extensions make FileUtils.listFiles return files of any name; recursive decides
        // whether subfolders are searched.
        Collection<File> files = FileUtils.listFiles(tracefileFolder, null, recursive);

        for (File file : files) {
            addDataFile(file.getAbsolutePath());
        }
        LogUtil.info(getClass(), "Done.\n");
//        Step 3
//        import all input files
        LogUtil.info(getClass(), "Step 3: Importing input files:");

        for (File f : _srcFiles) {
            Seg2MetaModel model = importFile(f);
            if (model != null) {
                _srcMetaData.add(model);
                _srcValidFiles.add(f);
                LogUtil.info(getClass(), model.getInfo());
            }
        }
        LogUtil.info(getClass(), "Done.\n");

//        Step 4
//        Sort all input files
        LogUtil.info(getClass(), "Step 4: Sorting input files:");
        // The TreeSet iterates in acquisition-start order. indexOf then finds each model's list
        // position by identity, as Seg2MetaModel keeps Object equality. With starts 30.0, 10.0 and
        // 20.0 the ids become 1, 2, 0.
        for (Seg2MetaModel sortedModel : new TreeSet<Seg2MetaModel>(_srcMetaData)) {
            _sortedIds.add(_srcMetaData.indexOf(sortedModel));
        }
        LogUtil.info(getClass(), "Done.\n");

//        Step 5
//        Generate header parts
        LogUtil.info(getClass(), "Step 5: Generating header:");
        for (Integer i : _sortedIds) {
            generateHeader(_srcValidFiles.get(i), _srcMetaData.get(i));            
        }
        LogUtil.info(getClass(), "Done.\n");
    }

    private final void addDataFile(String path) {
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            LogUtil.warn(getClass(), String.format("File does not exist \"%s\"", file));
            return;
        }

        if (!file.canRead()) {
            LogUtil.warn(getClass(), String.format("File is not readable \"%s\"", file));
            return;
        }

        // File equality compares paths, and every path passed here is absolute.
        if (_srcFiles.contains(file)) {
            LogUtil.warn(getClass(), String.format("File is a duplicate \"%s\"", file));
            return;
        }

        _srcFiles.add(file);
    }
    
    private void generateHeader(File f, Seg2MetaModel model) {
        String line = model.getSHTPart(channels, f.getParent(), f.getName(), calibm, calper, lsbFactor); 
        LogUtil.info(getClass(), line);
        try {
            // Opening in append mode on each call adds this file's lines after those already
            // written. A write error is printed and the next file is still processed.
            try (Writer bw = new BufferedWriter(new FileWriter(header, true))) {
                bw.append(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
    }

    /**
     * Returns null for unreadable, non-SEG2 or malformed files, closing the file if it was opened,
     * so convert leaves them out.
     */
    private Seg2MetaModel importFile(File f) {
        Seg2File seg2File = null;
        File sourceFile = f;

        LogUtil.info(getClass(), String.format("Generate header part of file \"%s\"", f));
        try {
            seg2File = new Seg2File(sourceFile);

            if (!seg2File.isValid()) {
                LogUtil.error(getClass(), String.format("File is not valid SEG2 formated \"%s\"", sourceFile));
                seg2File.close();
                return null;
            }

            LogUtil.info(getClass(), String.format("Importing: \"%s\"", sourceFile));

            Seg2MetaModel seg2MetaModel = seg2File.readMetaData();

            LogUtil.info(getClass(), seg2MetaModel.getInfo());

            seg2File.close();
            return seg2MetaModel;

        } catch (FileNotFoundException ex) {
            LogUtil.error(getClass(), "File not found!");
            ex.printStackTrace();
        } catch (IOException ex) {
            LogUtil.error(getClass(), String.format("Unknown error while importing file \"%s\"", sourceFile));
            ex.printStackTrace();
            if (seg2File != null) {
                try {
                    seg2File.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
            }
        }

        return null;
    }
}
