package edu.pritadex.commons.ui;

import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.MathUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.border.AbstractBorder;

/**
 * Border of a TracePaint displaying an amplitude axis and a time axis
 */
public class TraceBorder extends AbstractBorder {
    private static final long serialVersionUID = 2580041907244591076L;
    protected int thickness;
    protected Color lineColor;
    protected boolean roundedCorners;
    private double scale = 1;
    private long timestart = 0; // starttime in milliseconds
    private long timeend = 10000; // endtime in milliseconds
    private int numberFontSize = 14;
    private int letterFontSize = 12;
    private boolean timeAxis;
    private boolean ampAxis;
    // indicates whether this border is for FFT spectrum by doing special
    // operations in paintBorder and drawAmplitudeAxis
    private boolean sonoAxis;
    private String timeCaption;
    private String ampCaption;
    private float samplerate = 1;
    /**
     * Up to two significant digits with an exponent. For example, 300 is written "3E2", -300 "-3E2"
     * and 150 "1.5E2".
     */
    final DecimalFormat OUTPUT_FORMAT = new DecimalFormat("0.#E0");

    /**
     * Includes the whole configuration
     * 
     * Border for TracePaints: with thickness, should split border to have time
     * axis below
     * 
     * @param lineColor
     * @param thickness
     * @param scale
     * @param timestart
     * @param timeend
     * @param timeAxis
     *            draws x axis
     * @param ampAxis
     *            Draws amplitude yaxis
     * @param timeCaption
     * @param ampCaption
     * @param samplerate
     *            is the samplerate of this trace: with that amplitude axis is
     *            drawn
     */
    public TraceBorder(Color lineColor, int thickness, double scale,
            long timestart, long timeend, boolean timeAxis, boolean ampAxis,
            String timeCaption, String ampCaption, float samplerate) {
        this.lineColor = lineColor;
        this.thickness = thickness;
        this.timestart = timestart;
        this.timeend = timeend;
        this.scale = scale;
        this.timeAxis = timeAxis;
        this.ampAxis = ampAxis;
        this.timeCaption = timeCaption;
        this.ampCaption = ampCaption;
        // Only the constructors taking a samplerate set sonoAxis, which makes ampAxis draw the
        // frequency ruler.
        this.sonoAxis = true;
        this.samplerate = samplerate;
    }

    /**
     * Includes the whole configuration
     * 
     * Border for TracePaints: with thickness, should split border to have time
     * axis below The fontsize parameters allow specification of the font size
     * 
     * @param lineColor
     * @param thickness
     * @param scale
     * @param timestart
     * @param timeend
     * @param timeAxis
     *            draws x axis
     * @param ampAxis
     *            Draws amplitude yaxis
     * @param timeCaption
     * @param ampCaption
     * @param samplerate
     *            is the samplerate of this trace: with that amplitude axis is
     *            drawn
     * @param numberFontSize
     * @param letterFontSize
     */
    public TraceBorder(Color lineColor, int thickness, double scale,
            long timestart, long timeend, boolean timeAxis, boolean ampAxis,
            String timeCaption, String ampCaption, float samplerate,
            int numberFontSize, int letterFontSize) {
        this.lineColor = lineColor;
        this.thickness = thickness;
        this.timestart = timestart;
        this.timeend = timeend;
        this.scale = scale;
        this.timeAxis = timeAxis;
        this.ampAxis = ampAxis;
        this.timeCaption = timeCaption;
        this.ampCaption = ampCaption;
        this.sonoAxis = true;
        this.samplerate = samplerate;
        this.numberFontSize = numberFontSize;
        this.letterFontSize = letterFontSize;
    }

