/*
 * Shows a modal, scrollable introduction dialog built from two fixed text blocks with an overview
 * image between them. The constructor turns the plain texts into one HTML document: line breaks
 * become break tags, and the image is loaded from the class path and centred. The document sits in
 * a read-only editor pane inside a scroll pane, which is handed to a plain message dialog. The
 * constructor does not return until the user closes the dialog.
 */
package edu.pritadex.hypoline.ui;

import edu.pritadex.hypoline.ui.singlewindow.SingleWindowFrame;

import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class InitialHelpDialog {

    /**
     * Used as the dialog's window title.
     */
    private String title = "Introduction to Hypoline";
    /**
     * Shown before the image; each newline here becomes one HTML line break.
     */
    private String textAboveImage =
            "Welcome and thank you for using JHypoLine!\n\n" +
                    "Please report any bugs you encounter to bugs@reports.example\n\n" +
                    "Help einführung\n\n" +
                    "These welcome messages will give a brief introduction to each mode, the most important key codes and mouse options" +
                    " as well as explain the changes compared to older versions of JHypoline and Hypoline (C-Binary).\n\n" +
                    "Key code help for the different boxes within the modes is available by pressing “F1” inside the respective box; this will also" +
                    " reveal the expert options available.\n\n" +
                    "All examples are based on the example data set.\n\n" +
                    "Window overview:\n\n";

    /**
     * Shown after the image, converted to HTML the same way as the text above it.
     */
    private String textBelowImage =
            "All Modes have in common:\n\n" +
                    "Changes from Hypoline(C-Binary):\n\n" +
                    "Stations selection: up to six stations will be displayed in a map view, where clicking on a station will bring" +
                    " up all channels of the latter, clicking on the map will switch to overview. For more than six stations a drop-down menu" +
                    " will be displayed.\n\n" +
                    "Basics:\n\n" +
                    "Time line and current frame: \n" +
                    "- left mouse button for time selection (synchronized with SonoView)\n" +
                    "- Mouse weel or left and right arrow keys will shift time window\n" +
                    "- Resampling is controlled via SonoView\n" +
                    "Filter:\n\n" +
                    "- left and right button set upper and lower frequency of bandpass filter\n\n" +
                    "SeismoPlot: \n\n" +
                    "- Selection of zoom for SeismoZoom via left and right mouse button for boundaries \n" +
                    "- Mouse weel or left and right arrow keys will shift time window\n" +
                    "- up and down arrow keys will adjust length of zoom window\n" +
                    "- “s” key to toggle through: seismogram, sonogram and overlay\n" +
                    "- “c” key for common scaling";


    /**
     * The frame is only the dialog's parent for placement and modality; it may be null, as main
     * shows.
     */
    public InitialHelpDialog(SingleWindowFrame spectrogramFrame) {
        // preferred size of the text pane
        Dimension size = new Dimension(500, 500);

        ClassLoader classloader;
        classloader = InitialHelpDialog.class.getClassLoader();
        // image resource from the system class path
        URL image_url = ClassLoader.getSystemResource("Overview.jpg");
        // The resource is looked up by name at the class path root. If it is absent, the URL is
        // null and this call throws NullPointerException before any window appears.
        String image_urls = image_url.toString();

        JEditorPane textPanel = new JEditorPane();
        // Makes the HTML renderer use the font set on the pane below instead of its stylesheet
        // default.
        textPanel.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);

        Font font = new Font("Arial", Font.BOLD , 13  );
        textPanel.setFont(font);

        // Sets a preferred size of 500 by 500 pixels; a longer document scrolls inside the scroll
        // pane instead of growing the dialog.
        textPanel.setPreferredSize(size);
        textPanel.setEditable(false);
        // This must come before setText, or the markup would be shown as literal text.
        textPanel.setContentType("text/html");
        // The image is drawn at a fixed 450 by 256 pixels, inside the 500-pixel-wide pane.
        // HTML ignores the texts' line breaks, so they become <br>
        textPanel.setText("<html>"+textAboveImage.replace("\n", "<br>")+"<br><br><center><img src='"+ image_urls + "' width=450 height=256></img></center>" + "<br><br>"+ textBelowImage.replace("\n", "<br>")+"</html>");

        // add text panel to scroll pane and show it in a message dialog

        JScrollPane scrollPane = new JScrollPane(textPanel);

        // Blocks until the dialog is dismissed. The plain message type shows no icon next to the
        // content.
        JOptionPane.showMessageDialog(spectrogramFrame, scrollPane, title, JOptionPane.PLAIN_MESSAGE);
    }

    // shows the dialog standalone
    public static void main(String[] args) {
        // Passing null gives the dialog no parent frame, so Swing uses a default frame for
        // placement.
        new InitialHelpDialog(null);
    }
}
