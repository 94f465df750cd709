/*
 * Keeps a list of protocol entries, each a ProtFileEntry with single-line fields (ENTRY, DATE,
 * SETUP, TIME, MAP, MODEL, HYPO_X) and repeatable groups of lines such as picks and residuals.
 * readFromFile sorts each input line into the latest entry by its leading keyword. writeToFile
 * writes the entries back through toStringArray, which puts a fixed column-header comment line
 * before each field or non-empty group. Lines are stored and written verbatim, so their keywords
 * survive a round trip, and header lines, which start with '#' but not '#RES', are skipped on
 * reading.
 */
package edu.pritadex.commons.model.protfiles;

import edu.pritadex.commons.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;

@Deprecated
public class ProtFile {

  /**
   * Shared by all instances and incremented by each addNewEntry; nothing here reads or resets it.
   */
  protected static int m_curEntry = 0;

  public ArrayList<ProtFileEntry> m_entries;

  public ProtFile() {
    ArrayList<ProtFileEntry> m_entries = new ArrayList<>();
    this.m_entries = m_entries;
  }

  public int count() {
    return m_entries.size();
  }

  /**
   * Starts an entry for later lines to fill in; voting 0 and an empty comment are set here, and
   * toStringArray writes neither of them.
   */
  public void addNewEntry(String str) {
    ProtFileEntry temp = new ProtFileEntry();
    temp.m_ENTRY = str;
    m_entries.add(temp);
    m_entries.get(m_entries.size() - 1).m_VOTING = 0;
    m_entries.get(m_entries.size() - 1).m_COMMENT = "";
    m_curEntry++;
  }

  /**
   * Each add method appends to the most recently added entry, so addNewEntry must come first;
   * otherwise get(-1) throws IndexOutOfBoundsException.
   */
  public void addPick(String in) {
    m_entries.get(m_entries.size() - 1).addPick(in);
  }

  public void addAmpl(String in) {
    m_entries.get(m_entries.size() - 1).addApml(in);
  }

  public void addView(String in) {
    m_entries.get(m_entries.size() - 1).addView(in);
  }

  public void addArray(String in) {
    m_entries.get(m_entries.size() - 1).addArray(in);
  }

  public void addCircle(String in) {
    m_entries.get(m_entries.size() - 1).addCircle(in);
  }

  public void addResidual(String in) {
    m_entries.get(m_entries.size() - 1).addResidual(in);
  }

  protected String[] toStringArray() {

    // The first pass sizes the array exactly, so the second pass can fill it by index.
    int arraysize = 0;

    String subnet_string =
      "#       subnet    resamp    sono";
    String zoomseis_string =
      "#       [start, length] of Overview    [left, right] of Zoomseis";
    String map_string =
      "#       [x0, y0, size]/km  of Map    [x0, y0, size]/km of Zoom    z_max/km   mapxy";
    String model_string =
      "#       layer_model          mag_model               depth[km]     (vp1[km/s], z1[km] , vp2[km/s])";
    String tSource_string =
      "#      ---------tSource--------  --LAT---  --LON---  depth[km] magnitude  --x[km]-- --y[km]-- rel to --LATc--  --LONc--";
    String picks_string =
      "#                -----P,Pn-----   ------Pg------   -----S,Sn-----   ------Lg------ dist  ----Pcorr-----  ----Scorr-----";
    String ampl_string =
      "#                ----start----   period[s]  displacement   f_low-f_up[Hz]    [extrem1, extrem2] of period/2";
    String view_string =
      "#                f_low[Hz]  f_up[Hz]      calib_bar  &&  max_amp[pp] of Zoomseis";
    String array_string =
      "#                                --Pcorr_beam--   --Scorr_beam--   -Psimul_beam--   -Ssimul_beam--  to_HYPO71 to_HYPO_X";
    String circle_string =
      "#                 ---tSource---                      depth[km]          tS-P[s]  dist1[km]";
    String residuals_string =
      "#                              -----results by simulation-----           --residuals of data to simulation--";

    for (int i = 0; i < m_entries.size(); i++) {
      // Together with the 7 below, these are the 12 fixed lines per entry: ENTRY, DATE, and
      // header-plus-value pairs for SETUP, TIME, MAP, MODEL and HYPO_X.
      arraysize += 5;

      ProtFileEntry temp = m_entries.get(i);

      arraysize += 7
              + temp.m_AMPLS.size()
              + temp.m_ARRAYS.size()
              + temp.m_CIRCLES.size()
              + temp.m_PICKS.size()
              + temp.m_RESIDUALS.size()
              + temp.m_VIEWS.size();

      // Each non-empty group adds its header line; e.g. an entry with two picks and nothing else
      // takes 12 + 2 + 1 = 15 lines.
      if (temp.m_AMPLS.size() > 0) {
        arraysize++;
      }
      if (temp.m_ARRAYS.size() > 0) {
        arraysize++;
      }
      if (temp.m_CIRCLES.size() > 0) {
        arraysize++;
      }
      if (temp.m_PICKS.size() > 0) {
        arraysize++;
      }
      if (temp.m_RESIDUALS.size() > 0) {
        arraysize++;
      }
      if (temp.m_VIEWS.size() > 0) {
        arraysize++;
      }
    }

    String[] all_entries = new String[arraysize];

    int array_count = 0;

    // The fill order must add exactly the lines counted above: ENTRY, DATE, picks, amplitudes,
    // setup, time, views, map, model, arrays, circles, HYPO_X, residuals. A field that was never
    // read stays null and is printed as "null" by writeToFile.
    for (int i = 0; i < m_entries.size(); i++) {
      ProtFileEntry temp = m_entries.get(i);

      all_entries[array_count] = temp.m_ENTRY;
      array_count++;

      all_entries[array_count] = temp.m_DATE;
      array_count++;

      if (temp.m_PICKS.size() > 0) {
        all_entries[array_count] = picks_string;
        array_count++;
        for (int j = 0; j < temp.m_PICKS.size(); j++) {
          all_entries[array_count] = temp.m_PICKS.get(j);
          array_count++;
        }
      }
      if (temp.m_AMPLS.size() > 0) {
        all_entries[array_count] = ampl_string;
        array_count++;
        for (int j = 0; j < temp.m_AMPLS.size(); j++) {
          all_entries[array_count] = temp.m_AMPLS.get(j);
          array_count++;
        }
      }

      all_entries[array_count] = subnet_string;
      array_count++;
      all_entries[array_count] = temp.m_SETUP;
      array_count++;

      all_entries[array_count] = zoomseis_string;
      array_count++;
      all_entries[array_count] = temp.m_TIME;
      array_count++;
      if (temp.m_VIEWS.size() > 0) {
        all_entries[array_count] = view_string;
        array_count++;
        for (int j = 0; j < temp.m_VIEWS.size(); j++) {
          all_entries[array_count] = temp.m_VIEWS.get(j);
          array_count++;
        }
      }

      all_entries[array_count] = map_string;
      array_count++;
      all_entries[array_count] = temp.m_MAP;
      array_count++;

      all_entries[array_count] = model_string;
      array_count++;
      all_entries[array_count] = temp.m_MODEL;
      array_count++;

      if (temp.m_ARRAYS.size() > 0) {
        all_entries[array_count] = array_string;
        array_count++;
        for (int j = 0; j < temp.m_ARRAYS.size(); j++) {
          all_entries[array_count] = temp.m_ARRAYS.get(j);
          array_count++;
        }
      }

      if (temp.m_CIRCLES.size() > 0) {
        all_entries[array_count] = circle_string;
        array_count++;
        for (int j = 0; j < temp.m_CIRCLES.size(); j++) {
          all_entries[array_count] = temp.m_CIRCLES.get(j);
          array_count++;
        }
      }

      all_entries[array_count] = tSource_string;
      array_count++;
      all_entries[array_count] = temp.m_HYPO_X;
      array_count++;

      if (temp.m_RESIDUALS.size() > 0) {
        all_entries[array_count] = residuals_string;
        array_count++;
        for (int j = 0; j < temp.m_RESIDUALS.size(); j++) {
          all_entries[array_count] = temp.m_RESIDUALS.get(j);
          array_count++;
        }
      }
    }
    return all_entries;
  }

