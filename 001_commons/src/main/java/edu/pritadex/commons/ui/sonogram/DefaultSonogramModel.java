package edu.pritadex.commons.ui.sonogram;

/**
 * Concrete implementation.
 */
@SuppressWarnings("DesignForExtension")
public class DefaultSonogramModel implements SonogramModel {

  /**
   * Indexed [frequency][time]. It is stored as given, not copied.
   */
  private final int[][] rawSonogram;
  private final int[] npsdf;
  private final int[] nsigf;
  private final int[] ndminf;
  private final int[] ndmaxf;
  private final int timeWidth;
  private final int frequencyWidth;
  private final double startEpochTime;
  private final double endEpochTime;
  private final double epochTimeIncrement;
  private final String stationID;
  private final boolean healthy;

  /**
   * @param stationID      The ID of the station for this sonogram
   * @param startEpochTime The start time for the sonogram, expressed as an epoch time value
   * @param endEpochTime   The end time for the sonogram, expressed as an epoch time value
   * @param rawSonogram    The data array for this sonogram
   * @param npsdf          The lower bounds for the data contained in the raw sonogram
   * @param nsigf          The differences between the bounds for each column of data in the
   *                       raw sonogram matrix
   * @param ndminf         The lower bounds for the data contained in the raw sonogram
   * @param ndmaxf         The upper bounds for the data contained in the raw sonogram
   */
  public DefaultSonogramModel(final String stationID, final double startEpochTime, final double endEpochTime,
                              final int[][] rawSonogram, final int[] npsdf, final int[] nsigf, final int[] ndminf, final int[] ndmaxf) {
    super();
    this.stationID = stationID;
    this.startEpochTime = startEpochTime;
    this.endEpochTime = endEpochTime;
    this.rawSonogram = rawSonogram;
    this.npsdf = npsdf;
    this.nsigf = nsigf;
    this.ndminf = ndminf;
    this.ndmaxf = ndmaxf;
    // A null array marks the model unhealthy, with zero widths and a zero increment.
    if (rawSonogram != null) {
      healthy = true;
      // Rows are frequencies, so the outer length is the frequency width and the first row's
      // length is the time width. All rows are taken to have that same length, and an empty outer
      // array throws here.
      frequencyWidth = rawSonogram.length;
      timeWidth = rawSonogram[0].length;
      // For example, start 1000.0, end 1600.0 and 600 columns give 1.0 second per column. A time
      // width of zero gives infinity or NaN, since this is double division.
      epochTimeIncrement = (endEpochTime - startEpochTime) / timeWidth;
    } else {
      healthy = false;
      frequencyWidth = 0;
      timeWidth = 0;
      epochTimeIncrement = 0.0;
    }
  } // end of DefaultSonogramModel

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getStationID()
   */
  public String getStationID() {
    return stationID;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getStartEpochTime()
   */
  public double getStartEpochTime() {
    return startEpochTime;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getEndEpochTime()
   */
  public double getEndEpochTime() {
    return endEpochTime;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getFrequencyWidth()
   */
  public int getFrequencyWidth() {
    return frequencyWidth;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getTimeWidth()
   */
  public int getTimeWidth() {
    return timeWidth;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getValue(int, int)
   */
  public final int getValue(final int time, final int frequency) {
    // -1 stands for missing data, which the color model maps to its no-data color. Indices are not
    // range-checked.
    return rawSonogram == null ? -1 : rawSonogram[frequency][time];
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getEpochTimeIncrement()
   */
  public final double getEpochTimeIncrement() {
    return epochTimeIncrement;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#isHealthy()
   */
  public boolean isHealthy() {
    return this.healthy;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // rawSonogram prints as an array reference, not its contents.
    final String fields = "stationID=" + stationID + ", startEpochTime=" + startEpochTime + ", endEpochTime="
            + endEpochTime + ", epochTimeIncrement=" + epochTimeIncrement + ", healthy=" + healthy + ", timeWidth="
            + timeWidth + ", frequencyWidth=" + frequencyWidth + ", rawSonogram=" + rawSonogram + ", super="
            + super.toString();
    return getClass().getName() + "[" + fields + "]";
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getRawSonogram()
   */
  public int[][] getRawSonogram() {
    // Returns the internal array itself, so changes made through it change this model.
    return rawSonogram;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getNpsdf()
   */
  public int[] getNpsdf() {
    return npsdf;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getNsigf()
   */
  public int[] getNsigf() {
    return nsigf;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getNdmaxf()
   */
  public int[] getNdmaxf() {
    return ndmaxf;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramModel#getNdminf()
   */
  public int[] getNdminf() {
    return ndminf;
  }
}
