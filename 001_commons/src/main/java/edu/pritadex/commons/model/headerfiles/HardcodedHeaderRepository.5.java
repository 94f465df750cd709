package edu.pritadex.commons.model.headerfiles;

import edu.pritadex.commons.model.tracefiles.AbstractTraceFile;
import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Holds trace-file header rows as literals in source instead of reading them from a header file.
 * Each row becomes an AbstractTraceFile through entry. A row that is added or changed only takes
 * effect through a code change and rebuild.
 */
public class HardcodedHeaderRepository {
    /**
     * Builds the 72 entries of one fixed set. Nine stations, SJ01 to SJ32, are listed. Each has a
     * C site with she, shn and shz, and E, N and W sites with shz only. SJ22 lists its C site
     * alone. SJ11, SJ21, SJ22 and SJ31 have every row in two parts, which is how the count reaches
     * 72 rather than 9 × 6 = 54 less SJ22's missing sites. The same sourceFile goes unchanged into
     * every entry call, so all 72 rows share whatever it refers to, including null. The method
     * keeps no state, and each call builds a new list by running every entry call again.
     */
    private static List<AbstractTraceFile> generateIfe20141115_0230Entries(File sourceFile) {
        return Arrays.asList(
                entry(sourceFile, "1416018600.000000", "SJ01C", "she", "900000", "500.000000", "0.019934", "1.000000", "m42", "./data", "IF.SJ01C..she_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ01C", "shn", "900000", "500.000000", "0.019934", "1.000000", "m42", "./data", "IF.SJ01C..shn_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ01C", "shz", "900000", "500.000000", "0.019954", "1.000000", "m42", "./data", "IF.SJ01C..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ01E", "shz", "900000", "500.000000", "0.019906", "1.000000", "m42", "./data", "IF.SJ01E..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ01N", "shz", "900000", "500.000000", "0.019930", "1.000000", "m42", "./data", "IF.SJ01N..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ01W", "shz", "900000", "500.000000", "0.019958", "1.000000", "m42", "./data", "IF.SJ01W..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ02C", "she", "900001", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ02C..she_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ02C", "shn", "900001", "500.000000", "0.019660", "1.000000", "m42", "./data", "IF.SJ02C..shn_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ02C", "shz", "900001", "500.000000", "0.019660", "1.000000", "m42", "./data", "IF.SJ02C..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ02E", "shz", "900001", "500.000000", "0.019680", "1.000000", "m42", "./data", "IF.SJ02E..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ02N", "shz", "900001", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ02N..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ02W", "shz", "900001", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ02W..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ11C", "she", "140470", "500.000000", "0.019687", "1.000000", "m42", "./data", "IF.SJ11C..she_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018880.940000", "SJ11C", "she", "759531", "500.000000", "0.019687", "1.000000", "m42", "./data", "IF.SJ11C..she_20141115_023440.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ11C", "shn", "140470", "500.000000", "0.019680", "1.000000", "m42", "./data", "IF.SJ11C..shn_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018880.940000", "SJ11C", "shn", "759531", "500.000000", "0.019680", "1.000000", "m42", "./data", "IF.SJ11C..shn_20141115_023440.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ11C", "shz", "140470", "500.000000", "0.019683", "1.000000", "m42", "./data", "IF.SJ11C..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018880.940000", "SJ11C", "shz", "759531", "500.000000", "0.019683", "1.000000", "m42", "./data", "IF.SJ11C..shz_20141115_023440.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ11E", "shz", "140470", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ11E..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018880.940000", "SJ11E", "shz", "759531", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ11E..shz_20141115_023440.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ11N", "shz", "140470", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ11N..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018880.940000", "SJ11N", "shz", "759531", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ11N..shz_20141115_023440.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ11W", "shz", "140470", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ11W..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018880.940000", "SJ11W", "shz", "759531", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ11W..shz_20141115_023440.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ12C", "she", "900000", "500.000000", "0.019664", "1.000000", "m42", "./data", "IF.SJ12C..she_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ12C", "shn", "900000", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ12C..shn_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ12C", "shz", "900000", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ12C..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ12E", "shz", "900000", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ12E..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ12N", "shz", "900000", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ12N..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ12W", "shz", "900000", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ12W..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ13C", "she", "900000", "500.000000", "0.019691", "1.000000", "m42", "./data", "IF.SJ13C..she_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ13C", "shn", "900000", "500.000000", "0.019660", "1.000000", "m42", "./data", "IF.SJ13C..shn_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ13C", "shz", "900000", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ13C..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ13E", "shz", "900000", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ13E..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ13N", "shz", "900000", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ13N..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ13W", "shz", "900000", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ13W..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ21C", "she", "646470", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ21C..she_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416019892.940000", "SJ21C", "she", "253531", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ21C..she_20141115_025132.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ21C", "shn", "646470", "500.000000", "0.019664", "1.000000", "m42", "./data", "IF.SJ21C..shn_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416019892.940000", "SJ21C", "shn", "253531", "500.000000", "0.019664", "1.000000", "m42", "./data", "IF.SJ21C..shn_20141115_025132.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ21C", "shz", "646470", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ21C..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416019892.940000", "SJ21C", "shz", "253531", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ21C..shz_20141115_025132.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ21E", "shz", "646470", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ21E..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416019892.940000", "SJ21E", "shz", "253531", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ21E..shz_20141115_025132.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ21N", "shz", "646470", "500.000000", "0.019664", "1.000000", "m42", "./data", "IF.SJ21N..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416019892.940000", "SJ21N", "shz", "253531", "500.000000", "0.019664", "1.000000", "m42", "./data", "IF.SJ21N..shz_20141115_025132.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ21W", "shz", "646470", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ21W..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416019892.940000", "SJ21W", "shz", "253531", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ21W..shz_20141115_025132.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ22C", "she", "41435", "500.000000", "0.019652", "1.000000", "m42", "./data", "IF.SJ22C..she_20141115_022959.mseed", "0"),
                entry(sourceFile, "1416018682.870000", "SJ22C", "she", "858566", "500.000000", "0.019652", "1.000000", "m42", "./data", "IF.SJ22C..she_20141115_023122.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ22C", "shn", "41435", "500.000000", "0.019656", "1.000000", "m42", "./data", "IF.SJ22C..shn_20141115_022959.mseed", "0"),
                entry(sourceFile, "1416018682.870000", "SJ22C", "shn", "858566", "500.000000", "0.019656", "1.000000", "m42", "./data", "IF.SJ22C..shn_20141115_023122.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ22C", "shz", "41435", "500.000000", "0.019664", "1.000000", "m42", "./data", "IF.SJ22C..shz_20141115_022959.mseed", "0"),
                entry(sourceFile, "1416018682.870000", "SJ22C", "shz", "858566", "500.000000", "0.019664", "1.000000", "m42", "./data", "IF.SJ22C..shz_20141115_023122.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ31C", "she", "111970", "500.000000", "0.019680", "1.000000", "m42", "./data", "IF.SJ31C..she_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018823.940000", "SJ31C", "she", "788031", "500.000000", "0.019680", "1.000000", "m42", "./data", "IF.SJ31C..she_20141115_023343.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ31C", "shn", "111970", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ31C..shn_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018823.940000", "SJ31C", "shn", "788031", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ31C..shn_20141115_023343.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ31C", "shz", "111970", "500.000000", "0.019695", "1.000000", "m42", "./data", "IF.SJ31C..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018823.940000", "SJ31C", "shz", "788031", "500.000000", "0.019695", "1.000000", "m42", "./data", "IF.SJ31C..shz_20141115_023343.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ31E", "shz", "111970", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ31E..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018823.940000", "SJ31E", "shz", "788031", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ31E..shz_20141115_023343.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ31N", "shz", "111970", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ31N..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018823.940000", "SJ31N", "shz", "788031", "500.000000", "0.019676", "1.000000", "m42", "./data", "IF.SJ31N..shz_20141115_023343.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ31W", "shz", "111970", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ31W..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018823.940000", "SJ31W", "shz", "788031", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ31W..shz_20141115_023343.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ32C", "she", "900001", "500.000000", "0.019664", "1.000000", "m42", "./data", "IF.SJ32C..she_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ32C", "shn", "900001", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ32C..shn_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ32C", "shz", "900001", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ32C..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ32E", "shz", "900001", "500.000000", "0.019640", "1.000000", "m42", "./data", "IF.SJ32E..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ32N", "shz", "900001", "500.000000", "0.019648", "1.000000", "m42", "./data", "IF.SJ32N..shz_20141115_023000.mseed", "0"),
                entry(sourceFile, "1416018600.000000", "SJ32W", "shz", "900001", "500.000000", "0.019648", "1.000000", "m42", "./data", "IF.SJ32W..shz_20141115_023000.mseed", "0")
        );
    }
}
