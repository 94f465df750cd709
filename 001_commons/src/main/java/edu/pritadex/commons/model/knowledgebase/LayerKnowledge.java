/*
 * Keeps an in-memory list of layer models, each backed by a CSV file in the layer subfolder of the
 * knowledge folder. load reads every file in name order. store writes back modified models and
 * gives models without a file a new name with a two-digit numeric prefix continuing from the
 * existing files. Callers create, clone and delete models through index-based methods on the same
 * list. New and cloned models are marked modified so that store writes them, whereas deleteModel
 * removes the backing file immediately.
 */
package edu.pritadex.commons.model.knowledgebase;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LayerKnowledge  {

	
	private static final String LAYER_RELATIVE_PATH = "layer";
	/**
	 * Captures the leading digits before an underscore, e.g. 03_x.csv yields 3; names without such
	 * a prefix do not match.
	 */
	private static final Pattern FN_NUMBER_REGEX = Pattern.compile("^(\\d+)_");
	
	private final File path;
	private final ArrayList<LayerModel> layerModels = new ArrayList<>(10);
	
	protected LayerKnowledge(File knowledgeFolder) {
		this.path = new File(knowledgeFolder, LAYER_RELATIVE_PATH);
	}

	public boolean load() {
		
		if (!path.exists()) return false;
		
		java.io.File[] files = path.listFiles();
		// Sorted by path, so zero-padded numeric prefixes come out in numeric order.
		Arrays.sort(files);
		for(java.io.File file : files) {
			LayerModel lm;
			try {
				lm = LayerModel.fromCsv(file.getAbsolutePath());
			} catch (NumberFormatException | IOException | ParseException e) {
				// A file that fails to parse is skipped with a warning, while a parsed but invalid
				// model is still kept, with its problems listed in a warning.
				LogUtil.warn(getClass(), "Error while reading LayerModel:\n" + file.getPath() + "\n" + e.getMessage(), true);
				continue;
			}
			if (!lm.isValid()) LogUtil.warn(getClass(), lm.getFile().getPath() + " contains errors:\n" + String.join("\n", lm.getProblems()), true);
			layerModels.add(lm);
		}
		
		// An empty result, whether from an empty folder or all files failing, makes Knowledgebase
		// install the default models.
		if (layerModels.isEmpty()) return false;
		return true;
	}
	
	
	public void store(boolean forceUpdate) {
		
		// Next free filename prefix; it is advanced past each file-backed model before any unnamed
		// model is given a name.
		int modelNumber = 0;
		LinkedList<LayerModel> unnamedModels = new LinkedList<LayerModel>();
		
		//go through existing files and update numbers and such, if needed
		for (LayerModel lm : layerModels) {
			File f = lm.getFile();  
			if (f == null) {
				unnamedModels.add(lm);
				continue;
			}
			
			try {
				// Unmodified models are skipped unless forceUpdate is set; the modified flag is
				// only cleared after a successful write.
				if (lm.isModified() || forceUpdate) {
					lm.writeCsv(f.getPath());
					lm.setModified(false);
				}
				// Files 00_a, 01_b and 05_c in list order leave 6. A file without a prefix adds
				// one to the running value, and a failed write skips the increment.
				modelNumber = incrementModelCount(modelNumber, f);
			} catch (IOException e) {
				LogUtil.fatal(getClass(), "Failed to store LayerModel to file (" + f + ")", true);
			}
		}
		
		// create filenames for the new models, and store them
		for (LayerModel lm : unnamedModels) {
			// With modelNumber 6 the name starts with 06_; %02d pads to at least two digits, so
			// 100 becomes 100_.
			String newFilename = String.format("%02d_%s", modelNumber, lm.composeDefaultFilename());
			File f = new File(path, newFilename);
			try {
				lm.setModified(false);
				lm.writeCsv(f.getPath());
				// The file is attached only after the write succeeds, so a model whose write fails
				// stays unnamed and is retried on the next store.
				lm.setFile(f);
				modelNumber++;
			} catch (IOException e) {
				LogUtil.fatal(getClass(), "Failed to store LayerModel to file (" + f + ")", e);
			}
		}
		
	}
	
	private int incrementModelCount(int modelNumber, File f) {
		String fn = f.getName();
		Matcher m = FN_NUMBER_REGEX.matcher(fn);
		if (m.find()) {
			modelNumber = Integer.parseInt(m.group(1)); 
		}
		
		return modelNumber + 1;
	}

	protected String getRelativePath() {
		return LAYER_RELATIVE_PATH;
	}
	
	public void createDefault() {
		ArrayList<LayerModel> lMList = new ArrayList<>();
		ArrayList<Layer> layers = new ArrayList<>();

		//Half Space
		layers.add(new Layer(-1, 3.0, -1.0, Layer.WaveType.Unknown));
		lMList.add(new LayerModel("halfspace", Math.sqrt(3.0), layers));
		layers.clear();

		//1-Layer
		layers.add(new Layer(3.0, 3.0, -1.0, Layer.WaveType.Unknown));
		layers.add(new Layer(-1, 6.0, -1.0, Layer.WaveType.Pg));
		lMList.add(new LayerModel("1-layer", Math.sqrt(3.0), layers));
		layers.clear();
		
		//IASPEI
		layers.add(new Layer(20.0, 5.8, -1.0, Layer.WaveType.Pg));
		layers.add(new Layer(15.0, 6.5, -1.0, Layer.WaveType.Unknown));
		layers.add(new Layer(-1, 8.04, -1.0, Layer.WaveType.Pn));
		lMList.add(new LayerModel("IASPEI", Math.sqrt(3.0), layers));
		layers.clear();
		
		//Northern Germany
		layers.add(new Layer(5.5, 4, -1.0, Layer.WaveType.Unknown));
		layers.add(new Layer(6.5, 5.9, -1.0, Layer.WaveType.Pg));
		layers.add(new Layer(8, 6.2, -1.0, Layer.WaveType.Unknown));
		layers.add(new Layer(10, 7, -1.0, Layer.WaveType.Unknown));
		layers.add(new Layer(-1, 8, -1.0, Layer.WaveType.Pn));
		lMList.add(new LayerModel("NorthernGermany 1.78", 1.78, layers));
		layers.clear();

		// Appended to any models already in the list rather than replacing them.
		layerModels.addAll(lMList);
}

	public File getPath() {
		return this.path;
	}
	
	public LayerModel[] getLayerModelsArray() {
		LayerModel[] lms = new LayerModel[layerModels.size()];
		return layerModels.toArray(lms);
	}
	public ArrayList<LayerModel> getLayerModels() {
		// Returns the live list, so changes made through it are what store later writes.
		return layerModels;
	}
	public void createNewLayermodel() {
		LayerModel lm = new LayerModel();
		lm.setModified(true);
		// append or raise a numeral until the name is unique
		while (checkNameAlreadyExists(lm)) {
			String name = increaseNameNumeral(lm.getName());
			lm.setName(name);
		}
		layerModels.add(lm);		
	}
	
	public boolean checkNameAlreadyExists(LayerModel lm) {
		String name = lm.getName();
		for (LayerModel l : layerModels) {
			if (l.getName().equals(name)) return true;
		}
		return false;
	}
	
	private static String increaseNameNumeral(String name) {
		String newName = null;
		// Matches a name ending in a parenthesised number and captures the text before it plus the
		// number itself.
		String regex = "(.*)\\(([0-9]+)\\)$";
		Matcher m = Pattern.compile(regex).matcher(name);
		if (m.find()) {
			
			String s = m.group(1);
			int i =  Integer.parseInt(m.group(2));			
			// Whatever precedes the parenthesis is kept as is, so X (1) becomes X (2) with its
			// space preserved.
			newName = s + "(" + (i+1) + ")";
			
		} else {
			newName = name + " (1)";
		}
		return newName;
	}

	public void cloneLayermodel(int index) {
		// An out-of-range index is ignored silently; the same holds in deleteModel.
		if (index < 0 || index >= layerModels.size()) return;
		LayerModel oldLm = layerModels.get(index);
		// no file assoc. with new layer model
		LayerModel newLm = oldLm.clone(false);
		// One numeral step is applied, e.g. IASPEI becomes IASPEI (1).
		newLm.setName(increaseNameNumeral(newLm.getName()));
		// Marked modified and left without a file, so the next store gives it a new prefixed
		// filename.
		newLm.setModified(true);
		layerModels.add(newLm);
	}

	public void deleteModel(int index) {
		if (index < 0 || index >= layerModels.size()) return;
		LayerModel lm = layerModels.get(index);
		File f = lm.getFile();
		if (f != null) {
			// The backing file is removed at once rather than at the next store, so deleting
			// cannot be undone by skipping a save.
			if (f.exists()) f.delete();
		}
		layerModels.remove(index);
	}
	
}
