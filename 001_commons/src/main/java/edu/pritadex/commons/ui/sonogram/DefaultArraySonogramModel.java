/*
 * Combines up to four direction sonogram models (west, north, center, east) behind the single
 * sonogram interface. Every directional setter goes through setComponents, which replaces all four
 * fields and then picks a reference model. The header getters, getValue and the per-column bound
 * arrays all delegate to that one reference model. getRawSonogram instead interleaves all four
 * models into one matrix. Because the delegating getters dereference the reference model,
 * setComponents or a setter must first run with at least one non-null model, or those getters
 * throw NullPointerException. The array value is stored on its own and no other method reads it.
 */
package edu.pritadex.commons.ui.sonogram;

import edu.pritadex.commons.model.SNS;

/**
 * Array sonogram model combining the west, north, center and east sonogram models of an array.
 *
 * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel
 */
@SuppressWarnings("DesignForExtension")
public class DefaultArraySonogramModel implements ArraySonogramModel {
  private SonogramModel westModel = null;
  private SonogramModel northModel = null;
  private SonogramModel centerModel = null;
  private SonogramModel eastModel = null;
  /**
   * Derived state that callers never set directly: it is recomputed from the four direction fields
   * on every setComponents call.
   */
  private SonogramModel referenceModel = null;
  private SNS array = null;

  /**
   * Selects the first available model (center, north, west, east) for accessing general header variables.
   */
  private void selectReferenceModel() {
    // The priority order is center, north, west, east, and only null is checked, not health. For
    // example, with only north and east set, north becomes the reference; a present but unhealthy
    // center still wins.
    referenceModel = centerModel;
    if (referenceModel == null) {
      referenceModel = northModel;
    }
    if (referenceModel == null) {
      referenceModel = westModel;
    }
    if (referenceModel == null) {
      referenceModel = eastModel;
    }
  } // end of selectReferenceModel

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getArray()
   */
  public SNS getArray() {
    return array;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#setArray(edu.pritadex.commons.model.SNS)
   */
  public void setArray(SNS array) {
    this.array = array;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#isHealthy()
   */
  public final boolean isHealthy() {
    // Null models are skipped, and one present healthy model is enough. With all four null the
    // result is false.
    return (centerModel != null && centerModel.isHealthy()) || (northModel != null && northModel.isHealthy())
            || (eastModel != null && eastModel.isHealthy()) || (westModel != null && westModel.isHealthy());
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getWest()
   */
  public final SonogramModel getWest() {
    return westModel;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#setWest(edu.pritadex.commons.ui.sonogram.SonogramModel)
   */
  public final boolean setWest(final SonogramModel model) {
    // The other three directions keep their current values. The result is always true, because
    // setComponents never returns anything else.
    return setComponents(model, northModel, centerModel, eastModel);
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getNorth()
   */
  public final SonogramModel getNorth() {
    return northModel;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#setNorth(edu.pritadex.commons.ui.sonogram.SonogramModel)
   */
  public final boolean setNorth(final SonogramModel model) {
    return setComponents(westModel, model, centerModel, eastModel);
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getCenter()
   */
  public final SonogramModel getCenter() {
    return centerModel;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#setCenter(edu.pritadex.commons.ui.sonogram.SonogramModel)
   */
  public final boolean setCenter(final SonogramModel model) {
    return setComponents(westModel, northModel, model, eastModel);
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getEast()
   */
  public final SonogramModel getEast() {
    return eastModel;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#setEast(edu.pritadex.commons.ui.sonogram.SonogramModel)
   */
  public final boolean setEast(final SonogramModel model) {
    return setComponents(westModel, northModel, centerModel, model);
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#setComponents(edu.pritadex.commons.ui.sonogram.SonogramModel,
   * edu.pritadex.commons.ui.sonogram.SonogramModel, edu.pritadex.commons.ui.sonogram.SonogramModel,
   * edu.pritadex.commons.ui.sonogram.SonogramModel)
   */
  public boolean setComponents(final SonogramModel west, final SonogramModel north, final SonogramModel center,
                               final SonogramModel east) {
    // All four fields are assigned before the reference is chosen, so the selection sees the new
    // set rather than a mix of old and new.
    westModel = west;
    northModel = north;
    centerModel = center;
    eastModel = east;
    selectReferenceModel();
    return true;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getEndEpochTime()
   */
  public double getEndEpochTime() {
    // Like every scalar getter here, this reports only the reference model's value, so it assumes
    // the four models share headers.
    return referenceModel.getEndEpochTime();
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getFrequencyWidth()
   */
  public int getFrequencyWidth() {
    return referenceModel.getFrequencyWidth();
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getStartEpochTime()
   */
  public double getStartEpochTime() {
    return referenceModel.getStartEpochTime();
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getStationID()
   */
  public String getStationID() {
    return referenceModel.getStationID();
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getTimeWidth()
   */
  public int getTimeWidth() {
    return referenceModel.getTimeWidth();
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getValue(int, int)
   */
  public int getValue(final int time, final int frequency) {
    // Only the reference model is read. With a center model present, this returns the center's
    // value, not a combination of the four directions.
    return referenceModel.getValue(time, frequency);
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getEpochTimeIncrement()
   */
  public double getEpochTimeIncrement() {
    return referenceModel.getEpochTimeIncrement();
  }

  /**
   * WARNING: This method can be very heavy weight for larger sonogram objects
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getRawSonogram()
   */
  public int[][] getRawSonogram() {
    // If any direction is missing, a fixed 10x10 matrix of zeros comes back instead of data, so
    // callers cannot tell it apart from real zero intensities by shape alone.
    if (centerModel == null || northModel == null || eastModel == null || westModel == null) {
      return new int[10][10];
    } else {
      // Dimensions come from the reference model. Each (time, freq) point becomes a 2x2 block:
      // west at the top-left, north at the top-right, center at the bottom-left and east at the
      // bottom-right. For example, time 3 and freq 1 map to row 2 and column 6, so west goes to
      // [2][6], north to [2][7], center to [3][6] and east to [3][7]. Rows are frequency-indexed,
      // unlike getValue's (time, frequency) argument order.
      final int[][] result = new int[2 * getFrequencyWidth()][2 * getTimeWidth()];
      // The width getters are called again on each iteration, going through the reference model
      // each time.
      for (int freq = 0, row = 0; freq < getFrequencyWidth(); freq++, row += 2) {
        for (int time = 0, col = 0; time < getTimeWidth(); time++, col += 2) {
          result[row][col] = getWest().getValue(time, freq);
          result[row][col + 1] = getNorth().getValue(time, freq);
          result[row + 1][col] = getCenter().getValue(time, freq);
          result[row + 1][col + 1] = getEast().getValue(time, freq);
        }
      }
      return result;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getNpsdf()
   */
  public int[] getNpsdf() {
    // Returned as is from the reference model, so the bounds belong to one direction only.
    return referenceModel.getNpsdf();
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getNsigf()
   */
  public int[] getNsigf() {
    return referenceModel.getNsigf();
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getNdmaxf()
   */
  public int[] getNdmaxf() {
    return referenceModel.getNdmaxf();
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel#getNdminf()
   */
  public int[] getNdminf() {
    return referenceModel.getNdminf();
  }

}