    /**
     * Includes the whole configuration: Uses defaultFontSize
     * 
     * Constructs a core border for TracePaints: with thickness, should split
     * border to have time axis below
     * 
     * @param lineColor
     * @param thickness
     * @param scale
     * @param timestart
     * @param timeend
     * @param timeAxis
     *            draws x axis
     * @param ampAxis
     *            Draws amplitude yaxis
     * @param timeCaption
     * @param ampCaption
     */
    public TraceBorder(Color lineColor, int thickness, double scale,
            long timestart, long timeend, boolean timeAxis, boolean ampAxis,
            String timeCaption, String ampCaption) {
        this.lineColor = lineColor;
        this.thickness = thickness;
        this.timestart = timestart;
        this.timeend = timeend;
        this.scale = scale;
        this.timeAxis = timeAxis;
        this.ampAxis = ampAxis;
        this.timeCaption = timeCaption;
        this.ampCaption = ampCaption;
        // Without a samplerate argument, samplerate keeps its default of 1.
        this.sonoAxis = false;
    }

    /**
     * Constructs a core border for TracePaints: with thickness, should split
     * border to have time axis below
     * 
     * The fontsize parameters allow specification of the font size
     * 
     * @param lineColor
     * @param thickness
     * @param scale
     * @param timestart
     * @param timeend
     * @param timeAxis
     *            draws x axis
     * @param ampAxis
     *            Draws amplitude yaxis
     * @param timeCaption
     * @param ampCaption
     * @param numberFontSize
     * @param letterFontSize
     */
    public TraceBorder(Color lineColor, int thickness, double scale,
            long timestart, long timeend, boolean timeAxis, boolean ampAxis,
            String timeCaption, String ampCaption, int numberFontSize,
            int letterFontSize) {
        this.lineColor = lineColor;
        this.thickness = thickness;
        this.timestart = timestart;
        this.timeend = timeend;
        this.scale = scale;
        this.timeAxis = timeAxis;
        this.ampAxis = ampAxis;
        this.timeCaption = timeCaption;
        this.ampCaption = ampCaption;
        this.sonoAxis = false;
        this.numberFontSize = numberFontSize;
        this.letterFontSize = letterFontSize;
    }

    /**
     * Constructs a core border for TracePaints: with thickness, should split
     * border to have time axis below
     * 
     * @param lineColor
     * @param thickness
     * @param scale
     * @param timestart
     * @param timeend
     * @param timeAxis
     *            draws x axis
     * @param ampAxis
     *            Draws amplitude yaxis
     */
    public TraceBorder(Color lineColor, int thickness, double scale,
            long timestart, long timeend, boolean timeAxis, boolean ampAxis) {
        this.lineColor = lineColor;
        this.thickness = thickness;
        this.timestart = timestart;
        this.timeend = timeend;
        this.scale = scale;
        this.timeAxis = timeAxis;
        this.ampAxis = ampAxis;
        this.timeCaption = "";
        this.ampCaption = "";
        this.sonoAxis = false;
    }

    public TraceBorder(Color lineColor, int thickness, double scale,
            long timestart, long timeend) {
        this.lineColor = lineColor;
        this.thickness = thickness;
        this.timestart = timestart;
        this.timeend = timeend;
        this.scale = scale;
        this.timeAxis = true;
        this.ampAxis = true; // default draw all axis
        this.timeCaption = "";
        this.ampCaption = "";
        this.sonoAxis = false;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width,
            int height) {
        Color oldColor = g.getColor();
        g.setColor(this.lineColor);

        // horizontal line
        g.drawLine(x, y, x + width - 1, y);
        // vertical line on the right to show the end of the trace
        g.drawLine(x + width, y, x + width, y + height - 1);
        // draw amplitude axis in the border left of the trace
        if (ampAxis) {
            if (sonoAxis) {
                // The 60 pixel wide ruler ends at x + thickness, where the left inset ends and the
                // trace begins.
                drawFreqAmplitudeAxis(g, x - 60 + thickness, y, 60, height);
            } else {
                drawAmplitudeAxis(g, x - 60 + thickness, y, 60, height);
            }
        }
        // draw timeaxis
        if (timeAxis) {
            // The bottom inset is 0, so the time axis is drawn starting at y + height.
            drawTimeAxis(g, x, y + height, width, 20);
        }
        g.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Only a left inset of thickness is reserved. The top, right and bottom insets are 0.
        insets.set(0, this.thickness, 0, 0);
        return insets;
    }

