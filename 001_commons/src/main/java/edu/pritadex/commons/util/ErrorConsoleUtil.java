/*
 * A styled document that backs its own read-only, line-wrapping, monospaced text area inside a
 * scroll pane. Once the content exceeds 10000 characters, each insert first removes as many
 * characters from the start as the new text holds.
 */
package edu.pritadex.commons.util;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Error console document for the application, shown in a scrollable text
 * area.
 */
public class ErrorConsoleUtil extends DefaultStyledDocument {

    private static final long serialVersionUID = 1L;
    private final int maxChars = 10000;
    private JTextArea textArea = new JTextArea();
    JScrollPane scrollPane;

    public ErrorConsoleUtil() {
        super();
        textArea.setEditable(false);
        textArea.setRows(5);
        textArea.setLineWrap(true);
        textArea.setDocument(this);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));

        scrollPane = new JScrollPane(textArea);
    }

    public void insertString(int offs, String string, AttributeSet a)
            throws BadLocationException {

        if (getLength() > maxChars) {
            // E.g. with 10001 characters and 20 appended at offset 10001, the first 20 are removed
            // and the text goes in at 9981.
            remove(0, string.length());
            offs = Math.max(0, offs - string.length());
        }

        super.insertString(offs, string, a);
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    public JScrollPane getPanel() {
        return scrollPane;
    }

}
