/*
 * Renders a bitmap or a laid-out Swing component into a single-page PDF whose page size equals the
 * image or component size. Both methods follow the same iText sequence: open the document, draw
 * through a Graphics2D onto a PdfTemplate of that size, place the template at the page origin,
 * then close. IO and document errors are printed rather than thrown, so callers get no signal of
 * failure.
 */
package edu.pritadex.commons.util;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JComponent;

public class PrintUtils {

    public static void exportBufferedImageAsPDF(BufferedImage pImage, File pFile) {
        int width = pImage.getWidth();
        int height = pImage.getHeight();
        try {
            Document document = new Document(new Rectangle(width, height));
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pFile));
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            PdfTemplate template = cb.createTemplate(width, height);
            Graphics2D g2d = template.createGraphics(width, height);
            // The template is exactly the image's size and drawing starts at 0,0, so the image
            // fills the page without offset.
            g2d.drawImage(pImage, 0, 0, null);
            g2d.dispose();
            // The filled template is placed at the page origin; this must happen before
            // document.close() finishes the page.
            cb.addTemplate(template, 0, 0);
            document.close();
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (DocumentException ex) {
            ex.printStackTrace();
        }
    }

    public static void exportJComponentAsPDF(JComponent pJComponent, File pFile, Dimension pSize) {
        // Setting the size, calling addNotify and validating lay the component out even if it was
        // never shown. As a result, the width and height read below equal pSize, and paint draws
        // its children in place.
        pJComponent.setSize(pSize);
        pJComponent.addNotify();
        pJComponent.validate();
        int width = pJComponent.getWidth();
        int height = pJComponent.getHeight();
        try {
            Document document = new Document(new Rectangle(width, height));
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pFile));
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            PdfTemplate template = cb.createTemplate(width, height);
            Graphics2D g2d = template.createGraphics(width, height);
            pJComponent.paint(g2d);
            g2d.dispose();
            cb.addTemplate(template, 0, 0);
            document.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (DocumentException ex) {
            ex.printStackTrace();
        }
    }

}
