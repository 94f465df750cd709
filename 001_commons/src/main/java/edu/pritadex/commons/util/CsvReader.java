package edu.pritadex.commons.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple CSV splitter that uses regular expressions to split a line.
 *
 * The CSV splitter uses a regular expression for content separation, one
 * for quotes and additionally it can specify a regular expression that is used
 * for comment lines.
 */
public class CsvReader {

    /**
     * The default separator is a comma with optional surrounding whitespace, or any run of
     * whitespace. The comma alternative is tried first at each position.
     */
    private String separator = "\\s*,\\s*|\\s+";

    /**
     * Either quote character may open a field, but only the same character closes it.
     */
    private String quote = "\"|'";

    /**
     * The comment marker is a regex too. Text is cut at its first match, even inside quotes,
     * because cutting happens before quote parsing.
     */
    private String comment = "#|//";

    private boolean trimFields = true;

    private Pattern pattern;
    private Pattern quotePattern;

    /**
     * (Re-)compiles the pattern strings.
     */
    private void compilePattern() {
        // compile pattern by combining separator and quote patterns
        if (!this.quote.isEmpty()) {
            // Separators and quotes are combined into one pattern, so a single scan yields both
            // kinds of match in order.
            this.pattern = Pattern.compile("(" + this.separator + ")|(" + this.quote + ")");
        }
        else {
            this.pattern = Pattern.compile(this.separator);
        }
        this.quotePattern = Pattern.compile(this.quote);
    }

    /**
     * Parses a line of text and returns an array of separated fields.
     * <p>
     * A comment in the line is cut off before parsing. Use {@link #parseComment(String)}
     * to extract a possibly existing comment.
     * </p>
     * @param text the text of a line
     * @return the separated field contents
     */
    public String[] parse(String text) {
        // Compiled lazily; every setter clears the pattern so the next parse picks up the new
        // settings.
        if (pattern == null) compilePattern();

        // cut of comments
        String textWithoutComments;
        if (!this.getComment().isEmpty()) {
            // The limit of 2 keeps everything before the first comment match intact.
            textWithoutComments = text.split(this.comment, 2)[0];
        }
        else {
            textWithoutComments = text;
        }

        // find all matches and positions
        Matcher m = this.pattern.matcher(textWithoutComments);
        // All matches are collected first because the loop below needs each one's start and end
        // within textWithoutComments.
        ArrayList<MatchResult> matches = new ArrayList<>();
        while (m.find()) matches.add(new MatchResult(m));

        // analyze matches and split text
        ArrayList<String> values = new ArrayList<>();
        int fieldStart = 0;
        String openQuote = null;
        String field = "";

        for (MatchResult match : matches) {
            // when a quote is found decide if it starts or ends a quoted field
            if (!this.quote.isEmpty() && quotePattern.matcher(match.match).matches()) {
                // An opening quote ends the unquoted text before it. The quote character itself is
                // not copied into the field.
                if (openQuote == null) {
                    openQuote = match.match;
                    field += textWithoutComments.substring(fieldStart, match.start);
                    fieldStart = match.end;
                }
                else if (openQuote.equals(match.match)) {
                    // A closing quote does not end the field. The next separator outside quotes
                    // does, so text after the quote is appended to the same field.
                    openQuote = null;
                    field += textWithoutComments.substring(fieldStart, match.start);
                    fieldStart = match.end;
                    continue;
                }
            }

            // outside of a quoted field a match ends the current field
            if (openQuote == null) {
                field += textWithoutComments.substring(fieldStart, match.start);
                values.add(field);
                field = "";
                fieldStart = match.end;
            }
            else {
                // no change, as we are within a quoted field
                field += textWithoutComments.substring(fieldStart, match.end);
                fieldStart = match.end;
            }

        }

        // the last field runs to the end of the line, whether a quote is still open or not
        field += textWithoutComments.substring(fieldStart);
        values.add(field);

        // produce result string array
        String[] result = values.toArray(new String[0]);

        // trim fields if this is requested
        if (isTrimFields()) {
            // Trimming runs after quote handling, so spaces just inside the quotes of a field are
            // removed as well.
            for (int i = 0; i < result.length; i++) {
                result[i] = result[i].trim();
            }
        }

        return result;
    }

    /**
     * Parses a line and returns a single String element for any active comment it contains
     * If no comment indicator was defined, no comment was found or the comment is empty, an
     * empty string is returned.
     * @param text the text of the line
     * @return the comment
     */
    public String parseComment(String text) {
        // return if we have no configured a comment delimiter
        if (this.getComment().isEmpty()) return "";

        String[] splitted = text.split(this.comment, 2);
        // Everything after the first comment match, or empty if there is none.
        String result = (splitted.length > 1) ? splitted[1] : "";
        return (isTrimFields()) ? result.trim() : result;
    }

    // Getter and Setters

    /**
     * @return {@code true} if field values are trimmed of leading and trailing whitespaces
     */
    public boolean isTrimFields() {
        return this.trimFields;
    }

    public void setTrimFields(boolean trimmedFields) {
        this.trimFields = trimmedFields;
        pattern = null; // force recompile
    }

    public String getSeparator() {
        return this.separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
        // Separator, quote and comment are regular expressions, so characters such as '|' or '.'
        // must be escaped to be taken literally.
        pattern = null; // force recompile
    }

    public String getQuote() {
        return this.quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
        pattern = null; // force recompile
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
        pattern = null; // force recompile
    }

    /** helper class for a match including the match position */
    private class MatchResult {
        /**
         * The matched text and positions are copied because the Matcher is overwritten by the next
         * find().
         */
        public String match;
        public int start;
        public int end;

        public MatchResult(Matcher m) {
            this.match = m.group();
            this.start = m.start();
            this.end = m.end();
        }
    }
}
