package edu.pritadex.commons.model.headerfiles;

import edu.pritadex.commons.model.tracefiles.AbstractTraceFile;
import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Holds fixed header tables as code rather than reading them from a header file. Each table is one
 * list of trace entries built from literal strings in a set column order.
 */
public class HardcodedHeaderRepository {

    /**
     * Builds 33 entries, one per station and component pair, all tied to the same file argument.
     * Every call creates new entries, so callers never share instances between calls. Stations
     * ending in C carry three components (SZ, SE, SN); the others carry only SZ. Each pair appears
     * only once in the list.
     */
    private static List<AbstractTraceFile> generateDgmk20161218Entries(File file) {
        // Arrays.asList gives a fixed-size list, so add or remove throws
        // UnsupportedOperationException, while set works. Every argument is a String, so the
        // compiler cannot catch two columns swapped in a row; keep the column order the same in
        // every row. The two-digit number in each data file name increases down the list but skips
        // values (19 to 24 and 34 to 36 are absent), so it cannot be derived from the row
        // position.
        return Arrays.asList(
                entry(file, "1482018240.000000", "BELLC", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLCS01.DAT", "9"),
                entry(file, "1482018240.000000", "BELLC", "SE", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLCS02.DAT", "9"),
                entry(file, "1482018240.000000", "BELLC", "SN", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLCS03.DAT", "9"),
                entry(file, "1482018240.000000", "BELLN", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLNS04.DAT", "9"),
                entry(file, "1482018240.000000", "BELLW", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLWS05.DAT", "9"),
                entry(file, "1482018240.000000", "BELLE", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLES06.DAT", "9"),
                entry(file, "1482018240.000000", "KIR1C", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR1CS07.DAT", "9"),
                entry(file, "1482018240.000000", "KIR1C", "SE", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR1CS08.DAT", "9"),
                entry(file, "1482018240.000000", "KIR1C", "SN", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR1CS09.DAT", "9"),
                entry(file, "1482018240.000000", "KIR204", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR20410.DAT", "9"),
                entry(file, "1482018240.000000", "KIR205", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR20511.DAT", "9"),
                entry(file, "1482018240.000000", "KIR203", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR20312.DAT", "9"),
                entry(file, "1482018240.000000", "LOEV1C", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1C13.DAT", "9"),
                entry(file, "1482018240.000000", "LOEV1C", "SE", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1C14.DAT", "9"),
                entry(file, "1482018240.000000", "LOEV1C", "SN", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1C15.DAT", "9"),
                entry(file, "1482018240.000000", "LOEV1N", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1N16.DAT", "9"),
                entry(file, "1482018240.000000", "LOEV1W", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1W17.DAT", "9"),
                entry(file, "1482018240.000000", "LOEV1E", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1E18.DAT", "9"),
                entry(file, "1482018240.000000", "WIEDC", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDCS25.DAT", "9"),
                entry(file, "1482018240.000000", "WIEDC", "SE", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDCS26.DAT", "9"),
                entry(file, "1482018240.000000", "WIEDC", "SN", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDCS27.DAT", "9"),
                entry(file, "1482018240.000000", "WIEDN", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDNS28.DAT", "9"),
                entry(file, "1482018240.000000", "WIEDW", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDWS29.DAT", "9"),
                entry(file, "1482018240.000000", "WIEDE", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDES30.DAT", "9"),
                entry(file, "1482018240.000000", "BEHNC", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "BEHNCS31.DAT", "9"),
                entry(file, "1482018240.000000", "BEHNC", "SE", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "BEHNCS32.DAT", "9"),
                entry(file, "1482018240.000000", "BEHNC", "SN", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "BEHNCS33.DAT", "9"),
                entry(file, "1482018240.000000", "HIDDC", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "HIDDCS37.DAT", "9"),
                entry(file, "1482018240.000000", "HIDDC", "SE", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "HIDDCS38.DAT", "9"),
                entry(file, "1482018240.000000", "HIDDC", "SN", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "HIDDCS39.DAT", "9"),
                entry(file, "1482018240.000000", "NBREC", "SZ", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "NBRECS40.DAT", "9"),
                entry(file, "1482018240.000000", "NBREC", "SE", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "NBRECS41.DAT", "9"),
                entry(file, "1482018240.000000", "NBREC", "SN", "75000", "500.00", "0.159155", "1.000000", "d0", "./data", "NBRECS42.DAT", "9")
        );
    }

    /**
     * Has the same 33 station and component rows, in the same order, as the table above. Only the
     * first column, the sample count column (60000 here against 75000 there) and the file
     * numbering from WIEDC onward differ. Here the numbers run 31 to 39 for the WIED and BEHNC
     * rows and 46 to 51 for the HIDDC and NBREC rows, so a file name matching one in the other
     * table can refer to a different station. For example, WIEDCS31.DAT is the first WIEDC row
     * here, while in the other table the number 31 belongs to BEHNCS31.DAT.
     */
    private static List<AbstractTraceFile> generateDgmk20170204Entries(File file) {
        // Same fixed-size list rule as the other table. Any change to the shared columns must be
        // made in both methods, because nothing links the two tables.
        return Arrays.asList(
                entry(file, "1486183020.000000", "BELLC", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLCS01.DAT", "9"),
                entry(file, "1486183020.000000", "BELLC", "SE", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLCS02.DAT", "9"),
                entry(file, "1486183020.000000", "BELLC", "SN", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLCS03.DAT", "9"),
                entry(file, "1486183020.000000", "BELLN", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLNS04.DAT", "9"),
                entry(file, "1486183020.000000", "BELLW", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLWS05.DAT", "9"),
                entry(file, "1486183020.000000", "BELLE", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "BELLES06.DAT", "9"),
                entry(file, "1486183020.000000", "KIR1C", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR1CS07.DAT", "9"),
                entry(file, "1486183020.000000", "KIR1C", "SE", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR1CS08.DAT", "9"),
                entry(file, "1486183020.000000", "KIR1C", "SN", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR1CS09.DAT", "9"),
                entry(file, "1486183020.000000", "KIR204", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR20410.DAT", "9"),
                entry(file, "1486183020.000000", "KIR205", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR20511.DAT", "9"),
                entry(file, "1486183020.000000", "KIR203", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "KIR20312.DAT", "9"),
                entry(file, "1486183020.000000", "LOEV1C", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1C13.DAT", "9"),
                entry(file, "1486183020.000000", "LOEV1C", "SE", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1C14.DAT", "9"),
                entry(file, "1486183020.000000", "LOEV1C", "SN", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1C15.DAT", "9"),
                entry(file, "1486183020.000000", "LOEV1N", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1N16.DAT", "9"),
                entry(file, "1486183020.000000", "LOEV1W", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1W17.DAT", "9"),
                entry(file, "1486183020.000000", "LOEV1E", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "LOEV1E18.DAT", "9"),
                entry(file, "1486183020.000000", "WIEDC", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDCS31.DAT", "9"),
                entry(file, "1486183020.000000", "WIEDC", "SE", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDCS32.DAT", "9"),
                entry(file, "1486183020.000000", "WIEDC", "SN", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDCS33.DAT", "9"),
                entry(file, "1486183020.000000", "WIEDN", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDNS34.DAT", "9"),
                entry(file, "1486183020.000000", "WIEDW", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDWS35.DAT", "9"),
                entry(file, "1486183020.000000", "WIEDE", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "WIEDES36.DAT", "9"),
                entry(file, "1486183020.000000", "BEHNC", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "BEHNCS37.DAT", "9"),
                entry(file, "1486183020.000000", "BEHNC", "SE", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "BEHNCS38.DAT", "9"),
                entry(file, "1486183020.000000", "BEHNC", "SN", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "BEHNCS39.DAT", "9"),
                entry(file, "1486183020.000000", "HIDDC", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "HIDDCS46.DAT", "9"),
                entry(file, "1486183020.000000", "HIDDC", "SE", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "HIDDCS47.DAT", "9"),
                entry(file, "1486183020.000000", "HIDDC", "SN", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "HIDDCS48.DAT", "9"),
                entry(file, "1486183020.000000", "NBREC", "SZ", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "NBRECS49.DAT", "9"),
                entry(file, "1486183020.000000", "NBREC", "SE", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "NBRECS50.DAT", "9"),
                entry(file, "1486183020.000000", "NBREC", "SN", "60000", "500.00", "0.159155", "1.000000", "d0", "./data", "NBRECS51.DAT", "9")
        );
    }

}
