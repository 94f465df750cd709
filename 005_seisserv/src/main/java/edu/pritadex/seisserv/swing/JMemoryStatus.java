/*
 * Shows the JVM's current heap figures, total, used and free, in a three-row grid that a Swing
 * timer refreshes every second. Each refresh reads Runtime's free and total memory once and takes
 * used memory as their difference. Each value is formatted with a 1024-based unit, and used and
 * free also show their share of the total.
 */
package edu.pritadex.seisserv.swing;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class JMemoryStatus extends JPanel {
	
	private static final String CAPTION_AREA_STATUS_MEMORY_TOTAL = "Memory Total:";	
	private static final String CAPTION_AREA_STATUS_MEMORY_FREE = "Memory Free:";
	private static final String CAPTION_AREA_STATUS_MEMORY_USED = "Memory Used:";


	/** Formats a byte count in Byte, KByte or MByte (1024 based) */
	private static String formatByte(long byteCount) {

		// Picks the largest unit the count reaches: 512 gives "512 Byte", 1536 gives "1.50 KByte"
		// and 3145728 gives "3.00 MByte".
		if (byteCount >= MBYTE_FACTOR) {
			return MBYTE_FORMAT.format((double) byteCount / MBYTE_FACTOR);
		}

		if (byteCount >= KBYTE_FACTOR) {
			return KBYTE_FORMAT.format((double) byteCount / KBYTE_FACTOR);
		}

		return BYTE_FORMAT.format(byteCount);
	}

	private static final NumberFormat BYTE_FORMAT = new DecimalFormat("0 Byte");
	private static final NumberFormat KBYTE_FORMAT = new DecimalFormat(
			"0.00 KByte");
	private static final long KBYTE_FACTOR = 1024L;
	private static final NumberFormat MBYTE_FORMAT = new DecimalFormat(
			"0.00 MByte");
	private static final long MBYTE_FACTOR = 1024L * 1024L;
	/**
	 * A percent sign in a DecimalFormat pattern multiplies by 100, so 0.25 prints as "(25.00%)".
	 */
	private static final NumberFormat PERCENT_FORMAT = new DecimalFormat(
			"(0.00%)");

	/**
	 * Refresh period in milliseconds.
	 */
	private static final int UPDATE_INTERVAL = 1000;

	private final JLabel _maxmemLabel = new JLabel();
	private final JLabel _freememLabel = new JLabel();
	private final JLabel _usedmemLabel = new JLabel();
	
    /** Creates the memory status panel */
    public JMemoryStatus() {
    	initialize();
    }
    
    private void initialize() {
    	setLayout(new GridLayout(3, 2));
        add(new JLabel(CAPTION_AREA_STATUS_MEMORY_TOTAL));
        add(_maxmemLabel);
        add(new JLabel(CAPTION_AREA_STATUS_MEMORY_USED));
        add(_usedmemLabel);
        add(new JLabel(CAPTION_AREA_STATUS_MEMORY_FREE));
        add(_freememLabel);
        
        ActionListener updateAction = new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				updateStatus();
			}
		};
        // A Swing Timer calls updateStatus on the event dispatch thread, so the labels are changed
        // on the Swing thread. The direct call fills them at once instead of after the first
        // second.
        Timer timer = new Timer(UPDATE_INTERVAL, updateAction);
		timer.start();
		updateStatus();
    }

    private void updateStatus() {
		// Total is the heap the JVM has reserved so far, not its maximum. For example, total 256
		// MByte and free 64 MByte give used "192.00 MByte (75.00%)" and free "64.00 MByte
		// (25.00%)".
		final long freeMemory = Runtime.getRuntime().freeMemory();
		final long totalMemory = Runtime.getRuntime().totalMemory();
		
		final String freeMemoryText = formatByte(freeMemory)
				+ " "
				+ PERCENT_FORMAT.format((double) freeMemory
						/ totalMemory);
		final String usedMemoryText = formatByte(totalMemory - freeMemory)
				+ " "
				+ PERCENT_FORMAT.format((double) (totalMemory - freeMemory)
						/ totalMemory);
		final String totalMemoryText = formatByte(totalMemory);
		
		_maxmemLabel.setText(totalMemoryText);
		_usedmemLabel.setText(usedMemoryText);
		_freememLabel.setText(freeMemoryText);
	}
}