    /**
     * Draws a ruler with amplitudes x=x,y=y relative to x and y
     * 
     * @param g
     * @param x
     *            width must be draw right from x
     * @param y
     *            height starts at y
     * @param width
     * @param height
     */
    private void drawAmplitudeAxis(Graphics g, int x, int y, int width,
            int height) {
        Graphics2D g2d = (Graphics2D) g;
        // Drawn at the absolute origin of g, not at x and y.
        g2d.drawLine(0, 0, 0, height);
        Font boldFont = new Font("Arial", Font.BOLD, letterFontSize);
        g2d.setFont(boldFont);
        FontMetrics fontMetrics = g2d.getFontMetrics();
        Rectangle2D rect = fontMetrics.getStringBounds(this.ampCaption, g2d);
        // The rotation only applies to the caption. rotate(-300) below undoes it, and it has to
        // come before the numbers are drawn.
        g2d.rotate(300);
        double offset = (float) height + rect.getWidth();
        g2d.drawString(this.ampCaption, -y - (int) (offset / 2),
                (int) rect.getHeight());
        g2d.setFont(new Font("Arial", Font.PLAIN, numberFontSize));
        g2d.rotate(-300);

        // draw right of the amplitude ruler -> where the trace is drawn
        g2d.drawLine(x + width, y, x + width, y + height);
        double ampscale;
        // The ruler spans -amplitude at the top to +amplitude at the bottom.
        double amplitude = 1d / this.scale;
        // add dashes for the ruler and numbers -> 2,1,0,-1,-2 dashes
        int dashWidth = 6; // width of a dash added left and right to field
        int prefExponent = 0; // the preferred exponent
        double scalingFactor; // amplitude relative to 10^prefExponent
        // choose a power of ten matching the amplitude
        if (amplitude > 1f) {
            int exp = 0;
            while (Math.pow(10, exp) < amplitude) {
                exp++;
            }

            prefExponent = exp - 1;
            scalingFactor = amplitude / Math.pow(10, prefExponent);
        } else {
            int exp = 0;
            while (Math.pow(10, exp) > amplitude) {
                exp--;
            }
            prefExponent = exp;
            scalingFactor = amplitude / Math.pow(10, prefExponent);
        }

        // Tick step is floor(scalingFactor) half-powers of ten. For example, 350 gives 3 × 50 =
        // 150, so ticks fall at ±150 and ±300 within ±350.
        ampscale = (Math.floor(scalingFactor))
                * (Math.pow(10, prefExponent) / 2);

        // draw dashes, with numbers
        String label = null;
        int label1Start = 0;
        int label0Start = 0;
        int label11Start = 0;
        int label22Start = 0;

        int start = -2;
        int end = 2;
        for (int i = start; i <= end; i++) {
            double value = i * ampscale;
            int dashHeight = (int) Math.rint(MathUtil.convertFromTo(value,
                    -amplitude, amplitude, y, y + height - 1));
            // The value is negated because screen y grows downward, so positive labels appear at
            // the top. Zero is written as "0" rather than "0E0".
            label = i != 0 ? scaleFormat(-value) : "0";
            Rectangle2D rect1 = g2d.getFontMetrics().getStringBounds(label,
                    g2d);
            int labelStart = (int) (x + width - rect1.getWidth() - dashWidth / 2 - 2);
            int shift = (int) rect1.getHeight() * 2 / 3;
            // keep labels from overlapping their neighbours and the edges
            if (i == -2) {
                label22Start = dashHeight + (int) (rect1.getHeight() / 3);
                // The top label's baseline is kept at least two thirds of a text height down so it
                // is not cut off.
                if (label22Start < shift) {
                    label22Start = shift;
                }
                g.drawString(label, labelStart, label22Start);
            } else if (i == -1) {
                label11Start = dashHeight + (int) (rect1.getHeight() / 3);
                // The -1 label is kept at least shift below the -2 label. The +1 label is likewise
                // kept below the 0 label.
                if (label11Start < shift + label22Start) {
                    label11Start = shift + label22Start;
                }
                g.drawString(label, labelStart, label11Start);
            } else if (i == 0) {
                label0Start = dashHeight + (int) (rect1.getHeight() / 3);
                g.drawString(label, labelStart, label0Start);
            } else if (i == 1) {
                label1Start = dashHeight + (int) (rect1.getHeight() / 3);
                if (label1Start < shift + label0Start) {
                    label1Start = shift + label0Start;
                }
                g.drawString(label, labelStart, label1Start);
            } else if (i == 2) {
                int label2Start = dashHeight + (int) (rect1.getHeight() / 3);
                // The bottom label is clamped to the last pixel row of the ruler.
                if (label2Start > y + height - 1) {
                    label2Start = y + height - 1;
                }
                g.drawString(label, labelStart, label2Start);
            }

            g2d.drawLine(x + width - dashWidth / 2, dashHeight, x + width
                    + dashWidth / 2, dashHeight);
        }
    }

