/*
 * Turns an arbitrary image into the stored map. The user loads an image, clicks a pixel or uses a
 * corner button, types latitude and longitude, and stores the pair as reference point one or two.
 * importImage then derives distance per pixel and the upper-left corner's coordinates from the two
 * points and writes map.jpg and map.jgw into the knowledge folder, where MapImage reads them. All
 * state lives in static fields, so it is shared by every instance and survives closing the window.
 * Markers are drawn onto a copy of the loaded image that is pushed into the pick panel's buffer.
 */
package edu.pritadex.commons.ui.map.mapimageloader;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.CoordinateUtil;
import edu.pritadex.commons.util.LogUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import info.clearthought.layout.TableLayout;

public class MapImageLoadingDialog extends JFrame{

	static final long serialVersionUID = 934037264L;

	
	protected static final  int 	MARKERSIZE					  = 20;
	/**
	 * Slot 0 and slot 1 are the two reference points; importImage needs both set.
	 */
	private 		 static MapImageCoordinate[] imageCoordinates   = new MapImageCoordinate[2];
	private         static File          imageFile      = null;
	private         static BufferedImage imageToPrepare = null;
	/**
	 * Set only after an image decodes; gates clicks, marker drawing, the corner buttons and
	 * import.
	 */
	private         static boolean       imageLoaded    = false;
	
	private static       JPanel           coordinateDefinePanel   = null;
	private static       JTextField       latitudeInputField  = null;
	private static       JTextField 	  longitudeInputField = null;
	private static       JScrollPane	  coordinateScrollPane= null;
	
	/**
	 * -1 means no click yet, so drawMarkers draws no crosshair; the reference point buttons still
	 * copy these values as they are.
	 */
	private static       int              clickXcoordinate           = -1;
	private static       int              clickYcoordinate           = -1;
	
	private static JButton setUpperLeftCoordinatesButton;	
	private static JButton setLowerRightCoordinatesButton;
	
	private static JLabel errorOutputLabel;
	
	/**
	 * Set by each constructor, so Cancel disposes the most recently built dialog.
	 */
	private static MapImageLoadingDialog mainframe;
	
