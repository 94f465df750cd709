package edu.pritadex.commons.model.headerfiles;

import edu.pritadex.commons.model.tracefiles.AbstractTraceFile;
import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Holds fixed header rows for two data sets as lists of trace-file entries built from literal
 * string values. Each list is created fresh on every call. Because Arrays.asList returns a
 * fixed-size list, add and remove throw UnsupportedOperationException. A set replaces an element
 * only in that call's own list and does not affect lists returned by later calls.
 */
public class HardcodedHeaderRepository {

    /**
     * Builds the 24 header rows of the first data set, ordered by station and then channel. The
     * file argument is passed unchanged to every entry and is neither read nor checked here, so
     * whatever it holds, null included, reaches each entry as given.
     */
    private static List<AbstractTraceFile> generateIfe20141127_2330Entries(File file) {
        // All 24 rows share the same first argument, so a new row for this set should use it too.
        // The fifth argument is not uniform: SJ03 and SJ04 rows pass 900001 and SJ05 and SJ06 rows
        // pass 900000. At the shared sixth argument of 500.000000 that is 1800.002 against 1800.0.
        // The eleventh argument repeats the station and channel given in the second and third
        // arguments, so editing one without the other leaves a row that disagrees with itself.
        return Arrays.asList(
                entry(file, "1417131000.000000", "SJ03C", "she", "900001", "500.000000", "0.019672", "1.000000", "m42", "./data", "IF.SJ03C..she_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ03C", "shn", "900001", "500.000000", "0.019660", "1.000000", "m42", "./data", "IF.SJ03C..shn_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ03C", "shz", "900001", "500.000000", "0.019668", "1.000000", "m42", "./data", "IF.SJ03C..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ03E", "shz", "900001", "500.000000", "0.019664", "1.000000", "m42", "./data", "IF.SJ03E..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ03N", "shz", "900001", "500.000000", "0.019664", "1.000000", "m42", "./data", "IF.SJ03N..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ03W", "shz", "900001", "500.000000", "0.019680", "1.000000", "m42", "./data", "IF.SJ03W..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ04C", "she", "900001", "500.000000", "0.019695", "1.000000", "m42", "./data", "IF.SJ04C..she_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ04C", "shn", "900001", "500.000000", "0.019691", "1.000000", "m42", "./data", "IF.SJ04C..shn_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ04C", "shz", "900001", "500.000000", "0.019699", "1.000000", "m42", "./data", "IF.SJ04C..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ04E", "shz", "900001", "500.000000", "0.019715", "1.000000", "m42", "./data", "IF.SJ04E..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ04N", "shz", "900001", "500.000000", "0.019683", "1.000000", "m42", "./data", "IF.SJ04N..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ04W", "shz", "900001", "500.000000", "0.019727", "1.000000", "m42", "./data", "IF.SJ04W..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ05C", "she", "900000", "500.000000", "0.019978", "1.000000", "m42", "./data", "IF.SJ05C..she_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ05C", "shn", "900000", "500.000000", "0.019934", "1.000000", "m42", "./data", "IF.SJ05C..shn_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ05C", "shz", "900000", "500.000000", "0.019930", "1.000000", "m42", "./data", "IF.SJ05C..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ05E", "shz", "900000", "500.000000", "0.019918", "1.000000", "m42", "./data", "IF.SJ05E..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ05N", "shz", "900000", "500.000000", "0.019950", "1.000000", "m42", "./data", "IF.SJ05N..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ05W", "shz", "900000", "500.000000", "0.019942", "1.000000", "m42", "./data", "IF.SJ05W..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ06C", "she", "900000", "500.000000", "0.019652", "1.000000", "m42", "./data", "IF.SJ06C..she_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ06C", "shn", "900000", "500.000000", "0.019660", "1.000000", "m42", "./data", "IF.SJ06C..shn_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ06C", "shz", "900000", "500.000000", "0.019652", "1.000000", "m42", "./data", "IF.SJ06C..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ06E", "shz", "900000", "500.000000", "0.019683", "1.000000", "m42", "./data", "IF.SJ06E..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ06N", "shz", "900000", "500.000000", "0.019683", "1.000000", "m42", "./data", "IF.SJ06N..shz_20141127_233000.mseed", "0"),
                entry(file, "1417131000.000000", "SJ06W", "shz", "900000", "500.000000", "0.019683", "1.000000", "m42", "./data", "IF.SJ06W..shz_20141127_233000.mseed", "0")
        );
    }