    private String scaleFormat(double d) {
        return OUTPUT_FORMAT.format(d);
    }

    /**
     * Draws a ruler with frequencys x=x,y=y relative to x and y
     * 
     * @param g
     * @param x
     *            width must be draw right from x
     * @param y
     *            height starts at y
     * @param width
     * @param height
     */
    private void drawFreqAmplitudeAxis(Graphics g, int x, int y, int width,
            int height) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.drawLine(0, 0, 0, height);

        Font boldFont = new Font("Arial", Font.BOLD, letterFontSize);
        g2d.setFont(boldFont);
        Rectangle2D rect = g.getFontMetrics().getStringBounds(this.ampCaption,
                g);
        g2d.rotate(300);
        g.drawString(this.ampCaption, -y - height / 2 - (int) (rect.getWidth() / 2),
                (int) rect.getHeight());
        g2d.setFont(new Font("Arial", Font.PLAIN, numberFontSize));
        g2d.rotate(-300);

        // draw right of the amplitude ruler -> where the trace is drawn
        g2d.drawLine(x + width, y, x + width, y + height);

        int dashWidth = 4; // width of a dash added left and right to field

        // The labels are samplerate / 256 times 96, 9.6 and 1, placed top, middle and bottom. For
        // example, samplerate 256 gives 96.0, 9.6 and 1.0.
        float oriMax = samplerate / 256;
        float[] frequencys = new float[] { oriMax * 96, oriMax * 9.6f, oriMax };
        String label;
        int labelStart = 0;
        // Locale.ENGLISH keeps '.' as the decimal separator regardless of the default locale.
        DecimalFormat df = (DecimalFormat) NumberFormat
                .getInstance(Locale.ENGLISH);
        df.applyPattern("0.0");
        for (int i = 0; i <= 2; i++) {
            label = df.format(frequencys[i]);
            Rectangle2D rect1 = g.getFontMetrics().getStringBounds(label, g);
            if (i == 0) {
                labelStart = y + 2; // 2 pixel offset
                g.drawString(label, (int) (x + width - rect1.getWidth() - dashWidth / 2 - 2),
                        labelStart + (int) (rect1.getHeight() - 2));
            } else if (i == 1) {
                labelStart = y + (int) (height / 2);
                g.drawString(label, (int) (x + width - rect1.getWidth() - dashWidth / 2 - 2),
                        labelStart + (int) (rect1.getHeight() / 3));
            } else if (i == 2) {
                // height / 2 is integer division, so an odd height puts this label one pixel
                // higher.
                labelStart = y + 2 * ((int) (height / 2)) - 2;
                g.drawString(label, (int) (x + width - rect1.getWidth() - dashWidth / 2 - 2), labelStart);
            }
            g.drawLine(x + width - dashWidth / 2, labelStart, x + width + dashWidth / 2,
                    labelStart - 1);
        }
    }

    private void drawTimeAxis(Graphics g, int x, int y, int width, int height) {
        Graphics2D g2d = (Graphics2D) g;
        // The caption width is measured with the font in effect before the bold font below is set.
        Rectangle2D rect = g.getFontMetrics().getStringBounds(timeCaption, g);
        g.setFont(new Font("Arial", Font.BOLD, letterFontSize));
        g.drawString(timeCaption, x + width / 2 - (int) (rect.getWidth() / 2),
                y + (int) rect.getHeight() + 10);
        g2d.setFont(new Font("Arial", Font.PLAIN, numberFontSize));
        // draw ruler

        String label = DateTimeUtil.formatTime(this.timeend);
        Rectangle2D rect1 = g.getFontMetrics().getStringBounds(label, g);
        double height1 = rect1.getHeight(); // effective height of one line
        int base = g.getFontMetrics().getAscent();
        // Normal ticks leave a full text height free below them, and big ticks half of one. For
        // example, height 20 and text 16 give 4 and 12 pixels.
        int dashDepth = (int) Math.floor(height - height1); // length of a
        // normal tick
        int dashBigDepth = (int) Math.floor(height - height1 / 2d); // length
        // of a big tick

        // big ticks roughly every 100 pixels
        int dotCount = 100;
        // The time covered by 100 pixels. For example, 60000 ms over 600 px is 100 ms per pixel,
        // giving 10000 ms. DateTimeUtil.incrementMs derives the big tick step from it.
        long lengthInMS100 = (long) dotCount
                * Math.round((double) (this.timeend - this.timestart) / width);
        long dotTimeStampInMs = DateTimeUtil.incrementMs(lengthInMS100);
        // Pixels per millisecond.
        double dotTimeOffset = (double) width / (double) (this.timeend - this.timestart);
        int linePosition;

        // small ticks at half the big tick increment
        long oddDots = dotTimeStampInMs / (long) 2;
        // The small-tick step is at least 1 ms so the loop below always advances.
        if (oddDots < 1) {
            oddDots = 1;
        }
        long ceiledTimeStamp = MathUtil.ceil(this.timestart, oddDots);
        String text;
        while (ceiledTimeStamp <= this.timeend) {
            // Adding 0.5 before truncating rounds to the nearest pixel.
            linePosition = x + (int) ((ceiledTimeStamp - this.timestart) * dotTimeOffset + 0.5);
            // Multiples of the big step get a long tick. Of these, only multiples of twice the
            // step that lie left of width get a label.
            if (ceiledTimeStamp == (ceiledTimeStamp / dotTimeStampInMs)
                    * dotTimeStampInMs) {
                // big dot at even dotlengths
                g.drawLine(linePosition, y + 1, linePosition, y + dashBigDepth);
                // label every second big tick inside the trace width
                if (ceiledTimeStamp == (ceiledTimeStamp / dotTimeStampInMs / 2)
                        * dotTimeStampInMs * 2 && linePosition < width) {
                    // Within one second of a multiple of 86400000 ms (one day), the date is shown
                    // instead of the time.
                    if (Math.abs(ceiledTimeStamp
                            - MathUtil.floor(ceiledTimeStamp, 86400000L)) < 1000) {
                        // show date only at midnight
                        text = DateTimeUtil.formatDateISO(ceiledTimeStamp);
                    } else {
                        text = DateTimeUtil.formatTime(ceiledTimeStamp);
                    }
                    FontMetrics fontMetrics = g.getFontMetrics();
                    Rectangle2D bounds = fontMetrics.getStringBounds(text, g);
                    g.drawString(text,
                            linePosition - (int) (bounds.getWidth() / 2),
                            y + base + dashBigDepth);
                }
            } else {
                g.drawLine(linePosition, y + 1, linePosition, y + dashDepth);
            }
            ceiledTimeStamp += oddDots;
        }

        // baseline
        g.drawLine(x, y, x + width, y);
    }
}
