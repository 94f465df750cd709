/*
 * Holds one origin record, with a public field per column of an origin table. Each field starts at
 * a placeholder: -999 for most doubles, -1 for ids and counts, "-" for text, and epoch zero for
 * lddate.
 */
package edu.pritadex.commons.model.protfiles;

import java.sql.Timestamp;

class origin_rec {

  public double lat = -999;
  public double lon = -999;
  public double depth = -999;
  public double time = -9.999999999999E09;
  public long orid = -1;
  public long evid = -1;
  public long jdate = -1;
  public int nass = -1;
  public int ndef = -1;
  public int ndp = -1;
  public long grn = -1;
  public long srn = -1;
  public String etype = "-";
  public double depdp = -999;
  public String dtype = "-";
  public double mb = -999;
  public long mbid = -1;
  public double ms = -999;
  public long msid = -1;
  public double ml = -999;
  public long mlid = -1;
  public String algorithm = "-";
  public String auth = "-";
  public long commid = -1;
  public Timestamp lddate = new Timestamp(0);

  public origin_rec() {

  }

  public void writeToDb() {
    // Builds an insert statement whose colon-prefixed named parameters follow the same order as
    // the column list.
    String statementstring = ("insert into origin (" + "LAT, LON, DEPTH, TIME, ORID, EVID, JDATE, NASS,");
    statementstring += "NDEF, NDP, GRN, SRN, ETYPE, DEPDP, DTYPE, ";
    statementstring += "MB, MBID, MS, MSID, ML, MLID, ALGORITHM, AUTH, COMMID, LDDATE";
    statementstring += " )";
    statementstring += "values (";
    statementstring += ":LAT, :LON, :DEPTH, :TIME, :ORID, :EVID, :JDATE, :NASS,";
    statementstring += ":NDEF, :NDP, :GRN, :SRN, :ETYPE, :DEPDP, :DTYPE, ";
    statementstring += ":MB, :MBID, :MS, :MSID, :ML, :MLID, :ALGORITHM, :AUTH, :COMMID, :LDDATE";
    statementstring += " )";
  }

}