    /**
     * Builds the 54 header rows of the second data set. There are ten stations, each listed with
     * its channels and three rows per channel that differ only in the first argument and in the
     * time part of the file name. The file argument is passed unchanged to every entry and is
     * neither read nor checked here.
     */
    private static List<AbstractTraceFile> generateBaselDemoEntries(File file) {
        // Every row holds the same relation: the fifth argument divided by the sixth is 3600
        // (432000 / 120.0 for BALST and OTER1, 1440000 / 400.0 for the S2 and SN stations). This
        // equals the step between the three first arguments of each station and channel group
        // (1165536000, 1165539600, 1165543200). A row added or edited here should keep both
        // numbers in step. BALST rows carry a fractional part of .00500 in the first argument,
        // while every other row uses .00000.
        return Arrays.asList(
                entry(file, "1165536000.00500", "BALST", "HHE", "432000", "120.0", "0.253587", "1.0", "m42", "./data/20061208", "CH.BALST..HHE.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00500", "BALST", "HHE", "432000", "120.0", "0.253587", "1.0", "m42", "./data/20061208", "CH.BALST..HHE.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00500", "BALST", "HHE", "432000", "120.0", "0.253587", "1.0", "m42", "./data/20061208", "CH.BALST..HHE.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00500", "BALST", "HHN", "432000", "120.0", "0.253587", "1.0", "m42", "./data/20061208", "CH.BALST..HHN.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00500", "BALST", "HHN", "432000", "120.0", "0.253587", "1.0", "m42", "./data/20061208", "CH.BALST..HHN.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00500", "BALST", "HHN", "432000", "120.0", "0.253587", "1.0", "m42", "./data/20061208", "CH.BALST..HHN.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00500", "BALST", "HHZ", "432000", "120.0", "0.253587", "1.0", "m42", "./data/20061208", "CH.BALST..HHZ.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00500", "BALST", "HHZ", "432000", "120.0", "0.253587", "1.0", "m42", "./data/20061208", "CH.BALST..HHZ.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00500", "BALST", "HHZ", "432000", "120.0", "0.253587", "1.0", "m42", "./data/20061208", "CH.BALST..HHZ.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "OTER1", "EHA", "432000", "120.0", "0.70462", "1.0", "m42", "./data/20061208", "CH.OTER1..EHA.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "OTER1", "EHA", "432000", "120.0", "0.70462", "1.0", "m42", "./data/20061208", "CH.OTER1..EHA.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "OTER1", "EHA", "432000", "120.0", "0.70462", "1.0", "m42", "./data/20061208", "CH.OTER1..EHA.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "OTER1", "EHB", "432000", "120.0", "0.70462", "1.0", "m42", "./data/20061208", "CH.OTER1..EHB.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "OTER1", "EHB", "432000", "120.0", "0.70462", "1.0", "m42", "./data/20061208", "CH.OTER1..EHB.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "OTER1", "EHB", "432000", "120.0", "0.70462", "1.0", "m42", "./data/20061208", "CH.OTER1..EHB.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "OTER1", "EHC", "432000", "120.0", "0.70462", "1.0", "m42", "./data/20061208", "CH.OTER1..EHC.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "OTER1", "EHC", "432000", "120.0", "0.70462", "1.0", "m42", "./data/20061208", "CH.OTER1..EHC.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "OTER1", "EHC", "432000", "120.0", "0.70462", "1.0", "m42", "./data/20061208", "CH.OTER1..EHC.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "S2C", "SE", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2C..SE.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "S2C", "SE", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2C..SE.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "S2C", "SE", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2C..SE.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "S2C", "SN", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2C..SN.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "S2C", "SN", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2C..SN.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "S2C", "SN", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2C..SN.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "S2C", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2C..SZ.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "S2C", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2C..SZ.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "S2C", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2C..SZ.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "S2E", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2E..SZ.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "S2E", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2E..SZ.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "S2E", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2E..SZ.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "S2N", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2N..SZ.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "S2N", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2N..SZ.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "S2N", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2N..SZ.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "S2W", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2W..SZ.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "S2W", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2W..SZ.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "S2W", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.S2W..SZ.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "SNC", "SE", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNC..SE.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "SNC", "SE", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNC..SE.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "SNC", "SE", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNC..SE.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "SNC", "SN", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNC..SN.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "SNC", "SN", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNC..SN.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "SNC", "SN", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNC..SN.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "SNC", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNC..SZ.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "SNC", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNC..SZ.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "SNC", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNC..SZ.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "SNE", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNE..SZ.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "SNE", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNE..SZ.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "SNE", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNE..SZ.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "SNN", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNN..SZ.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "SNN", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNN..SZ.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "SNN", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNN..SZ.20061208T0200.mseed", "0"),
                entry(file, "1165536000.00000", "SNW", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNW..SZ.20061208T0000.mseed", "0"),
                entry(file, "1165539600.00000", "SNW", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNW..SZ.20061208T0100.mseed", "0"),
                entry(file, "1165543200.00000", "SNW", "SZ", "1440000", "400.0", "0.00185", "1.0", "m42", "./data/20061208", "ST.SNW..SZ.20061208T0200.mseed", "0")
        );
    }

}
