package edu.pritadex.commons.ui.sonogram;

/**
 * Sonogram data model interface.
 * <p/>
 * Defines the methods that a representation of a Sonogram data object must implement in order to be useable by graphic
 * Sonogram visualization components.
 */
public interface SonogramModel {
  /**
   * Returns the identifier code for the station.
   *
   * @return the identifier code for the station.
   */
  String getStationID();

  /**
   * Returns the start time of the sonogram, expressed as EpochTime in seconds.
   *
   * @return the start time of the sonogram, expressed as EpochTime in seconds.
   */
  double getStartEpochTime();

  /**
   * Returns the time increment, in seconds, for the start of each column of the sonogram. Computed as (endEpochTime -
   * startEpochTime) / timeWidth.
   *
   * @return the time increment, in seconds, for the start of each column of the sonogram.
   */
  double getEpochTimeIncrement();

  /**
   * Returns the end time of the sonogram, expressed as EpochTime in seconds.
   *
   * @return the end time of the sonogram, expressed as EpochTime in seconds.
   */
  double getEndEpochTime();

  /**
   * Returns the sonogram width (in columns), a function of the length of the recording.
   *
   * @return the sonogram width (in columns), a function of the length of the recording.
   */
  int getTimeWidth();

  /**
   * Returns the frequency height (in rows), introduced by the FFT computation on each column of the time series data.
   *
   * @return the frequency height (in rows), introduced by the FFT computation on each column of the time series data.
   */
  int getFrequencyWidth();

  /**
   * Property <code>healthy</code> indicates if the surrounding object has data.
   *
   * @return <code>true</code> if the surrounding object has data.
   */
  boolean isHealthy();

  /**
   * Returns the sonogram intensity value at the given point (specified in time and frequency).
   *
   * @param time      the time coordinate of the point.
   * @param frequency the frequency coordinate of the point.
   * @return the sonogram intensity value at the given point (specified in time and frequency).
   */
  int getValue(int time, final int frequency);

  /**
   * Returns the raw 2D data array for this sonogram.
   *
   * @return the raw 2D data array for this sonogram.
   */
  int[][] getRawSonogram();

  /**
   * Returns the lower bounds of the raw sonogram by obtaining the minimum amplitude for each column.
   *
   * @return the lower bounds of the raw sonogram by obtaining the minimum amplitude for each column.
   */
  int[] getNpsdf();

  /**
   * Returns the differences between the bounds for each column of data in the raw sonogram matrix.
   *
   * @return the differences between the bounds for each column of data in the raw sonogram matrix.
   */
  int[] getNsigf();

  /**
   * Returns the upper bounds of the raw sonogram by obtaining the maximum amplitude for each column.
   *
   * @return the upper bounds of the raw sonogram by obtaining the maximum amplitude for each column.
   */
  int[] getNdmaxf();

  /**
   * Returns the lower bounds of the raw sonogram by obtaining the minimum amplitude for each column.
   *
   * @return the lower bounds of the raw sonogram by obtaining the minimum amplitude for each column.
   */
  int[] getNdminf();
}