	private void initialize(){
		
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// With the default close action disabled, this listener alone hides and disposes the
		// window.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {
				setVisible(false);
				dispose();
			}
		});
		
		JPanel mainPanel = new JPanel();
		
		coordinateDefinePanel = new ImagePointsPickPanel();
		coordinateDefinePanel.setBackground(new Color(255, 255, 255));
		
		// Placeholder size until loadFile resizes the panel to the loaded image.
		coordinateDefinePanel.setSize(new Dimension(300, 200));
		coordinateDefinePanel.setEnabled(false);
		
		coordinateDefinePanel.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {
			}
			
			public void mousePressed(MouseEvent e) {
				
			}
			
			public void mouseExited(MouseEvent e) {
				
			}
			
			public void mouseEntered(MouseEvent e) {
				
			}
			
			public void mouseClicked(MouseEvent e) {
				if(imageLoaded){
					// Panel pixels equal image pixels because the image is drawn at 0,0 unscaled,
					// so the click is stored directly as an image coordinate.
					clickXcoordinate = e.getX();
					clickYcoordinate = e.getY();
					drawMarkers();
				}
			}
		});
		
		coordinateDefinePanel.validate();
		
		coordinateScrollPane = new JScrollPane(coordinateDefinePanel);



		JButton loadMapButton = new JButton("Load new image file");	
		loadMapButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				loadFile();
			}
		});
		
		JLabel latitudeFieldLabel = new JLabel("Latitude of selected point:");
		latitudeInputField = new JTextField();
		JLabel longitudeFieldLabel = new JLabel("Longitude of selected point:");
		longitudeInputField = new JTextField();

		
		JButton setRefPoint1Button = new JButton("Set first reference point");
		setRefPoint1Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A non-numeric latitude or longitude throws here; the error is only logged and
				// the slot keeps its previous point.
				try{
					imageCoordinates[0] = new MapImageCoordinate(
							clickXcoordinate,
							clickYcoordinate,
							Double.parseDouble(latitudeInputField.getText()),
							Double.parseDouble(longitudeInputField.getText())
					);
					//marks point
					drawMarkers();
					LogUtil.info(getClass(), "Reference point one set");
				}catch(Exception exc){
					LogUtil.error(getClass(), "Error creating reference point one");
				}
			}
		});

		JButton setRefPoint2Button = new JButton("Set second reference point");
		setRefPoint2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					imageCoordinates[1] = new MapImageCoordinate(
							clickXcoordinate,
							clickYcoordinate,
							Double.parseDouble(latitudeInputField.getText()),
							Double.parseDouble(longitudeInputField.getText())
					);
					//marks point
					drawMarkers();
					LogUtil.info(getClass(), "Reference point two set");
				}catch(Exception exc){
					LogUtil.error(getClass(), "Error creating reference point two");
				}
			}
		});

		errorOutputLabel = new JLabel();
		
		JButton saveMapButton = new JButton("Import loaded image into knowbase");
		saveMapButton.addActionListener( new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				importImage();
			}
		});
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						mainframe.dispose();
					}
				});

		
		setUpperLeftCoordinatesButton = new JButton("set refpoint 1 to upper left corner");
		ActionListener setLeftPointByUpperCornerAction =
			(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try{
						if(imageLoaded){
							// Pixel 0,0 marks the upper left corner.
							imageCoordinates[0] = new MapImageCoordinate(
									0,
									0,
									Double.parseDouble(latitudeInputField.getText()),
									Double.parseDouble(longitudeInputField.getText())
									);
									drawMarkers();
									LogUtil.info(getClass(), "Reference point one set");
									errorOutputLabel.setText("Reference point 1 set to upper left corner with given coordinates");
									
						}else{
							errorOutputLabel.setText("No image loaded. Don't fool me" );
						}
						
					}catch(Exception exc){
						LogUtil.error(getClass(), "Error creating reference point one");
					}
				}
			});
		setUpperLeftCoordinatesButton.addActionListener(setLeftPointByUpperCornerAction);

		setLowerRightCoordinatesButton = new JButton("set refpoint 2 to lower right corner");
		ActionListener setRightPointByLowerCornerAction =
			(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try{
						if(imageLoaded){
							// Last pixel index, not the size: an 800x600 image gives 799,599.
							// imageToPrepare is non-null here because imageLoaded is true.
							imageCoordinates[1] = new MapImageCoordinate(
									imageToPrepare.getWidth()-1,
									imageToPrepare.getHeight()-1,
									Double.parseDouble(latitudeInputField.getText()),
									Double.parseDouble(longitudeInputField.getText())
									);
									//marks point
									drawMarkers();
									LogUtil.info(getClass(), "Reference point two set");
									errorOutputLabel.setText("Reference point 2 set to lower right corner with given coordinates");
									
						}else{
							errorOutputLabel.setText("No image loaded. Don't fool me" );
						}
					}catch(Exception exc){
						LogUtil.error(getClass(), "Error creating reference point two");
					}
				}
			});
		setLowerRightCoordinatesButton.addActionListener(setRightPointByLowerCornerAction);
		
		//		################################################################
		//		layout of map loader dialog
		//		################################################################
		TableLayout loaderLayout = new TableLayout();
		// One column of twelve rows, one per control, all in the same size mode.
		loaderLayout.insertColumn(0, -3.0);
		loaderLayout.insertRow(0, -3.0);
		loaderLayout.insertRow(1, -3.0);
		loaderLayout.insertRow(2, -3.0);
		loaderLayout.insertRow(3, -3.0);
		loaderLayout.insertRow(4, -3.0);
		loaderLayout.insertRow(5, -3.0);
		loaderLayout.insertRow(6, -3.0);
		loaderLayout.insertRow(7, -3.0);
		loaderLayout.insertRow(8, -3.0);
		loaderLayout.insertRow(9, -3.0);
		loaderLayout.insertRow(10, -3.0);
		loaderLayout.insertRow(11, -3.0);
		
		JPanel mapCreatorPanel = new JPanel(loaderLayout);
		mapCreatorPanel.add(loadMapButton      , "0, 0");
		mapCreatorPanel.add(latitudeFieldLabel , "0, 1");
		mapCreatorPanel.add(latitudeInputField , "0, 2");
		mapCreatorPanel.add(longitudeFieldLabel, "0, 3");
		mapCreatorPanel.add(longitudeInputField, "0, 4");
		mapCreatorPanel.add(setRefPoint1Button , "0, 5");
		mapCreatorPanel.add(setRefPoint2Button, "0, 6");
		mapCreatorPanel.add(saveMapButton      , "0, 7");
		mapCreatorPanel.add(setUpperLeftCoordinatesButton, "0, 8");
		mapCreatorPanel.add(setLowerRightCoordinatesButton, "0, 9");
		mapCreatorPanel.add(errorOutputLabel, "0, 10");
		mapCreatorPanel.add(cancelButton        , "0, 11");
		
		TableLayout rootLayout = new TableLayout();
		rootLayout.insertRow(0, -1.0);
		rootLayout.insertColumn(0,-3.0);
		// Column 1 uses -1.0, the fill mode, so the scroll pane takes the width left over by the
		// controls.
		rootLayout.insertColumn(1,-1.0);
		mainPanel.setLayout(rootLayout);				
		mainPanel.add(mapCreatorPanel   , "0, 0");
		mainPanel.add(coordinateScrollPane     , "1, 0");
		mainPanel.setVisible(true);
		
		
		//		################################################################
		//		add complete map loader dialog
		//		################################################################
		this.add(mainPanel);
		validate();
		this.pack();
	}
	
	private void loadFile(){
		
		// After a cancel the selected file is null; ImageIO.read throws on a null input, so
		// control reaches the catch below.
		JFileChooser cdhc = new JFileChooser();
		cdhc.setDialogTitle("Select the image to load");
		cdhc.setApproveButtonText("Open File");
		cdhc.showOpenDialog(null);			
		// This local shadows the static field, which is why the assignments below name the class.
		File imageFile = cdhc.getSelectedFile();	
		try {
			//probe image file, ie. is it still there?
			BufferedImage testimage = ImageIO.read(imageFile);
			// ImageIO.read returns null when no reader handles the format; throwing sends that
			// case through the same catch.
			if(testimage == null){
				throw new IOException("Unsupported image format");
			}
			MapImageLoadingDialog.imageToPrepare = testimage;	
			MapImageLoadingDialog.imageFile   = imageFile;
			MapImageLoadingDialog.imageLoaded = true;
			
			//make the background panel the same size as the opened image
			coordinateDefinePanel.setSize(
					MapImageLoadingDialog.imageToPrepare.getWidth(),
					MapImageLoadingDialog.imageToPrepare.getHeight());
			coordinateDefinePanel.setEnabled(true);
			
			if (imageFile.getName().endsWith(".geotiff")||imageFile.getName().endsWith(".Geotiff")){
				//if a geotiff is loaded, some fields could be 'auto' filled
				
			}
			errorOutputLabel.setText("");
			drawMarkers();
		} catch (Exception e) {
			
			
			
			LogUtil.error(this.getClass(), "Error loading image");

			//			it seems, something happened during the load of the image
			//			we try to load the old one

			LogUtil.error(this.getClass(), "Error loading image");

			// The static file still points to the last good image, since it is assigned only after
			// a successful decode, so that image is read again.
			if(imageLoaded){
				try {
					BufferedImage oldImage = ImageIO.read(MapImageLoadingDialog.imageFile);
					MapImageLoadingDialog.imageToPrepare = oldImage;	
				} catch (Exception ex) {
					LogUtil.error(this.getClass(), "Error loading previously used image. File moved/deleted?");
				}
			}
		}
	}
	
	/**
	 * Rebuilds the marker view from scratch: copies the unmarked image into a fresh image, draws
	 * the current click as a red crosshair and each stored point in its own colour with its
	 * number, then draws the result into the panel's graphics, which for ImagePointsPickPanel is
	 * its off-screen buffer. imageToPrepare itself is never marked, so the exported image carries
	 * no markers.
	 */
	private void drawMarkers(){
		// Returns until the first successful load has enabled the panel and set imageLoaded.
		if(!coordinateDefinePanel.isEnabled() || !imageLoaded){
			return;
		}
		BufferedImage predrawImage = new BufferedImage(imageToPrepare.getWidth(this), imageToPrepare.getHeight(this), BufferedImage.TYPE_3BYTE_BGR);
		predrawImage.createGraphics();
		
		Graphics g = predrawImage.getGraphics();
		
		g.drawImage(imageToPrepare, 
				0,0, imageToPrepare.getWidth(this), imageToPrepare.getHeight(this),
				0, 0, imageToPrepare.getWidth(this), imageToPrepare.getHeight(this),
				this);
		
		//draws the current click coordinates
		if(clickXcoordinate>=0 && clickYcoordinate >=0){
			g.setColor(new Color(0xff,0,0));
			// Circle of diameter MARKERSIZE centred on the click plus a cross of the same span:
			// with MARKERSIZE 20 and a click at 100,50 the circle's box starts at 90,40.
			g.drawArc(clickXcoordinate-MARKERSIZE/2, clickYcoordinate-MARKERSIZE/2, MARKERSIZE, MARKERSIZE, 0, 360);
			g.drawLine(clickXcoordinate-MARKERSIZE/2, clickYcoordinate, 
					clickXcoordinate+MARKERSIZE/2, clickYcoordinate);
			g.drawLine(clickXcoordinate, clickYcoordinate-MARKERSIZE/2, 
					clickXcoordinate, clickYcoordinate+MARKERSIZE/2);
		}
		
		//as we want to display different colours and numbers, as many reference points are given
		for(int i=0; i < imageCoordinates.length; i++){

			if(imageCoordinates[i] != null){
				
				// Colour per index: slot 0 gives (0, 100, 255) and slot 1 gives (50, 50, 205).
				g.setColor(new Color(5*(10*i), (imageCoordinates.length-i)*50, 0xff-(i*5*10)));
				
				//draw circle and lines	
				g.drawArc((int)imageCoordinates[i].getXcoordinate()-MARKERSIZE/2, 
						(int)imageCoordinates[i].getYcoordinate()-MARKERSIZE/2,
						MARKERSIZE, MARKERSIZE, 0, 360);
				g.drawLine((int)imageCoordinates[i].getXcoordinate()-MARKERSIZE/2, 
						(int)imageCoordinates[i].getYcoordinate(), 
						(int)imageCoordinates[i].getXcoordinate()+MARKERSIZE/2, 
						(int)imageCoordinates[i].getYcoordinate());
				g.drawLine((int)imageCoordinates[i].getXcoordinate(), 
						(int)imageCoordinates[i].getYcoordinate()-MARKERSIZE/2, 
						(int)imageCoordinates[i].getXcoordinate(), 
						(int)imageCoordinates[i].getYcoordinate()+MARKERSIZE/2);

				// Writes only the first byte of the label, which covers the single digits 1 and 2,
				// just below and right of the marker.
				g.drawBytes((""+(i+1)).getBytes(), 0, 1, 
						(int)imageCoordinates[i].getXcoordinate()+MARKERSIZE/2, 
						(int)imageCoordinates[i].getYcoordinate()+MARKERSIZE/2);
			}
		}

		// ImagePointsPickPanel returns graphics into its buffer, so this draws off screen.
		Graphics coordinateScreenG = coordinateDefinePanel.getGraphics();

		coordinateScreenG.drawImage(predrawImage, 
				0, 0, predrawImage.getWidth(), predrawImage.getHeight(),
				0, 0, predrawImage.getWidth(), predrawImage.getHeight(),
				this);

		coordinateDefinePanel.paintComponents(coordinateScreenG);


		// The buffer reaches the screen only when the panel is painted again, which this requests.
		coordinateScrollPane.repaint();
		return;
	}
	
	/**
	 * Needs a loaded image and two initialized reference points with different latitudes and
	 * different longitudes; on success it writes the image and world file and closes the dialog.
	 */
	private void importImage(){
		if(imageLoaded){
			//check if both reference coordinates are given
			for(int i = 0; i < imageCoordinates.length; i++){
				if(imageCoordinates[i] == null || !imageCoordinates[i].isInitialized()){
					LogUtil.error(getClass(), "Not enough reference coordinates given", true);
					errorOutputLabel.setText("not enough coordinates given");
					return;
				}
			}
			
			// Both coordinates must differ; exact double comparison is used, so any difference at
			// all passes.
			if(imageCoordinates[0].getLatitude()!=imageCoordinates[1].getLatitude() &&
					imageCoordinates[0].getLongitude()!=imageCoordinates[1].getLongitude()){
			
				String klocationPath = SuiteManager.INSTANCE.getKnowledgebase().getKnowledgeFolder().getAbsolutePath();

				// CoordinateUtil gives the offset from point one to point two; its absolute x and
				// y parts are the extent spanned by the pixel distances below.
				CoordinateUtil.RelativeResult relRes = 
					CoordinateUtil.convertAbsoluteToRelative(
							imageCoordinates[0].getLatitude(), 
							imageCoordinates[0].getLongitude(), 
							imageCoordinates[1].getLatitude(), 
							imageCoordinates[1].getLongitude());

				double mapHeight =Math.abs(relRes.xOffset);
				double mapWidth  =Math.abs(relRes.yOffset);

				long deltaXpixel  =Math.abs(imageCoordinates[1].getXcoordinate()-imageCoordinates[0].getXcoordinate());
				long deltaYpixel  =Math.abs(imageCoordinates[1].getYcoordinate()-imageCoordinates[0].getYcoordinate());

				if(deltaXpixel == 0 || deltaYpixel == 0){
					errorOutputLabel.setText("<html>Both reference points share a pixel column or row. <br> Reset one reference point </html>");
					return;
				}

				// Map distance per pixel. Example: an offset of 500 across 250 pixels gives 2.0.
				// Points sharing a pixel column or row are rejected above, since the divisor would
				// be zero.
				double mxFactor = mapHeight/deltaXpixel;
				double myFactor = mapWidth /deltaYpixel;

				// Walks from point one back to pixel 0,0: left by x times the x factor and up by y
				// times the y factor, since pixel rows grow downward. Point one at pixel 100,50
				// with both factors 2.0 gives a relative move of -200, 100.
				CoordinateUtil.AbsoluteResult upperLeftCorner = CoordinateUtil.convertRelativeToAbsolute(imageCoordinates[0].getLatitude(), imageCoordinates[0].getLongitude(), 
						-(double)imageCoordinates[0].getXcoordinate()*mxFactor
						,               imageCoordinates[0].getYcoordinate()*myFactor);
				
				// Scaled by 1000; MapImage.update divides by 1000 again.
				double gisZoom = mxFactor*1000;
				double gisZoomIdent = myFactor*1000;
				double gisXstartCoord = upperLeftCorner.longitude;
				double gisYstartCoord = upperLeftCorner.latitude;
				

				try {
					// Always saved as JPEG named map.jpg whatever the source format, and jpg is
					// the first ending MapImage tries. ImageIO.write returns false when no writer
					// handles the format.
					if(!ImageIO.write(imageToPrepare, "jpg", new File(klocationPath+File.separator+"map.jpg"))){
						LogUtil.error(getClass(), "error saving image file");
						errorOutputLabel.setText("Error saving image file");
						return;
					}
				} catch (IOException e) {
					LogUtil.error(getClass(), "error saving image file");
					e.printStackTrace();
					errorOutputLabel.setText("Error saving image file");
					return;
				}
				
				try {
					File   myWorldFile = new File(klocationPath+File.separator+"map.jgw");
					FileWriter wfw = new FileWriter(myWorldFile);	
					BufferedWriter worldFileWriter = new BufferedWriter(wfw);
					
					// World file order: x factor, two zero rotation terms, negated y factor, then
					// longitude and latitude of the upper-left corner. myFactor is never negative,
					// so the leading minus yields a valid negative number.
					worldFileWriter.write("" + gisZoom + "\n");
					worldFileWriter.write("0\n");
					worldFileWriter.write("0\n");
					worldFileWriter.write("-" + gisZoomIdent + "\n");
					worldFileWriter.write("" + gisXstartCoord + "\n");
					worldFileWriter.write("" + gisYstartCoord + "\n");
					worldFileWriter.close();
				} catch (Exception e) {
					LogUtil.error(getClass(), "Error while saving map.jgw in "+klocationPath);
					e.printStackTrace();
				}
			}else{
				errorOutputLabel.setText("<html>Identical longitude or latitude of both reference points. <br> Reset one reference point </html>");
				return;
			}
			
			LogUtil.info(getClass(), "Image sucessfully loaded");
			// Reached after the image was written; the dialog then closes.
			dispose();
		}else{
			LogUtil.error(getClass(), "No image opened. Can not create anything.", true);
		}
	}
	
	public MapImageLoadingDialog(){
		// Set before initialize so the Cancel handler built there refers to this dialog.
		mainframe = this;
		initialize();
	}
}
