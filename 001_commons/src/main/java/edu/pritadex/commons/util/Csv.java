/*
 * Reads CSV-like description text line by line: comment and blank lines are skipped, lines of the
 * form key=value go into a key/value map, and every other line is split on commas into a data row.
 * The static factories in the nested CSVReader create an empty instance and feed it lines from a
 * file or a string; afterwards getVal, getValCaseInsensitive and getData read the collected state.
 */
package edu.pritadex.commons.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Data structure for CSV-like description data. The built in CSVReader cannot parse these because statements of the format key=val start with a token.
 */
public class Csv {
    private static final String SEPARATOR = ",";
    /**
     * The key is letters, digits, underscore, plus or minus, and the value runs up to the first
     * '#'; for example "rate_1 = 5 # note" gives key "rate_1" and value " 5 ", which is later
     * stripped to "5".
     */
    private static final String KEY_VAL_REGEX = "^\\s*([\\p{IsAlphabetic}\\p{IsDigit}_\\+\\-]+)\\s*=([^#]+)";
    private static final Pattern KEY_VAL_PTRN = Pattern.compile(KEY_VAL_REGEX);

    private final List<String[]> data = new LinkedList<>();
    private final Map<String, String> dict = new HashMap<>();

    private Csv() {
    }

    private void initFromLines(String[] lines) throws IOException {
        for(String line: lines) {
            interpreteLine(line);
        }
    }


    private void initFromFile(String fileName) throws IOException {
        final BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try {
            String line = reader.readLine();
            while (line != null) {
                interpreteLine(line);
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
    }

    private void interpreteLine(String line) {
        line = line.strip();

        // Stripping comes first, so an indented "#" line also counts as a comment.
        if(line.startsWith("#") || line.isBlank()) return;

        // The key/value check runs first, so a line starting with key= never becomes a data row.
        if(tryInterpreteAsDict(line)) return;
        if(tryInterpreteAsData(line)) return;
    }

    private boolean tryInterpreteAsData(String line) {
        // split drops trailing empty fields, so a line of only commas gives zero tokens and is
        // ignored.
        final String[] s = line.replaceFirst("#.*$", "").split(SEPARATOR);
        if(s.length > 0) {
            this.data.add(s);
            return true;
        }
        return false;
    }

    private boolean tryInterpreteAsDict(String line) {
        final Matcher matcher = KEY_VAL_PTRN.matcher(line);
        if(matcher.find()) {
            // A repeated key replaces the earlier value.
            dict.put(matcher.group(1), matcher.group(2).strip());
            return true;
        }
        return false;
    }

    public String getVal(String key) {
        return dict.getOrDefault(key, null);
    }

    /** Returns null if no value was found for key. */
    public String getValCaseInsensitive(String key) {
        // Both sides are compared after trimming, lowercasing and removing underscores, so
        // "Max_Rate" matches "maxrate"; if several keys match, the first one in hash-map order
        // wins.
        key = simplify(key);
        for(String k: dict.keySet()) {
            if(key.equals(simplify(k))) {
                return dict.get(k);
            }
        }
        return null;
    }

    private static String simplify(String s) {
        return s.strip().toLowerCase().replace("_","");
    }

    /**
     * @return A list of tokenized csv data. items in on entry in the list have the same lengts (ideally...), but different lines can have different lengts.
     */
    public List<String[]> getData() {
        return data;
    }


    public abstract class CSVReader {
        public static Csv fromFile(String fileName) throws IOException {
            final Csv d = new Csv();
            d.initFromFile(fileName);
            return d;
        }

        public static Csv fromString(String str) throws IOException {
            final Csv d = new Csv();
            // Accepts CRLF, LF and lone CR line endings.
            d.initFromLines(str.split("\\r?\\n|\\r"));
            return d;
        }
    }

}
