/*
 * Holds a layered velocity model as an ordered list of layers from the top down, ending in a
 * half-space, along with a name, a description, a global vp2vs ratio and a reference elevation.
 * Models are loaded from key=value CSV files through Csv and Layer.fromCsv, and saved through
 * toStringListCSV and Layer.toCsvString. They are validated lazily into a cached list of problems.
 * UI helpers edit the model while keeping the half-space last and giving each wave type to a
 * single layer.
 */
package edu.pritadex.commons.model.layer;

import edu.pritadex.commons.util.Csv;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.PlatformUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LayerModel {

  public static final String MODIFIED_CHAR = "\u2732";
  private static final String FILE_EXTENSION = ".lml";

  /**
   * Ordered top to bottom, so index 0 is the top layer and checkValid expects a half-space at the
   * end; the initial capacity matches the ten-layer limit checked there.
   */
  private final List<Layer> layers = new ArrayList<>(10);
  private String name = "default model";
  private String description = "";
  private File file = null; // filename of lml file
  private boolean modified = false;
  /**
   * Values of 1 or less, or NaN, count as no global ratio in hasGlobalVs2Vp and are left out of
   * toStringListCSV, so each layer then needs its own vS.
   */
  private double vp2vs = 1.75;
  /**
   * NaN means no reference elevation is set; see hasZeroElevation.
   */
  private double zeroElevation = Double.NaN;
  // error handling
  private List<String> problems;

  /** Creates a model with one default layer */
  public LayerModel() {
    layers.add(new Layer());
  }

  /** Creates a model containing the given layers */
  public LayerModel(String name, double vp2vs, List<Layer> layers) {
    this.name = name;
    this.vp2vs = vp2vs;
    this.layers.addAll(layers);
  }

  /**
   * Reads data from a Csv file to create a new LayerModel object.
   */
  public static LayerModel fromCsv(String filename) throws IOException, NumberFormatException, ParseException {
    // Starts from the one-layer default model; that default layer is cleared below, once the
    // header keys have been read.
    LayerModel lm = new LayerModel();
    Csv csv = Csv.CSVReader.fromFile(filename);
    lm.file = new File(filename);

    String model = csv.getValCaseInsensitive("name");
    String descr = csv.getValCaseInsensitive("description");
    String sVp2vs = csv.getValCaseInsensitive("vp2vs");
    String zeroElevation = csv.getValCaseInsensitive("zeroElevation");

    if (model == null || model.isBlank()) {
      throw new ParseException("model 'NAME' field not set in " + filename, 0);
    }
    lm.name = model;
    if (descr != null && !descr.isBlank()) {
      lm.description = descr;
    }
    // Ratios below 1.0 are ignored and the default 1.75 is kept, while unparsable text throws
    // NumberFormatException; e.g. vp2vs=0.9 keeps 1.75, but vp2vs=1.0 is stored and then
    // hasGlobalVs2Vp is false.
    if (sVp2vs != null) {
      double v = Double.parseDouble(sVp2vs);
      if (v >= 1.0) {
        lm.vp2vs = v;
      }
    }
    if (zeroElevation != null) {
      lm.zeroElevation = Double.parseDouble(zeroElevation);
    }
    lm.layers.clear();
    for (String[] r : csv.getData()) {
      lm.layers.add(Layer.fromCsv(r));
    }
    // An invalid model is only logged, not rejected; the caller still gets it back and can read
    // getProblems.
    if (!lm.isValid()) {
      LogUtil.error(lm.getClass(), "Invalid LayerModel:\n" + String.join("\n", lm.getProblems()), true);
    }
    return lm;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<Layer> getLayers() {
    return layers;
  }

  @Override
  public String toString() {
    return String.format("%s, vp2vs=%.2f, %d layers", name, vp2vs, layers.size());
  }

  /** Multi-line printout */
  public String toStringFull() {
    List<String> lines = new LinkedList<>();
    lines.add(String.format("Model: %s\nvp2vs = %.2f\nzeroElevation = %.3f km\n%1d layers:", name, vp2vs, zeroElevation,
      layers.size()));
    for (Layer l : layers) {
      lines.add(l.toString());
    }
    return String.join("\n", lines);
  }

  // extended checks --------------------
  /**
   * Checks the current LayerModel object for problems.
   *
   * @return true if list of problems is empty
   */
  public boolean isValid() {
    // Problems are computed on the first call and cached, and edits to layers or vp2vs do not
    // clear the cache, so call checkValid after changing the model to get a current result.
    if (problems == null) {
      checkValid();
    }
    return problems.size() == 0;
  }

  /**
   * Rebuilds the problem list from scratch in one pass over the layers; messages number layers
   * from 0.
   */
  public void checkValid() {
    problems = new LinkedList<>();
    boolean vs_missing = false;
    boolean halfspace = false;
    int cnt = 0;
    int pn = 0, pg = 0;
    if (layers.size() > 10) {
      problems.add("layer number is greater than 10");
    }
    // Starting below any valid vP lets the first layer pass the increasing check. A NaN vP fails
    // only the positivity check, and because every comparison with NaN is false, the layer after
    // it is not checked for increase either.
    double lastVp = -1;
    for (Layer l : layers) {
      if (Double.isNaN(l.getVp())||l.getVp() <= 0.0) {
        problems.add(String.format("layer %d: vp must be larger than 0", cnt));
      }
      if (l.getVp() <= lastVp) {
        problems.add(String.format("layer %d: vp must be increasing with depth", cnt));
      }
      lastVp = l.getVp();
      if (l.hasVs()) {
        if (l.getVs() >= l.getVp()) {
          problems.add(String.format("layer %d: vs >= vp", cnt));
        }
      } else {
        vs_missing = true;
      }
      switch (l.getWavetype()) {
        case Pn:
          pn++;
          break;
        case Pg:
          pg++;
          break;
        default:
          break;
      }
      // The flag is set after this test, so the first half-space passes and only the layers after
      // it are reported.
      if (halfspace) {
        problems.add(String.format("layer %d: layer is below halfspace", cnt));
      }
      if (l.isHalfspace()) {
        halfspace = true;
      }
      cnt++;
    }
    if (!halfspace) {
      problems.add("Last layer is not halfspace");
    }
    // Missing vS is a problem only without a usable global ratio; e.g. vp2vs = 1.0 with one layer
    // lacking vS is reported.
    if (!hasGlobalVs2Vp() && vs_missing) {
      problems.add("Must set global vp2vs>1 or set vS for each layer");
    }
    if (pn > 1) {
      problems.add("Model contains more than one Pn layer");
    }
    if (pg > 1) {
      problems.add("Model contains more than one Pg layer");
    }
  }

  /** True if a global vp/vs ratio greater than 1 is set. */
  public boolean hasGlobalVs2Vp() {
    return vp2vs > 1.0 && !Double.isNaN(vp2vs);
  }

  public List<String> getProblems() {
    if (problems == null) {
      checkValid();
    }
    return problems;
  }

  /** Get start depth of layer considering the model's zero elevation */
  public double getUpperBound(int layerIdx) {
    return getUpperBound(layerIdx, getZeroElevation());
  }

  /**
   * Get start depth of layer considering given reference elevation.
   */
  public double getUpperBound(int layerIdx, double zeroElev) {
    // Walks down from the reference elevation, subtracting each thickness above the layer; e.g.
    // zeroElev 0.5 with thicknesses 1 and 2 gives -2.5 for layer 2. A NaN reference gives NaN, and
    // an index past the list gives the bottom of all layers.
    double sum = zeroElev;
    int i = 0;
    for (Layer l : layers) {
      if (i == layerIdx) {
        break;
      }
      // A negative thickness marks the half-space, which has no finite bottom, so no layer below
      // it has a finite upper bound.
      if (l.getD() < 0) {
        // break on half-space
        return Double.NEGATIVE_INFINITY;
      }
      sum -= l.getD();
      i++;
    }
    return sum;
  }

  @Override
  public LayerModel clone() {
    return clone(true);
  }

  /**
   * Layers are copied through Layer.clone, so editing the copy leaves this model untouched;
   * modified and the cached problems are not copied, so the copy starts unmodified and revalidates
   * on demand.
   */
  public LayerModel clone(boolean cloneFile) {
    LayerModel lm = new LayerModel();
    lm.name = this.name;
    lm.vp2vs = this.vp2vs;
    lm.description = this.description;
    if (cloneFile) {
      lm.file = this.file;
    }
    lm.zeroElevation = this.zeroElevation;
    lm.layers.clear();
    for (Layer l : this.layers) {
      lm.layers.add(l.clone());
    }
    return lm;
  }

  public void writeCsv(String filename) throws IOException {
    FileWriter writer = new FileWriter(filename);

    for (String line : this.toStringListCSV()) {
      writer.write(line + PlatformUtil.getNewLine());
    }
    writer.close();
  }

  public List<String> toStringListCSV() {
    List<String> lines = new LinkedList<>();
    // Header and key=value lines come first, using the keys fromCsv looks up, and layer rows
    // follow; Locale.US keeps a decimal point whatever the default locale.
    lines.add("# created by HypoLine on " + DateTimeUtil.formatDateTimeISO(new Date().getTime()));
    lines.add("name=" + this.name);
    if (vp2vs > 1.0) {
      lines.add(String.format(java.util.Locale.US, "vp2vs=%.3f", vp2vs));
    }
    if (!description.isBlank())
      lines.add("description=" + description);
    if (!Double.isNaN(zeroElevation))
      lines.add(String.format(java.util.Locale.US, "zeroElevation=%.4f # km", zeroElevation));
    lines.add("# Thickness [km], vP [km/s], (vS [km/s]), (Wavetype [pn|pg])");
    for (Layer l : layers) {
      lines.add(l.toCsvString());
    }
    return lines;
  }

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  // file operations ----------------------------
  public String composeDefaultFilename() {
    // E.g. "My Model 2.0" becomes "My_Model_2.0" once whitespace runs are joined, then
    // "My_Model_20.lml" once other characters are dropped.
    return name.strip().replaceAll("[\\s]+", "_").replaceAll("[^A-Za-z0-9_]", "") + FILE_EXTENSION;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public double getVp2vs() {
    return vp2vs;
  }

  public void setVp2vs(double vp2vs) {
    this.vp2vs = vp2vs;
  }

  public double getZeroElevation() {
    return zeroElevation;
  }

  public void setZeroElevation(double zeroElevation) {
    this.zeroElevation = zeroElevation;
  }

  public boolean hasZeroElevation() {
    return !Double.isNaN(zeroElevation);
  }

  public Layer getLastLayer() {
    // Throws IndexOutOfBoundsException when the list is empty.
    return this.layers.get(this.layers.size() - 1);
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  public boolean isModified() {
    return modified;
  }

  /**
   * Gives the wave type to the target layer and resets every other layer holding it to Unknown, so
   * at most one layer carries it, as checkValid requires for Pn and Pg. Returns true if any layer
   * changed; a negative index matches no layer, so the call only clears the type.
   */
  public boolean switchWavetypeToLayer(Layer.WaveType wavetype, int targetLayerIdx) {
    if (targetLayerIdx >= layers.size()) {
      return false;
    }
    boolean isModified = false;
    for (int i = 0; i < layers.size(); i++) {
      Layer l = layers.get(i);
      if (i == targetLayerIdx) {
        if (l.getWavetype() != wavetype) {
          l.setWavetype(wavetype);
          isModified = true;
        }
      } else {
        if (l.getWavetype() == wavetype) {
          l.setWavetype(Layer.WaveType.Unknown);
          isModified = true;
        }
      }
    }
    return isModified;
  }

  public boolean uiRemoveLayer(int idx) {
    int n = layers.size();
    // At least one layer must remain.
    if (n > 1 && idx < n) {
      if (idx == n - 1) {
        // removing halfspace -> set new halfspace
        layers.get(idx - 1).setD(-1.0);
      }
      layers.remove(idx);
      return true;
    }
    // deletion invalid
    return false;
  }

  public boolean uiInsertLayer(int idx) {
    int n = layers.size();
    // Inserts a 1 km layer above idx; idx must be an existing index, so nothing is ever added
    // below the half-space.
    if (idx < 0 || idx >= n) {
      return false;
    }
    Layer l = layers.get(idx);
    Layer lNew;
    if (idx == 0) {
      //insert at zero -> set to top constant layer
      double vs = l.hasVs() ? .5 * l.getVs() : l.getVs();
      // Half the vP of the current top layer, and half its vS when it has one.
      lNew = new Layer(1, 0.5 * l.getVp(), vs, Layer.WaveType.Unknown);
    } else {
      Layer lPrev = layers.get(idx - 1);

      // Averages the neighbours, e.g. vP 5 above and 6 below give 5.5; when the lower layer has no
      // vS, its value is passed through instead of averaged.
      double vs = l.hasVs() ? .5 * (l.getVs() + lPrev.getVs()) : l.getVs();
      lNew = new Layer(1, .5 * (l.getVp() + lPrev.getVp()), vs, Layer.WaveType.Unknown);

    }
    layers.add(idx, lNew);
    return true;
  }
}