  public void writeToFile(File out) {
    String[] strings = this.toStringArray();
    try {
      // If the file cannot be opened, the error is logged and then rethrown as
      // UncheckedIOException.
      PrintWriter fileout = new PrintWriter(out);
      for (int i = 0; i < strings.length; i++) {
        fileout.println(strings[i]);
      }
      fileout.close();
    } catch (FileNotFoundException ex) {
      LogUtil.error(this.getClass(), ex.getMessage());
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Reads line by line and dispatches on the leading keyword, ignoring lines that match none.
   * Entries are appended to those already held, so reading the same file twice duplicates them.
   */
  public void readFromFile(File in) {
    try (BufferedReader bufread = new BufferedReader(new FileReader(in))) {

      String temp;

      while ((temp = bufread.readLine()) != null) {
        if (temp.startsWith("ENTRY")) {
          this.addNewEntry(temp);
        } else if (temp.startsWith("DATE")) {
          // Single-value fields overwrite the latest entry's value, so a repeated DATE line keeps
          // the last one; like the add methods, they need an ENTRY line before them.
          m_entries.get(m_entries.size() - 1).m_DATE = temp;
        } else if (temp.startsWith("PICK")) {
          this.addPick(temp);
        } else if (temp.startsWith("AMPL")) {
          this.addAmpl(temp);
        } else if (temp.startsWith("SETUP")) {
          m_entries.get(m_entries.size() - 1).m_SETUP = temp;
        } else if (temp.startsWith("TIME")) {
          m_entries.get(m_entries.size() - 1).m_TIME = temp;
        } else if (temp.startsWith("VIEW")) {
          this.addView(temp);
        } else if (temp.startsWith("MAP")) {
          m_entries.get(m_entries.size() - 1).m_MAP = temp;
        } else if (temp.startsWith("MODEL")) {
          m_entries.get(m_entries.size() - 1).m_MODEL = temp;
        } else if (temp.startsWith("ARRAY")) {
          this.addArray(temp);
        } else if (temp.startsWith("CIRCLE")) {
          this.addCircle(temp);
        } else if (temp.startsWith("HYPO_X")) {
          m_entries.get(m_entries.size() - 1).m_HYPO_X = temp;
        } else if (temp.startsWith("#RES")) {
          this.addResidual(temp);
        }
      }
      bufread.close();
    } catch (FileNotFoundException ex) {
      LogUtil.error(this.getClass(), ex.getMessage());
      ex.printStackTrace();

    } catch (IOException ex) {
      LogUtil.error(this.getClass(), ex.getMessage());
      ex.printStackTrace();

    }
  }
}
