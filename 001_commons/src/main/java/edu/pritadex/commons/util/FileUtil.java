package edu.pritadex.commons.util;

import edu.pritadex.commons.suite.SuiteManager;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class FileUtil {

	
	/**
	 * Loops because skip may skip fewer bytes than asked. A zero result is treated as end of
	 * stream.
	 */
	public static void skipFully(InputStream in, long n) throws IOException {
		long remaining = n;
		while (remaining != 0) {
			long skipped = in.skip(remaining);
			if (skipped == 0) {
				throw new EOFException();
			}
			remaining -= skipped;
		}
	}

	/**
	 * Copies an existing file
	 * 
	 * @param sourceFile
	 * @param destFile
	 * @throws IOException
	 */
	public static void copyFile(File sourceFile, File destFile)
			throws IOException {
		// An existing destination is truncated by FileOutputStream, not appended to.
		if (!destFile.exists()) {
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileInputStream fis = null;
		FileChannel destination = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(sourceFile);
			source = fis.getChannel();

			fos = new FileOutputStream(destFile);
			destination = fos.getChannel();

			destination.transferFrom(source, 0, source.size());
		} finally {
			// Closing a stream also closes its channel, so the later channel closes do nothing
			// further.
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}

	/**
	 * Writes the values of a float array to a file
	 * 
	 * @param array
	 * @param filename
	 */
	public static void writeToFile(float[] array, String filename) {
		BufferedWriter bw = null;
		try {
			// One value per line, written with Float.toString. Errors are printed, not thrown.
			bw = new BufferedWriter(new FileWriter(filename));
			for (int i = 0; i < array.length; i++) {
				bw.write(Float.toString(array[i]));
				bw.newLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.flush();
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads an ASCII file with a single number column and returns the mapped
	 * values as float samples. The given number of leading lines is skipped.
	 * 
	 * @param filename
	 * @param column number of leading lines to skip
	 * @return
	 */
	public static float[] getFloatSamplesFromASCII(String filename, int column) {
		List<Float> samples = new ArrayList<Float>();
		BufferedReader bReader = null;
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(
					new File(filename)));
			bReader = new BufferedReader(new InputStreamReader(in));
			String strLine;

			/* just if a header is defined within the first line */
			int readLines = 0;
			while ((strLine = bReader.readLine()) != null) {
				// Every line after the skipped ones must parse as a float. A NumberFormatException
				// is not caught and leaves this method.
				if (readLines == column)
					samples.add(Float.parseFloat(strLine));
				else 
					readLines++;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		float[] floatResult = new float[samples.size()];

		for (int s = 0; s < floatResult.length; s++) {
			if (samples.get(s) != null)
				floatResult[s] = samples.get(s);
			else
				floatResult[s] = 0f;
		}
		return floatResult;
	}

	/**
	 * Returns the samples within an ASCII file as double values (1 value per
	 * row!)
	 * 
	 * @param filename
	 * @return
	 */
	public static double[] getDoubleSamplesFromASCII(String filename) {
		List<Double> samples = new ArrayList<Double>();
		try (BufferedReader bReader = new BufferedReader(new InputStreamReader(
				new DataInputStream(new FileInputStream(new File(filename)))))) {
			String strLine;
			// Each line must hold exactly one number. A blank line raises an uncaught
			// NumberFormatException.
			while ((strLine = bReader.readLine()) != null) {
				samples.add(Double.parseDouble(strLine));
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		double[] doubleResult = new double[samples.size()];

		for (int s = 0; s < doubleResult.length; s++) {
			if (samples.get(s) != null)
				doubleResult[s] = samples.get(s);
			else
				doubleResult[s] = 0d;
		}
		return doubleResult;
	}

	/**
	 * returns the text within an ASCII file as a single string, or null if the
	 * file could not be read
	 * 
	 * @param path
	 * @return
	 */
	public static String readASCIIFile(String path) {
		try {
			// Create a buffered reader for the file
			BufferedReader in = new BufferedReader(new FileReader(path));
			try {
				String inputStr;
				StringBuilder param = new StringBuilder();
				while ((inputStr = in.readLine()) != null) {
					// Line endings are normalised to "\n", and a non-empty file always ends with
					// one.
					param.append(inputStr + "\n");
				}
				return param.toString();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * prints a component to a graphics file. The results will be scaled to the size of the component.
	 * @param component
	 * @param filename
	 */
	public static void printComponent(JComponent component, String filename) {
		printComponent(component, filename, true);
	}
	
	/**
	 * prints a component to a graphics file. The results will be scaled to the size of the component.
	 * @param component
	 * @param filename
	 * @param show
	 */
	public static void printComponent(JComponent component, String filename,boolean show) {
		// Uses the current size. A component not laid out yet has width 0, and BufferedImage
		// rejects 0.
		printComponent(component, filename, show, component.getWidth(), component.getHeight());
	}
	
	/**
	 * prints a component to a graphics file. The component is rendered at the given size.
	 * @param component
	 * @param filename
	 * @param show
	 * @param width
	 * @param height
	 */
	public static void printComponent(JComponent component, String filename,boolean show, int width, int height) {
		BufferedImage image = new BufferedImage(width ,height ,
				BufferedImage.TYPE_INT_ARGB);
		Graphics g3d = image.createGraphics();
		// Size and preferred size are saved, changed for rendering, then reset. The component ends
		// with its preferred size equal to its old size.
		int startWidth = component.getSize().width;
		int startHeight = component.getSize().height;
		component.setSize(width, height);
		component.setPreferredSize(component.getSize());
		
		component.paint(g3d);
		g3d.dispose();
		component.setSize(startWidth, startHeight);
		component.setPreferredSize(component.getSize());
		// The file lands in the tmp folder under the given name and is always PNG, whatever the
		// extension.
		File outFile = new File(SuiteManager.INSTANCE.getKnowledgebase().getTmpFolder().getAbsolutePath() + File.separator + filename);
		try {
			ImageIO.write(image, "png", outFile);
			LogUtil.info(FileUtil.class, "Snapshot saved in " + outFile.getAbsolutePath(), show);
		} catch (IOException e) {
			LogUtil.error(FileUtil.class, "Could not export component to png, " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows are tab-separated with a trailing tab, and every row takes the width of row 0. labels
	 * needs one entry per row and goes to filename + ".labels".
	 */
	public static void writeMatrix(double[][] matrix, int[] labels, String filename, boolean writeLabels) {
		PrintWriter outFile = null;
		PrintWriter outFileLabels = null;
		try {
			 outFile = new PrintWriter(new File(filename));
			 if (writeLabels)
				 outFileLabels = new PrintWriter(new File(filename + ".labels"));
			 for (int n = 0; n < matrix.length; n++) {
				for (int m = 0; m < matrix[0].length; m++) {
					 outFile.write(matrix[n][m] + "\t");
				}
				outFile.write("\n");
				if (writeLabels)
					outFileLabels.write(labels[n] + "\n");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if (outFile != null)
			outFile.close();
		if (writeLabels && outFileLabels != null) 
			outFileLabels.close();
	}
	
	/**
	 * columns 0 takes the width from the first line. split drops the trailing empty field, so the
	 * trailing tab from writeMatrix adds no column.
	 */
	public static double[][] readMatrix(String filename, int columns){
		List<double[]> result = new ArrayList<double[]>();
		try (BufferedReader bReader = new BufferedReader(new FileReader(new File(filename)))) {
			String strLine;
			while ((strLine = bReader.readLine()) != null) {
				String[] data = strLine.split("\t");
				if (columns == 0) {
					columns = data.length;
				}
				double[] values = new double[columns];
				for (int c = 0; c < values.length; c++) {
					values[c] = Double.parseDouble(data[c]);
				}
				result.add(values);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// With no rows and columns 0 this returns an empty array.
		double[][] matrix= new double[result.size()][columns];
		return result.toArray(matrix);
	}
	
	/**
	 * Lists the files of a directory whose names match the given regular expression.
	 * @param dir
	 * @param pattern
	 * @return
	 */
	public static File[] listFilesMatching(File dir, String pattern) {
	    if (!dir.isDirectory()) {
	        throw new IllegalArgumentException(dir+" is no directory.");
	    }
	    final Pattern p = Pattern.compile(pattern);
	    return dir.listFiles(new FilenameFilter() { 
	        public boolean accept(File dir, String name) {
	            // matches() requires the whole file name to fit the pattern, not just a part of
	            // it.
	            return p.matcher(name).matches();
	        }
	    });
	}
	
	public static boolean urlExists(String URLName){
	    try {
	    	// This setting is static and applies to every HttpURLConnection created later in the
	    	// JVM. A redirect is reported as false, since only 200 counts.
	    	HttpURLConnection.setFollowRedirects(false);
	      HttpURLConnection con =
	         (HttpURLConnection) new URL(URLName).openConnection();
	      con.setRequestMethod("HEAD");
	      return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
	    }
	    catch (Exception e) {
	       LogUtil.error(FileUtil.class, "Could not load url: " + e.getMessage());
	       return false;
	    }
	  }


}
