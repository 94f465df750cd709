/*
 * Holds the lines of one protocol entry for ProtFile: one string for each once-per-entry field and
 * a list for each repeatable group, with every line kept as read, keyword included.
 */
package edu.pritadex.commons.model.protfiles;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ProtFileEntry {

  ArrayList list = new ArrayList();

  public String m_ENTRY;
  public String m_DATE;
  public int m_VOTING;
  public String m_COMMENT;
  public String m_USERNAME;

  public boolean newentry = false;

  public List<String> m_PICKS = new ArrayList<>();

  public List<String> m_AMPLS = new ArrayList<>();

  /**
   * Default used when no SETUP line is read, so toStringArray has a setup line to write.
   */
  public String m_SETUP = "SETUP      0         0        0";

  public String m_TIME;

  public List<String> m_VIEWS = new ArrayList<>();

  public String m_MAP;

  public String m_MODEL;

  public List<String> m_ARRAYS = new ArrayList<>();

  public List<String> m_CIRCLES = new ArrayList<>();

  public String m_HYPO_X;

  public List<String> m_RESIDUALS = new ArrayList<>();

  public ProtFileEntry() {
  }

  public ProtFileEntry(int nEntries) {

  }

  public int count() {

    return list.size();
  }

  public void addPick(String in) {
    m_PICKS.add(in);
  }

  public void addApml(String in) {
    m_AMPLS.add(in);
  }

  public void addView(String in) {
    m_VIEWS.add(in);
  }

  public void addArray(String in) {
    m_ARRAYS.add(in);
  }

  public void addCircle(String in) {
    m_CIRCLES.add(in);
  }

  public void addResidual(String in) {
    m_RESIDUALS.add(in);
  }

}
