package edu.pritadex.commons.model.layer;

import java.text.ParseException;
import java.util.LinkedList;

/**
 * Simple value object to define a layer for a layered model of the subsurface.
 * Contains a layers thickness (d), a vp velocity and optionally a vs velocity.
 * Thickness and velocity are defined in km and km/s respectively.
 *
 */
public class Layer {

    public static final String CSV_HEADER = "# Thickness [km], vP [km/s], (vS [km/s]), (Wavetype [pn|pg])";

    /**
     * With these defaults a new layer is a halfspace, and a vS of -1 means no vS is set.
     */
    private double d = -1;
    private double vP = 8;
    private double vS = -1;
    private WaveType wavetype = WaveType.Unknown;

    public Layer() {
    }

    public Layer(double d, double vP, double vS, WaveType wavetype) {
        this.d = d;
        this.vP = vP;
        this.vS = vS;
        this.wavetype = wavetype;
    }

    @Override
    public Layer clone() {
        return new Layer(d, vP, vS, wavetype);
    }

    /**
     * Fields are thickness, vP, then optionally vS or a wavetype, then optionally a wavetype.
     * Parse errors in the first two fields propagate as NumberFormatException, and the
     * ParseException offset is the field index.
     */
    public static Layer fromCsv(String[] fields) throws ParseException, NumberFormatException {
        Layer layer = new Layer();
        int len = fields.length;

        if (len < 2 || len > 4) {
            throw new ParseException(String.format("layer description contains bad number of fields (%d). Min:2 Max:4", len), 0);
        }

        layer.setD(Double.parseDouble(fields[0].strip()));
        layer.setVp(Double.parseDouble(fields[1].strip()));

        // third field can be vs or wavetype
        if (len == 2) {
            return layer;
        }
        else {
            // An empty third field parses as wavetype Unknown and leaves vS unset. "NaN" is
            // accepted as vS, but hasVs then reports false.
            try {
                layer.setVs(Double.parseDouble(fields[2].strip()));
            } catch (NumberFormatException e) {
                WaveType wt = WaveType.parseCaseInsensitive(fields[2].strip());
                if (wt == null) {
                    throw new ParseException("third field does contain neither wavetype nor vS velocity", 2);
                }
                layer.setWavetype(wt);
            }
        }

        // If we get to here, we have either 3 comma separated fields with the third one vs or wavetype, or
        // 4 comma separated fields, whereas the fourth is the wavetype

        if (len == 3) {
            return layer;
        }
        else {
            // has wavetype?
            WaveType wt = WaveType.parseCaseInsensitive(fields[3].strip());
            if (wt == null) {
                throw new ParseException("fourth field does contain known wavetype ", 3);
            } else {
                layer.setWavetype(wt);
                return layer;
            }
        }
    }

    public double getD() {
        return d;
    }

    public void setD(double d) {
        this.d = d;
    }

    public double getVp() {
        return vP;
    }

    public void setVp(double vP) {
        this.vP = vP;
    }

    public double getVs() {
        return vS;
    }

    public void setVs(double vS) {
        this.vS = vS;
    }

    public WaveType getWavetype() {
        return wavetype;
    }

    public void setWavetype(WaveType wavetype) {
        this.wavetype = wavetype;
    }

    public boolean hasVs() {
        return this.vS > 0 && !Double.isNaN(this.vS);
    }

    /**
     * Returns true if this layer is a halfspace. Detects halfspaces by checking
     * if the thickness is negative or zero.
     * @return true if the thickness is negative or zero
     */
    public boolean isHalfspace() {
        return this.d <= 0 ? true : false;
    }

    @Override
    public String toString() {
        LinkedList<String> items = new LinkedList<>();

        // "  inf" has the same width as the %5.3f output it replaces.
        items.add("d[km]: " + (this.isHalfspace() ? "  inf" : String.format("%5.3f", this.d)));
        items.add(String.format("vp[km/s]: %5.3f", this.vP));

        if (!Double.isNaN(this.vS) && this.vS > 0) {
            items.add(String.format("vs[km/s]: %5.3f", this.vS));
        }

        if (this.wavetype != WaveType.Unknown) {
            items.add(this.wavetype.name());
        }

        return String.join(", ", items);
    }

    /**
     * Returns this layer as a CSV line; vs and wavetype are included only if set.
     * @return the CSV line
     */
    public String toCsvString() {
        // Two decimals round values, so a thickness of 0.125 is written as 0.13. A halfspace's -1
        // is written as -1.00 and still reads back as a halfspace.
        String out = String.format(java.util.Locale.US, "%.2f, %.2f", d, vP);

        if (hasVs()) {
            out += String.format(java.util.Locale.US, ", %.2f", vS);
        }

        if (wavetype != WaveType.Unknown) {
            out += String.format(", %s", wavetype.name());
        }

        return out;
    }

    /**
     * Returns -1 when no vS is set; vP 6.0 and vS 3.5 give about 1.714.
     */
    public double getVp2vs() {
        if (this.hasVs()) {
            return this.vP / this.vS;
        }
        return -1;
    }

    public static enum WaveType {
        Unknown, Pg, Pn;

        /**
         * Empty input gives Unknown and an unmatched name gives null. Matching ignores case, so
         * "pn" yields Pn.
         */
        public static WaveType parseCaseInsensitive(String value) {
            if (value.isEmpty()) {
                return Unknown;
            }
            for (WaveType wt : WaveType.values()) {
                if (wt.name().equalsIgnoreCase(value)) {
                    return wt;
                }
            }
            return null;
        }
    }

}
